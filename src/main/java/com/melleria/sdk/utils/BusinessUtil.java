package com.melleria.sdk.utils;

import android.app.Activity;

import com.melleria.sdk.activity.SdkActivity;

public class BusinessUtil {
    /** Opens the page in SdkActivity with its title bar. */
    public static void openSDKActivity(Activity activity, String url) {
        SdkActivity.start(activity, url, null, null, null);
    }
}
