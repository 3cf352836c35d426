package com.melleria.stubs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;

/**
 * Stand-in for the SDK's store-review module (not in this code): no in-app review without Play;
 * the out-of-app review opens the store page.
 */
@APlug(name = "StorePlugin")
public class StorePlugin extends Plug {
    private Context mContext;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @APlugFunc
    public void launchReviewFlow(OptCallBack callBack) {
        callBack.onComplete("{\"status\":\"2\",\"message\":\"in-app review unavailable\"}");
    }

    @APlugFunc
    public void showStoreReview(OptCallBack callBack) {
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
            callBack.onComplete("{\"status\":\"1\",\"message\":\"store opened\"}");
        } catch (Exception e) {
            callBack.onComplete("{\"status\":\"2\",\"message\":\"no store app\"}");
        }
    }
}
