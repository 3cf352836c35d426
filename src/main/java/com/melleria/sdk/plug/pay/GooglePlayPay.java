package com.melleria.sdk.plug.pay;

import android.content.Context;

import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.plug.pay.manager.GoogleBillingManager;
import com.melleria.sdk.plug.pay.manager.GooglePaymentService;

/**
 * Google Play payment plug: at init it asks the server for the payment way and the store's
 * currency; getPaymentWay answers the pay type.
 */
@APlug(name = "GooglePlugin")
public class GooglePlayPay extends Plug {
    private Context mContext;
    private GoogleBillingManager mGoogleBillingManager;

    @Override
    public void init(Context context) {
        mContext = context;
        mGoogleBillingManager = new GoogleBillingManager(context);
        GooglePaymentService.getDefault().init(context, this);
    }

    public GoogleBillingManager getGoogleBillingManager() {
        return mGoogleBillingManager;
    }

    /** The billing country is not known to the SDK, so only the SIM and locale countries are sent. */
    @APlugFunc
    public void getPaymentWay(OptCallBack callBack) {
        GooglePaymentService.getDefault().getPaymentType(mContext, null, callBack);
    }
}
