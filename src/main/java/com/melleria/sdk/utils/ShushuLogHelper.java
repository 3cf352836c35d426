/*
 * Turns each report into a ShushuEntity, which is timestamped when it is created. The entity
 * either goes to ShuShuLogAggregator or is sent on its own through onFlush, which is also the
 * aggregator's flush listener. sdkReport merges optional extra properties into the JSON text.
 * onFlush parses that text back into maps, wraps the list with getBaseInfo's fields and queues an
 * asynchronous JSON POST. A failed send is only logged; nothing is kept for a retry.
 */
package com.melleria.sdk.utils;

import android.app.Application;
import android.os.Build;

import com.melleria.base.BaseManager;
import com.melleria.base.ConfigService;
import com.melleria.base.entity.GameConfig;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.http.HttpUtils;
import com.melleria.sdk.http.callback.StringCallback;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.plug.ShuShuLogAggregator;
import com.melleria.sdk.plug.ShushuEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Analytics: each report becomes a ShushuEntity. Those that ShuShuLogAggregator aggregates wait
 * for its flush; the others are sent at once. A batch is POSTed with the common fields to the
 * settings' shushuUrl, or CompanyentityPlugin's default.
 */
public class ShushuLogHelper implements ShuShuLogAggregator.OnLogsFlushListener {
    private static final String TAG = "ShushuLogHelper";
    private static final ShushuLogHelper INSTANCE = new ShushuLogHelper();

    public static ShushuLogHelper getInstance() {
        return INSTANCE;
    }

    public void sdkReport(String eventKey, String json) {
        sdkReport(eventKey, json, null);
    }

    /** extra's entries are added to the event's properties. */
    public void sdkReport(String eventKey, String json, Map<String, Object> extra) {
        // A null json is treated as an empty object.
        String value = json == null ? "{}" : json;
        // Without extra, json is stored as it is, even when it is not a JSON object.
        if (extra != null && !extra.isEmpty()) {
            Map<String, Object> properties = new LinkedHashMap<>();
            // A JSON object is merged key by key, and any other text is kept under "data". For
            // example, "[1,2]" with extra {k:1} gives {"data":"[1,2]","k":1}. extra is added last,
            // so its keys overwrite keys of the same name.
            if (GsonUtils.isJsonObject(value)) {
                properties.putAll(GsonUtils.fromJson(value, Map.class));
            } else {
                properties.put("data", value);
            }
            properties.putAll(extra);
            value = GsonUtils.toJson(properties);
        }
        ShushuEntity entity = new ShushuEntity(eventKey, value);
        // The entity's time was fixed when it was created, so an aggregated event that is flushed
        // later still carries the time it happened.
        if (ShuShuLogAggregator.needAggregate(entity)) {
            ShuShuLogAggregator.getInstance().addLog(entity);
        } else {
            onFlush(Collections.singletonList(entity));
        }
    }

    public void clickReport(String elementName, String data, Map<String, Object> extra) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("element_name", elementName);
        properties.put("data", data);
        // Keys in extra that are also named element_name or data overwrite these two, because the
        // merge adds extra last.
        sdkReport("click_ltsdk", GsonUtils.toJson(properties), extra);
    }

    /** status "1" shown, "2" failed with the reason. */
    public void termsDetailShowingReport(String url, String termsType, String status, String reason) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("url", url);
        properties.put("terms_type", termsType);
        properties.put("status", status);
        properties.put("fail_reason", reason);
        sdkReport("terms_detail_showing", GsonUtils.toJson(properties));
    }

    public void fcmEvent(String eventName, Map<String, String> params) {
        // The string map becomes the properties object, and eventName is used directly as the
        // event key.
        sdkReport(eventName, GsonUtils.toJson(params));
    }

    /** The fields that every event carries. */
    public Map<String, String> getBaseInfo() {
        // LinkedHashMap keeps insertion order, so the common block is serialized in the order
        // written below.
        Map<String, String> info = new LinkedHashMap<>();
        Application application = BaseManager.getInstance().getApplication();
        // The game config is used without a null check, so it must be loaded before any send. The
        // application and the user may be null.
        GameConfig game = ConfigService.getService().getGameInfo();
        UserBean user = UserManager.getInstance().getLoginUser();
        info.put("game", game.getGame());
        info.put("channel", game.getChannel());
        info.put("sdk_version", game.getSdkVer());
        info.put("package_name", application == null ? "" : application.getPackageName());
        info.put("os", "android");
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("device_model", Build.MODEL);
        info.put("language", LocalizationLanguageUtil.getInstance().getCurrentLanguage());
        // A user who is logged out gets "" here, not null.
        info.put("user_id", user == null ? "" : user.getUserId());
        return info;
    }

    @Override
    public void onFlush(List<ShushuEntity> logs) {
        List<Map<String, Object>> events = new ArrayList<>();
        for (ShushuEntity log : logs) {
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("event", log.eventKey);
            event.put("time", log.time);
            // A JSON-object text is parsed back, so properties nests as an object; any other text
            // is sent as a plain string.
            event.put("properties", GsonUtils.isJsonObject(log.eventValue) ? GsonUtils.fromJson(log.eventValue, Map.class) : log.eventValue);
            events.add(event);
        }
        // The base info is read at send time, so an aggregated batch carries the user id and
        // language current at the flush, not at the time of each event.
        Map<String, String> base = getBaseInfo();
        Map<String, Object> batch = new LinkedHashMap<>();
        // game and channel appear twice: at the top level and again inside common.
        batch.put("game", base.get("game"));
        batch.put("channel", base.get("channel"));
        batch.put("common", base);
        batch.put("data", events);
        String url = ConfigService.getService().getConfigInfo().getShushuUrl();
        // A blank or null configured URL falls back to CompanyentityPlugin's default, which is
        // looked up again for each batch.
        if (PreCheck.isAnyBlankOrNull(url)) {
            url = (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getShuShuDefaultUrl");
        }
        // enqueue returns at once, so onFlush ends before the request completes; the callback uses
        // events only for the count it logs.
        HttpUtils.postJson().url(url).params(batch).enqueue(new StringCallback() {
            @Override
            protected void onSuccess(String response) {
                MLog.d(TAG, "sent " + events.size() + " events");
            }

            @Override
            protected void onFail(int errorCode, Throwable error) {
                // The failed batch is logged and dropped.
                MLog.e(TAG, "analytics send failed: " + errorCode, error);
            }
        });
    }
}
