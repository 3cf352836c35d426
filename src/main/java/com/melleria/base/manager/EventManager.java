/*
 * Sends an SDK event to analytics through ShushuLogHelper.sdkReport, with its properties turned
 * into JSON text.
 */
package com.melleria.base.manager;

import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.utils.ShushuLogHelper;

import java.util.Map;

/**
 * Tracks an SDK event: its properties go to analytics as JSON.
 */
public class EventManager {
    private static final EventManager INSTANCE = new EventManager();

    public static EventManager sharedInstance() {
        return INSTANCE;
    }

    /**
     * Without properties the event is sent with "{}", the same as passing a null map.
     */
    public void track(String eventName) {
        track(eventName, null);
    }

    public void track(String eventName, Map<String, Object> properties) {
        ShushuLogHelper.getInstance().sdkReport(eventName, properties == null ? "{}" : GsonUtils.toJson(properties));
    }
}
