package com.android.billingclient.api;

import android.content.Context;

import java.util.Collections;

/**
 * Stand-in for Play Billing's client (billing is not rebuilt): the store is unavailable, so
 * every product query answers BILLING_UNAVAILABLE with no products.
 */
public class BillingClient {
    public static final int BILLING_UNAVAILABLE = 3;

    public BillingClient(Context context) {
    }

    public void queryProductDetailsAsync(String productId, ProductDetailsResponseListener listener) {
        listener.onProductDetailsResponse(new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."),
                Collections.emptyList());
    }
}
