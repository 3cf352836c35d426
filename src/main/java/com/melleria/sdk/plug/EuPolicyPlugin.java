/*
 * Shows the EU privacy policy in a web dialog over an activity and reports the user's choice back.
 * showEuPolicyDialog picks an activity and gets the policy URL from CompanyentityPlugin through
 * the router, using a bundled asset page if that fails. It adds the current language to remote
 * URLs and passes the consent show type to the dialog. The dialog's one callback dismisses it and
 * forwards its result string.
 */
package com.melleria.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.melleria.base.BaseManager;
import com.melleria.base.EuropeConsentUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.plug.view.EuPolicyWebDialog;
import com.melleria.sdk.utils.LocalizationLanguageUtil;

/**
 * 欧盟隐私协议插件
 */
@APlug(name = "EuPolicyPlugin")
public class EuPolicyPlugin extends Plug {

    private static final String TAG = "EuPolicyPlugin";

    /**
     * Bundled page used when the router lookup throws or returns null or empty. Because it is a
     * file URL, no lang parameter is added.
     */
    public static final String LOCAL_FALLBACK_URL = "file:///android_asset/html/localProtocols/eu_policy.html";

    @Override
    public void init(Context context) {

    }

    @Override
    public void initOnApplication(Application application) {

    }

    /**
     * 显示欧盟隐私协议弹窗
     *
     * @param callBack 回调
     * @param context 上下文
     */
    @APlugFunc("showEuPolicyDialog")
    public void showEuPolicyDialog(final OptCallBack callBack, Context context) {
        try {
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                // A non-Activity context, such as the Application, falls back to the main
                // activity.
                activity = BaseManager.getInstance().getMainActivity();
            }

            if (activity == null) {
                MLog.e(TAG, "showEuPolicyDialog: activity is null");
                if (callBack != null) {
                    callBack.onComplete(null);
                }
                return;
            }

            String url = getEuPolicyUrl();

            String language = LocalizationLanguageUtil.getInstance().getCurrentLanguage();

            // Remote URLs get the language appended: ".../privacyPolicy" with "de" becomes
            // ".../privacyPolicy?lang=de", and a URL that already has "?" gets "&lang=de".
            if (!url.startsWith("file://")) {
                String separator = url.contains("?") ? "&" : "?";
                url = url + separator + "lang=" + language;
            }

            String showType = EuropeConsentUtils.getCurrentShowType();

            MLog.i(TAG, "showEuPolicyDialog url: " + url + " showType: " + showType);

            // A one-element array lets the anonymous callback reach the dialog, which is not
            // assigned until its constructor returns; a plain local could not be referenced in its
            // own initializer.
            final EuPolicyWebDialog[] dialogHolder = new EuPolicyWebDialog[1];

            dialogHolder[0] = new EuPolicyWebDialog(activity, url, showType, new SingleCall<String>() {
                @Override
                public void call(String result) {
                    MLog.d(TAG, "EuPolicyWebDialog callback: " + result);


                    // A dismiss failure is only logged, so callBack still receives the result.
                    try {
                        if (dialogHolder[0] != null) {
                            dialogHolder[0].dismiss();
                        }
                    } catch (Exception e) {
                        MLog.e(TAG, e);
                    }

                    if (callBack != null) {
                        callBack.onComplete(result);
                    }
                }
            });
            dialogHolder[0].show();

        } catch (Exception e) {
            MLog.e(TAG, e);
            if (callBack != null) {
                callBack.onError(e);
            }
        }
    }

    /**
     * 获取欧盟隐私协议URL
     */
    private String getEuPolicyUrl() {
        try {
            // The plugin and method names must match CompanyentityPlugin. A failed String cast or
            // router error is caught, and the local page is used instead.
            String url = (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getEuPolicyUrl");
            if (url != null && !url.isEmpty()) {
                return url;
            }
        } catch (Exception e) {
            MLog.e(TAG, e);
        }

        return LOCAL_FALLBACK_URL;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }
}
