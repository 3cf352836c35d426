/*
 * Decides at startup whether the device is in the European Union and, if so, which consent dialog
 * to show. handleEuropeanCompliance checks a config switch and a lookup domain, then posts a
 * signed request through checkEuropeanUnionRequest, whose response handler stores the region flag
 * and the special-dialog switch in static fields. handleIpCheckResult then picks either the
 * policy-plugin dialog path or the CMP plugin path, each gated by a first-open flag kept in
 * preferences. Later queries such as checkEuropeConsent and isCmpAvailable read the same static
 * state, so their answers depend on the request having finished first.
 */
package com.melleria.base;

import android.content.Context;

import com.melleria.base.entity.EuropeCmpConfig;
import com.melleria.base.manager.EventManager;
import com.melleria.base.utils.DateUtil;
import com.melleria.base.utils.MD5Util;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.http.HttpUtils;
import com.melleria.sdk.http.callback.StringCallback;
import com.melleria.sdk.log.MLog;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class EuropeConsentUtils {
    /**
     * Timeouts in milliseconds for the region request: 2000 to connect here, 1000 to read below.
     */
    private static final int CONNECT_TIME_OUT = 2000;
    /**
     * Router keys for the two consent plugins; each method checks with the router that a plugin is
     * registered before calling into it.
     */
    public static String CONSENT_PLUG = "EuropeCompliancePlugin";
    public static String EU_POLICY_PLUG = "EuPolicyPlugin";
    /**
     * Preference keys for the two first-open flags; note the CMP flag is read with default true
     * (still first open) and the policy flag with default false (not yet accepted).
     */
    private static final String FIRST_OPEN_CMP_FLAG_KEY = "firstOpenCmpFlag";
    private static final String FIRST_OPEN_EU_POLICY_FLAG_KEY = "firstOpenEuPolicyFlag";
    private static final int READ_TIME_OUT = 1000;
    /**
     * Show types recorded in mCurrentShowType by openEuPolicyDialog; within this class only the
     * first-launch value is passed.
     */
    public static final String SHOW_TYPE_ACCOUNT_CENTER = "3";
    public static final String SHOW_TYPE_AFTER_LOGIN = "2";
    public static final String SHOW_TYPE_FIRST_LAUNCH = "1";
    private static final String TAG = "EuropeConsentUtils";
    /**
     * Set to true once the policy-plugin path is chosen, after which consent queries answer
     * without asking the CMP plugin.
     */
    private static boolean isUseEuPolicyPlugin = false;
    private static String mCurrentShowType = SHOW_TYPE_FIRST_LAUNCH;
    /**
     * Written only by the region response handler; both stay false until a response arrives with
     * status 0.
     */
    private static boolean mEuSpecialDialogSwitch = false;
    private static boolean mIsEuropeanUnion = false;

    public static void setUseEuPolicyPlugin(boolean use) {
        isUseEuPolicyPlugin = use;
    }

    public static boolean isUseEuPolicyPlugin() {
        return isUseEuPolicyPlugin;
    }

    /**
     * Both plugin checks ask the router on every call rather than caching, so a plugin's presence
     * is read fresh each time.
     */
    public static boolean isHasEuPolicyPlug() {
        return PlugRouter.getRouter().isSupportPlug(EU_POLICY_PLUG);
    }

    public static boolean isHasEuropePlug() {
        return PlugRouter.getRouter().isSupportPlug(CONSENT_PLUG);
    }

    public static boolean isEuropeanUnion() {
        return mIsEuropeanUnion;
    }

    public static boolean getEuSpecialDialogSwitch() {
        return mEuSpecialDialogSwitch;
    }

    public static String getCurrentShowType() {
        return mCurrentShowType;
    }

    /**
     * Every early exit calls the callback with null and sends no request, so a caller sees the
     * same result for a disabled switch, missing plugins or a bad URL.
     */
    public static void handleEuropeanCompliance(final Context context, final OptCallBack callback) {
        String ipHelperosUrl = "";
        try {
            // Failures here are logged and leave the URL empty, so the config domain must then
            // supply it.
            ipHelperosUrl = (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getIpHelperosUrl");
        } catch (Exception e) {
            MLog.e(TAG, e);
        }
        String openSwitch = "0";
        try {
            // A non-blank config domain replaces the plugin URL; a config lookup failure leaves
            // the switch at "0", which turns the whole feature off.
            EuropeCmpConfig config = ConfigService.getService().getConfigInfo().getEuropeCmpConfig();
            if (config != null) {
                String domain = config.getIphelperosDomain();
                if (!PreCheck.isAnyBlankOrNull(domain)) {
                    ipHelperosUrl = domain;
                }
                String sw = config.getOpenSwitch();
                if (!PreCheck.isAnyBlankOrNull(sw)) {
                    openSwitch = sw;
                }
            }
        } catch (Exception e) {
            MLog.e(TAG, e);
        }
        // The switch must be exactly "1"; any other text counts as off.
        if (!"1".equals(openSwitch)) {
            MLog.i(TAG, "欧洲合规配置开关未打开");
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        } else if (!isHasEuropePlug() && !isHasEuPolicyPlug()) {
            MLog.i(TAG, "无欧盟合规插件，跳过IP请求");
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        } else if (PreCheck.isAnyBlankOrNull(ipHelperosUrl)) {
            MLog.i(TAG, "欧洲归属地接口为空，跳过IP请求");
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        } else {
            String lowerUrl = ipHelperosUrl.trim().toLowerCase();
            if (lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://")) {
                MLog.i(TAG, "欧洲归属地接口：" + ipHelperosUrl);
                // The request helper reports failures through onComplete(null) as well, so
                // handleIpCheckResult runs either way and sees whatever region flag was last
                // stored.
                checkEuropeanUnionRequest(ipHelperosUrl, new OptCallBack() {

                    @Override
                    public void onComplete(Object data, Object... objects) {
                        handleIpCheckResult(context, callback);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (callback != null) {
                            callback.onComplete(null);
                        }
                    }
                });
                return;
            }
            MLog.i(TAG, "欧洲归属地接口非法：" + ipHelperosUrl);
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        }
    }

    /**
     * Branches in order: outside the EU, policy-plugin dialog, EU without the CMP plugin, CMP
     * path; only the first matching branch runs.
     */
    private static void handleIpCheckResult(final Context context, final OptCallBack callback) {
        if (!mIsEuropeanUnion) {
            MLog.i(TAG, "非欧盟地区");
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        }
        // The policy path needs both the plugin and the server's isOpen switch; taking it sets
        // isUseEuPolicyPlugin, which makes checkEuropeConsent return true from then on.
        if (isHasEuPolicyPlug() && mEuSpecialDialogSwitch) {
            MLog.i(TAG, "走EU H5弹窗路径");
            setUseEuPolicyPlugin(true);
            // The flag is saved only for a non-null result other than "reject", so a rejected or
            // null result shows the dialog again on the next launch.
            boolean isFirstOpenEuPolicyDialog = !SPUtils.getBoolean(FIRST_OPEN_EU_POLICY_FLAG_KEY, false);
            MLog.i(TAG, "是否首次弹H5弹窗：" + isFirstOpenEuPolicyDialog);
            if (isFirstOpenEuPolicyDialog) {
                openEuPolicyDialog(new OptCallBack() {

                    @Override
                    public void onComplete(Object data, Object... objects) {
                        if (data != null && !"reject".equals(data.toString())) {
                            SPUtils.put(FIRST_OPEN_EU_POLICY_FLAG_KEY, true);
                        }
                        if (callback != null) {
                            callback.onComplete(data, objects);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (callback != null) {
                            callback.onComplete(null);
                        }
                    }
                }, SHOW_TYPE_FIRST_LAUNCH, context);
                return;
            } else if (callback != null) {
                callback.onComplete(null);
            }
            return;
        } else if (!isHasEuropePlug()) {
            MLog.i(TAG, "欧盟地区但无合规插件");
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        } else {
            MLog.i(TAG, "走旧CMP路径");
            // The CMP SDK is initialised and analytics consent set to denied before any dialog, so
            // analytics start denied until consent is synced.
            PlugRouter.getRouter().executeSDKFuncSync(CONSENT_PLUG, "initCmpSdk", context);
            preInitFirebaseWithDeniedConsent(context);
            // A missing key counts as first open, so a fresh install always reaches the dialog.
            boolean isFirstOpenDialog = SPUtils.getBoolean(FIRST_OPEN_CMP_FLAG_KEY, true);
            if (!isFirstOpenDialog) {
                // Returning users get no dialog; stored consent is pushed to the analytics plugins
                // instead.
                syncConsentStateIfNeeded(context);
                if (callback != null) {
                    callback.onComplete(null);
                }
                return;
            }
            // Dialog errors become onComplete(null), so the caller's startup continues as if no
            // consent was given.
            openCmpDialog(new OptCallBack() {

                @Override
                public void onComplete(Object data, Object... objects) {
                    if (callback != null) {
                        callback.onComplete(data, objects);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                }
            }, context);
            return;
        }
    }

    /**
     * The path is appended to the given base URL as is, so a base ending in a slash produces a
     * double slash.
     */
    public static void checkEuropeanUnionRequest(String url, final OptCallBack callback) {
        String httpUrl = url + "/api/ipRegion/checkEuropeanUnion";
        String format = "yyyy-MM-dd HH:mm:ss";
        String now = DateUtil.getTimeFormat(new Date(), format);
        String gameCode = ConfigService.getService().getGameInfo().getGame();
        Map<String, Object> params = new HashMap<>();
        // Concatenating with "" sends the text null when the game code is null, and the sign below
        // concatenates the same way, so both agree.
        params.put("originSign", "" + gameCode);
        params.put("timeStamp", now);
        // Request signature: MD5 of game code, timestamp and the shared salt
        params.put("sign", MD5Util.md5Encode32(gameCode + now + "YOUR_SIGN_SALT").toLowerCase());
        params.put("os", "1");
        // One id ties the request header to the start, success and fail events.
        final String requestId = UUID.randomUUID().toString();
        final long start = System.currentTimeMillis();
        final String paramJson = GsonUtils.toJson(params);
        reportEuropeanRequestStart(httpUrl, paramJson, requestId);
        MLog.i(TAG, "检查是否欧盟地区请求参数》" + params);
        HttpUtils.postJson().addHeader("LT-REQUEST-ID", requestId).url(httpUrl).readTimeOut(READ_TIME_OUT).connectTimeOut(CONNECT_TIME_OUT).params(params).enqueue(new StringCallback() {

            @Override
            protected void onSuccess(String response) {
                long finish = System.currentTimeMillis();
                MLog.i(TAG, "检查是否是欧洲地区返回数据>" + response);
                try {
                    // Only status 0 updates the fields; malformed JSON is logged and the fields
                    // keep their previous values, yet the success event and callback still fire
                    // with the raw response.
                    if (!PreCheck.isAnyBlankOrNull(response)) {
                        JSONObject jObj = new JSONObject(response);
                        if (jObj.getInt("status") == 0) {
                            JSONObject dataObj = jObj.getJSONObject("data");
                            // A missing isEuropeanUnion reads as false, and isOpen must be the
                            // integer 1; missing defaults to 0, giving false.
                            mIsEuropeanUnion = dataObj.optBoolean("isEuropeanUnion");
                            mEuSpecialDialogSwitch = dataObj.optInt("isOpen", 0) == 1;
                            MLog.i(TAG, "欧盟地区特殊弹窗开关>" + mEuSpecialDialogSwitch + "，是否欧盟地区>" + mIsEuropeanUnion);
                        }
                    }
                } catch (Exception e) {
                    MLog.i(TAG, "检查是否是欧洲地区返回数据解析异常>" + e.getMessage());
                }
                // Elapsed time runs from before the request was queued to the callback, including
                // queueing.
                reportEuropeanRequestSuccess(httpUrl, paramJson, requestId, finish - start, response);
                if (callback != null) {
                    callback.onComplete(response);
                }
            }

            @Override
            protected void onFail(int errorCode, Throwable error) {
                long finish = System.currentTimeMillis();
                MLog.i(TAG, "检查是否是欧洲地区返回数据异常》" + error.getMessage());
                reportEuropeanRequestFail(httpUrl, paramJson, requestId, finish - start, String.valueOf(errorCode), "" + error);
                if (callback != null) {
                    callback.onComplete(null);
                }
            }
        });
    }

    /**
     * Returns true when the policy plugin is in use or the CMP plugin is absent; otherwise the
     * plugin's answer must be Boolean.TRUE, so null or any other value gives false.
     */
    public static boolean checkEuropeConsent(String adNetworkName, String adSourceName, String... purposes) {
        if (isUseEuPolicyPlugin) {
            MLog.i(TAG, "isUseEuPolicyPlugin=true, 直接返回true");
            return true;
        } else if (!isHasEuropePlug()) {
            MLog.i(TAG, "EuropeCompliancePlugin 插件不存在 返回true");
            return true;
        } else {
            boolean flag = Boolean.TRUE.equals(PlugRouter.getRouter().executeSDKFuncSync(CONSENT_PLUG, "checkForConsent", adNetworkName, adSourceName, Arrays.asList(purposes)));
            MLog.i(TAG, "厂商：" + adSourceName + " 调用checkForConsent 返回》" + flag);
            return flag;
        }
    }

    /**
     * Returns an empty string on the policy path or when the CMP plugin is absent; otherwise the
     * plugin's value is returned as is.
     */
    public static String getGoogleConsentModeStatus() {
        if (isUseEuPolicyPlugin) {
            return "";
        }
        if (isHasEuropePlug()) {
            return (String) PlugRouter.getRouter().executeSDKFuncSync(CONSENT_PLUG, "getGoogleConsentModeStatus");
        }
        return "";
    }

    /**
     * On the policy path only the region flag matters; otherwise the plugin is queried last and
     * only when the plugin exists and the device is in the EU.
     */
    public static boolean isCmpAvailable() {
        if (isUseEuPolicyPlugin) {
            return mIsEuropeanUnion;
        }
        return isHasEuropePlug() && mIsEuropeanUnion && Boolean.TRUE.equals(PlugRouter.getRouter().executeSDKFuncSync(CONSENT_PLUG, "isCmpAvailable"));
    }

    public static void openCmpDialog(OptCallBack optCallBack) {
        // A null context makes the overload below use the main activity.
        openCmpDialog(optCallBack, null);
    }

    /**
     * Without the plugin the callback gets an empty string rather than null; after a shown dialog,
     * consent is synced to analytics before the caller hears back.
     */
    public static void openCmpDialog(final OptCallBack optCallBack, Context context) {
        if (!isHasEuropePlug()) {
            if (optCallBack != null) {
                optCallBack.onComplete("");
            }
            return;
        }
        final Context finalContext = context == null ? BaseManager.getInstance().getMainActivity() : context;
        PlugRouter.getRouter().executeSDKFuncAsync(new OptCallBack() {

            @Override
            public void onComplete(Object data, Object... objects) {
                syncConsentStateIfNeeded(finalContext);
                if (optCallBack != null) {
                    optCallBack.onComplete(data, objects);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (optCallBack != null) {
                    optCallBack.onError(throwable);
                }
            }
        }, CONSENT_PLUG, "showConsentDialog", finalContext);
    }

    /**
     * The show type is recorded before the plugin is called and is not passed as an argument, so
     * the plugin can read it through getCurrentShowType; a null show type becomes first launch.
     */
    public static void openEuPolicyDialog(OptCallBack optCallBack, String showType, Context context) {
        if (isHasEuPolicyPlug()) {
            mCurrentShowType = showType != null ? showType : SHOW_TYPE_FIRST_LAUNCH;
            MLog.i(TAG, "调用自定义欧盟隐私协议插件打开弹窗, showType=" + mCurrentShowType);
            PlugRouter.getRouter().executeSDKFuncAsync(optCallBack, EU_POLICY_PLUG, "showEuPolicyDialog", context);
        } else if (optCallBack != null) {
            optCallBack.onComplete("");
        }
    }

    /**
     * Failures are logged and swallowed so analytics problems cannot stop the CMP path.
     */
    private static void preInitFirebaseWithDeniedConsent(Context context) {
        try {
            if (PlugRouter.getRouter().isSupportPlug("FirebasePlugin")) {
                PlugRouter.getRouter().executeSDKFuncSync("FirebasePlugin", "setDefaultConsentDenied", context);
            }
        } catch (Exception e) {
            MLog.e(TAG, "preInitFirebaseWithDeniedConsent failed: " + e.getMessage());
        }
    }

    /**
     * Each plugin is refreshed in its own try block, so a failure in the first does not skip the
     * second.
     */
    private static void syncConsentStateIfNeeded(Context context) {
        try {
            if (PlugRouter.getRouter().isSupportPlug("FirebasePlugin")) {
                PlugRouter.getRouter().executeSDKFuncSync("FirebasePlugin", "refreshConsentData", context);
            }
        } catch (Exception e) {
            MLog.e(TAG, "syncConsentStateIfNeeded FirebasePlugin error", e);
        }
        try {
            if (PlugRouter.getRouter().isSupportPlug("AppsflyerLogPlugin")) {
                PlugRouter.getRouter().executeSDKFuncSync("AppsflyerLogPlugin", "refreshConsentData", context);
            }
        } catch (Exception e) {
            MLog.e(TAG, "syncConsentStateIfNeeded AppsflyerLogPlugin error", e);
        }
    }

    /**
     * Report helpers swallow their own exceptions so event tracking cannot break the request flow;
     * all three events share url, params and request_id.
     */
    private static void reportEuropeanRequestStart(String url, String params, String requestId) {
        try {
            Map<String, Object> eventData = new HashMap<>();
            eventData.put("url", url);
            eventData.put("params", params);
            eventData.put("request_id", requestId);
            EventManager.sharedInstance().track("init_request_europeanunion_start", eventData);
        } catch (Exception e) {
            MLog.e(TAG, e);
        }
    }

    /**
     * Status carries the HTTP error code as text and fail_reason the throwable's string form.
     */
    private static void reportEuropeanRequestFail(String url, String params, String requestId, long requestTime, String status, String errorMsg) {
        try {
            Map<String, Object> eventData = new HashMap<>();
            eventData.put("url", url);
            eventData.put("params", params);
            eventData.put("request_id", requestId);
            eventData.put("request_time", requestTime);
            eventData.put("status", status);
            eventData.put("fail_reason", errorMsg);
            EventManager.sharedInstance().track("init_request_europeanunion_fail", eventData);
        } catch (Exception e) {
            MLog.e(TAG, e);
        }
    }

    /**
     * The raw response body is recorded as sdk_result, even when parsing it failed.
     */
    private static void reportEuropeanRequestSuccess(String url, String params, String requestId, long requestTime, String sdkResult) {
        try {
            Map<String, Object> eventData = new HashMap<>();
            eventData.put("url", url);
            eventData.put("params", params);
            eventData.put("request_id", requestId);
            eventData.put("request_time", requestTime);
            eventData.put("sdk_result", sdkResult);
            EventManager.sharedInstance().track("init_request_europeanunion_success", eventData);
        } catch (Exception e) {
            MLog.e(TAG, e);
        }
    }
}
