package com.melleria.stubs;

import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.utils.ShushuLogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SDK's game-analytics module (not in this code): the game's events go through
 * ShushuLogHelper, with the time zone the game set.
 */
@APlug(name = "ShushuReportPlugin")
public class ShushuReportPlugin extends Plug {
    private String mTimeZone = "";

    @APlugFunc
    public void gameReport(String eventName, String eventAttributes) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("zone_offset", mTimeZone);
        ShushuLogHelper.getInstance().sdkReport(eventName, eventAttributes, extra);
    }

    @APlugFunc
    public void setReportTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }
}
