/*
 * Bridge object that the dialog registers on its WebView as "jsObject", letting page JavaScript
 * report the user's agree or reject choice and read language and game settings. agree and reject
 * are called on a WebView background thread. They switch to the UI thread, report the click with
 * the dialog's current online URL and show type, then hand "agree" or "reject" to the callback.
 * The getters answer directly on the calling thread.
 */
package com.melleria.sdk.plug.view;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melleria.base.ConfigService;
import com.melleria.base.EuropeConsentUtils;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.plug.utils.EuPolicyReportUtil;
import com.melleria.sdk.utils.LocalizationLanguageUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * JS 交互对象
 * 供 WebView 中的 JavaScript 调用
 */
public class EuPolicyJsObject {

    private Activity mActivity;
    private WebView mWebView;
    private EuPolicyWebDialog mDialog;
    private SingleCall<String> mCallback;

    public EuPolicyJsObject(Activity activity, WebView webView, EuPolicyWebDialog dialog, SingleCall<String> callback) {
        this.mActivity = activity;
        this.mWebView = webView;
        this.mDialog = dialog;
        this.mCallback = callback;
    }

    /**
     * 同意按钮回调
     */
    @JavascriptInterface
    public void agree() {
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                // url is null once the dialog uses the local page, and lang is fetched only when
                // url is set, so a click on the local page reports both as empty strings.
                String url = mDialog != null ? mDialog.getCurrentOnlineUrl() : null;
                String lang = url != null ? LocalizationLanguageUtil.getInstance().getCurrentLanguage() : null;
                // showType falls back to first launch when no dialog is attached.
                EuPolicyReportUtil.reportAgreeClick(url, lang, mDialog != null ? mDialog.getShowType() : EuropeConsentUtils.SHOW_TYPE_FIRST_LAUNCH);
                // Reporting runs before the callback, so the click is tracked even if the callback
                // closes the dialog.
                if (mCallback != null) {
                    mCallback.call("agree");
                }
            });
        }
    }

    /**
     * 拒绝按钮回调
     */
    @JavascriptInterface
    public void reject() {
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                // Same lookup as agree: with no dialog, url and lang are null and the first-launch
                // show type is used.
                String url = mDialog != null ? mDialog.getCurrentOnlineUrl() : null;
                String lang = url != null ? LocalizationLanguageUtil.getInstance().getCurrentLanguage() : null;
                EuPolicyReportUtil.reportRejectClick(url, lang, mDialog != null ? mDialog.getShowType() : EuropeConsentUtils.SHOW_TYPE_FIRST_LAUNCH);
                if (mCallback != null) {
                    mCallback.call("reject");
                }
            });
        }
    }

    /**
     * 获取当前语言
     * 
     * @return 语言代码
     */
    @JavascriptInterface
    public String getLanguage() {
        return LocalizationLanguageUtil.getInstance().getCurrentLanguage();
    }

    /**
     * 获取配置信息
     * 
     * @return JSON 格式的配置字符串
     */
    @JavascriptInterface
    public String getConfig() {
        // Any failure, such as missing game info, is logged and answered with "{}", so the page
        // gets an empty JSON object instead of an exception.
        try {
            Map<String, Object> config = new HashMap<>();
            ConfigService cs = ConfigService.getService();
            config.put("game", cs.getGameInfo().getGame());
            config.put("channelNo", cs.getGameInfo().getChannel());
            config.put("language", LocalizationLanguageUtil.getInstance().getCurrentLanguage());
            // defaultLanguage carries the same current language as language.
            config.put("defaultLanguage", LocalizationLanguageUtil.getInstance().getCurrentLanguage());
            return GsonUtils.toJson(config);
        } catch (Exception e) {
            MLog.e("EuPolicyJsObject_getConfig:", e);
            return "{}";
        }
    }

    /**
     * 点击用户协议链接
     */
    @JavascriptInterface
    public void onClickUserAgreement() {
        // 这里的跳转逻辑已在 WebViewClient.shouldOverrideUrlLoading 中处理
    }

    /**
     * 点击隐私政策链接
     */
    @JavascriptInterface
    public void onClickPrivacyPolicy() {
        // 这里的跳转逻辑已在 WebViewClient.shouldOverrideUrlLoading 中处理
    }
}
