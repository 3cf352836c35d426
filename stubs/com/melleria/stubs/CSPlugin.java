package com.melleria.stubs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.log.MLog;

/**
 * Stand-in for the SDK's customer-service module (not in this code): no message center, so
 * nothing is unread; the service center is an e-mail to the default help address.
 */
@APlug(name = "CSPlugin")
public class CSPlugin extends Plug {
    private Context mContext;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @APlugFunc
    public void setNoReadListener(OptCallBack callBack) {
        callBack.onComplete("{\"noReadCount\":0}");
    }

    @APlugFunc
    public void showServiceCenter() {
        String email = (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getDefaultHelperEmail");
        try {
            mContext.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
        } catch (Exception e) {
            MLog.e("CSPlugin", "no mail app", e);
        }
    }
}
