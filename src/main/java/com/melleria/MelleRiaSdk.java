/*
 * Exposes the SDK's calls to the game and ties them to shared singletons. initOnApplication must
 * run first: it stores the Application in BaseManager, which ConfigService needs to read the
 * settings, then builds the listed plugs into the PlugRouter and starts the analytics batcher.
 * init, called from the game's activity, stores that activity and runs each plug's init and the
 * interceptors only on its first call after initOnApplication. The other calls forward to the
 * router, UserManager and analytics, or open pages and fetch the region over HTTP with a backup
 * address.
 */
package com.melleria;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.melleria.base.BaseManager;
import com.melleria.base.ConfigService;
import com.melleria.base.manager.EventManager;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.activity.SdkActivity;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.PageClickEvent;
import com.melleria.sdk.env.UrlManager;
import com.melleria.sdk.eventbus.MBus;
import com.melleria.sdk.eventbus.Subscribe;
import com.melleria.sdk.eventbus.ThreadMode;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.intercept.InterceptDepatch;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.http.HttpUtils;
import com.melleria.sdk.http.callback.StringCallback;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.plug.ShuShuLogAggregator;
import com.melleria.sdk.utils.ShushuLogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's entry: initOnApplication from the Application, init from the game's main activity.
 */
public class MelleRiaSdk {
    private static final String TAG = "MelleRiaSdk";
    /**
     * Set by the first init after initOnApplication; initOnApplication clears it, so a new
     * application start runs the plugs' init again.
     */
    private static boolean mInited;
    /**
     * The MBus subscriber of the latest openWebView, kept so the next call can unregister it and
     * only the newest page's clicks are answered.
     */
    private static Object mPageListener;

    public static PlugRouter getService() {
        return PlugRouter.getRouter();
    }

    /** Reads the settings, creates and registers their plugs, and starts the analytics batcher. */
    public static void initOnApplication(Application application) {
        // Must come first: getConfigInfo reads the asset through this Application, and if it were
        // unset the read would fail, an empty SdkConfig would be cached and no plugs would start.
        BaseManager.getInstance().setApplication(application);
        mInited = false;
        for (String className : ConfigService.getService().getConfigInfo().getPlugs()) {
            // Each class needs a no-argument constructor; one that fails to load or build is
            // logged and skipped while the rest still start. A plug is registered before its
            // initOnApplication runs, so it stays registered if that call throws.
            try {
                Plug plug = (Plug) Class.forName(className).getDeclaredConstructor().newInstance();
                PlugRouter.getRouter().register(plug);
                plug.initOnApplication(application);
            } catch (Exception e) {
                MLog.e(TAG, "plug not started: " + className, e);
            }
        }
        ShuShuLogAggregator.getInstance().setOnLogsFlushListener(ShushuLogHelper.getInstance());
        ShuShuLogAggregator.getInstance().init();
    }

    /** Keeps the main activity; the first time, inits every plug and runs the interceptors. */
    public static void init(Activity activity) {
        BaseManager.getInstance().setMainActivity(activity);
        // Later calls only update the stored activity, for example after the activity is
        // recreated, without running plug init again.
        if (mInited) {
            return;
        }
        mInited = true;
        // Every registered plug gets init before the interceptor chain is dispatched.
        for (Plug plug : PlugRouter.getRouter().getPlugs()) {
            plug.init(activity);
        }
        // The outcome is only logged; the game gets no callback from here.
        InterceptDepatch.intercept().dispatch(activity, null, new OptCallBack() {
            @Override
            public void onComplete(Object data, Object... objects) {
                MLog.i(TAG, "init done: " + data);
            }

            @Override
            public void onError(Throwable throwable) {
                MLog.e(TAG, "init failed", throwable);
            }
        });
    }

    /** "test" selects the test servers. */
    public static void setEnv(String env) {
        UrlManager.setEnv(env);
    }

    public static void setLogoutListener(OptCallBack<String> listener) {
        UserManager.getInstance().setLogoutListener(listener);
    }

    public static void showAccountCenter(String data) {
        getService().executeSDKFuncSync("showAccountCenter", data);
    }

    /** Opens json's url in SdkActivity; each click on its bars answers {"status":"1","action":…}. */
    public static void openWebView(String json, OptCallBack<String> callBack) {
        try {
            JSONObject params = new JSONObject(json);
            MBus.getDefault().unregister(mPageListener);
            mPageListener = new Object() {
                @Subscribe(threadMode = ThreadMode.MAIN)
                public void onEvent(PageClickEvent event) {
                    Map<String, String> answer = new HashMap<>();
                    // Every click answers status 1, with the action carried by the bar's event.
                    answer.put("status", "1");
                    answer.put("action", event.getAction());
                    callBack.onComplete(GsonUtils.toJson(answer));
                    // A close click unregisters this listener, so later clicks are not answered;
                    // mPageListener still points at it until the next openWebView.
                    if ("close".equals(event.getAction())) {
                        MBus.getDefault().unregister(this);
                    }
                }
            };
            MBus.getDefault().register(mPageListener);
            // Missing keys become empty text through optString; the page opens over the activity
            // stored by init.
            SdkActivity.start(BaseManager.getInstance().getMainActivity(), params.optString("url"), params.optString("type"),
                    params.optString("screenOrientation"), null);
        } catch (Exception e) {
            // Bad JSON reaches the callback as an error instead of throwing to the caller.
            callBack.onError(e);
        }
    }

    /** The body of the settings' ipResolverUrl, else of CompanyentityPlugin's, then its backup. */
    public static void getRegion(OptCallBack<String> callBack) {
        String url = ConfigService.getService().getConfigInfo().getIpResolverUrl();
        // A blank URL or the text "null" counts as unset.
        if (PreCheck.isAnyBlankOrNull(url)) {
            url = (String) getService().executeSDKFuncSync("CompanyentityPlugin", "getIpResolverUrl");
        }
        getRegion(url, true, callBack);
    }

    /**
     * backupLeft allows one retry: the first failure requests the backup URL with backupLeft
     * false, so at most two requests are made and the second failure goes to onError.
     */
    private static void getRegion(String url, boolean backupLeft, OptCallBack<String> callBack) {
        HttpUtils.get().url(url).enqueue(new StringCallback() {
            @Override
            protected void onSuccess(String response) {
                // The body is handed on as it comes, without parsing.
                callBack.onComplete(response);
            }

            @Override
            protected void onFail(int errorCode, Throwable error) {
                if (backupLeft) {
                    getRegion((String) getService().executeSDKFuncSync("CompanyentityPlugin", "getIpResolverBackupUrl"), false, callBack);
                } else {
                    callBack.onError(error);
                }
            }
        });
    }

    public static void reportRegion(String data) {
        Map<String, Object> properties = new HashMap<>();
        // The given text goes unchanged under "region" in the report_region event.
        properties.put("region", data);
        EventManager.sharedInstance().track("report_region", properties);
    }

    /** That common field of every analytics event, "" if there is none. */
    public static String getReportBaseInfo(String key) {
        String value = ShushuLogHelper.getInstance().getBaseInfo().get(key);
        return value == null ? "" : value;
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        getService().onActivityResult(requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        getService().onConfigurationChanged(newConfig);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        getService().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
