/*
 * Static helpers that send analytics events for the EU privacy consent dialog through
 * EventManager. They cover start, fail and success for the online page and for the local fallback
 * page, plus agree and reject clicks. Each method builds a fresh map from the keys url, lang,
 * show_type and, for failures, fail_reason, then tracks it under a fixed event name. Any exception
 * is logged, not rethrown, so a reporting error does not reach the dialog's loading or button
 * code.
 */
package com.melleria.sdk.plug.utils;

import com.melleria.base.manager.EventManager;
import com.melleria.sdk.log.MLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 欧盟合规弹窗埋点上报工具类
 */
public class EuPolicyReportUtil {

    private static final String TAG = "EuPolicyReportUtil";

    // ==================== 在线加载事件 ====================

    /**
     * 在线加载开始
     */
    public static void reportOnlineStart(String url, String language, String showType) {
        // The dialog sends this only for non-file URLs, right before it loads the URL and arms its
        // timeout.
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("url", url);
            params.put("lang", language);
            params.put("show_type", showType);
            EventManager.sharedInstance().track("init_euprivacy_show_online_start", params);
        } catch (Exception e) {
            MLog.e(TAG, e);
        }
    }

    /**
     * 在线加载失败 - 触发降级到本地静态资源时上报
     */
    public static void reportOnlineFail(String url, String language, String showType, String failReason) {
        // failReason is passed through as given; the dialog sends either the WebView error
        // description, "unknown" when no error object exists, or "timeout" from its timer.
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("url", url);
            params.put("lang", language);
            params.put("show_type", showType);
            params.put("fail_reason", failReason);
            EventManager.sharedInstance().track("init_euprivacy_show_online_fail", params);
        } catch (Exception e) {
            MLog.e(TAG, e);
        }
    }

    /**
     * 在线加载成功 - 页面加载完成时上报
     */
    public static void reportOnlineSuccess(String url, String language, String showType) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("url", url);
            params.put("lang", language);
            params.put("show_type", showType);
            EventManager.sharedInstance().track("init_euprivacy_show_online_success", params);
        } catch (Exception e) {
            MLog.e(TAG, e);
        }
    }

    // ==================== 本地加载事件 ====================

    /**
     * 本地加载开始 - 开始加载本地静态资源时上报
     */
    public static void reportLocalStart(String showType) {
        // Local events carry only show_type, since the fallback page is always the same bundled
        // file.
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("show_type", showType);
            EventManager.sharedInstance().track("init_euprivacy_show_local_start", params);
        } catch (Exception e) {
            MLog.e(TAG, e);
        }
    }

    /**
     * 本地加载失败 - 本地静态资源加载出错时上报（不再重试）
     */
    public static void reportLocalFail(String showType, String failReason) {
        // Sent when a main-frame error hits the local page; the dialog does not try another source
        // after this.
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("show_type", showType);
            params.put("fail_reason", failReason);
            EventManager.sharedInstance().track("init_euprivacy_show_local_fail", params);
        } catch (Exception e) {
            MLog.e(TAG, e);
        }
    }

    /**
     * 本地加载成功 - 本地静态资源加载完成时上报
     */
    public static void reportLocalSuccess(String showType) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("show_type", showType);
            EventManager.sharedInstance().track("init_euprivacy_show_local_success", params);
        } catch (Exception e) {
            MLog.e(TAG, e);
        }
    }

    // ==================== 按钮点击事件 ====================

    /**
     * 同意按钮点击
     */
    public static void reportAgreeClick(String url, String language, String showType) {
        try {
            Map<String, Object> params = new HashMap<>();
            // Unlike the load events, null url and lang become empty strings here; the JS bridge
            // passes null for both once the local page is in use, so clicks there report "" for
            // each.
            params.put("url", null != url ? url : "");
            params.put("lang", null != language ? language : "");
            params.put("show_type", showType);
            EventManager.sharedInstance().track("init_euprivacy_agreebtn_click", params);
        } catch (Exception e) {
            MLog.e(TAG, e);
        }
    }

    /**
     * 拒绝按钮点击
     */
    public static void reportRejectClick(String url, String language, String showType) {
        try {
            Map<String, Object> params = new HashMap<>();
            // Same null-to-empty mapping as reportAgreeClick, so agree and reject events from the
            // same page carry matching fields.
            params.put("url", null != url ? url : "");
            params.put("lang", null != language ? language : "");
            params.put("show_type", showType);
            EventManager.sharedInstance().track("init_euprivacy_rejectbtn_click", params);
        } catch (Exception e) {
            MLog.e(TAG, e);
        }
    }
}
