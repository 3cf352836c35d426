package com.melleria.sdk.plug.pay.manager;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetailsResponseListener;

/**
 * Play Billing for the SDK: product queries go to the billing client.
 */
public class GoogleBillingManager {
    private BillingClient mBillingClient;

    public GoogleBillingManager(Context context) {
        mBillingClient = new BillingClient(context);
    }

    public void queryProductDetailsAsync(String productId, ProductDetailsResponseListener listener) {
        mBillingClient.queryProductDetailsAsync(productId, listener);
    }
}
