/*
 * Both methods hop to the UI thread, because JavaScript interface calls arrive on a WebView
 * background thread while loadUrl and finish belong on the UI thread.
 */
package com.melleria.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melleria.sdk.bean.UserBean;

/**
 * SdkActivity's jsObject. reloadUrl is the page that failed, which the error pages retry.
 */
public class BaseObject {
    /**
     * Static, so it is shared by every instance and holds whatever value was assigned last.
     */
    public static String reloadUrl;
    protected final Activity mActivity;
    protected final WebView mWebView;
    protected final UserBean mUserBean;

    public BaseObject(Activity activity, WebView webView, UserBean userBean) {
        mActivity = activity;
        mWebView = webView;
        mUserBean = userBean;
    }

    @JavascriptInterface
    public void reload() {
        mActivity.runOnUiThread(() -> mWebView.loadUrl(reloadUrl));
    }

    @JavascriptInterface
    public void close() {
        mActivity.runOnUiThread(mActivity::finish);
    }
}
