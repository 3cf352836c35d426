/*
 * Static wrappers over android.util.Log. Each message passes through String.valueOf, so a null
 * message is logged as "null" instead of reaching Log as null.
 */
package com.melleria.sdk.log;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log with the tag "MelleriaSDK" when none is given.
 */
public class MLog {
    private static final String TAG = "MelleriaSDK";

    /**
     * The one-argument forms log under the default tag.
     */
    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Uses the throwable's toString as the message and also logs its stack trace.
     */
    public static void e(Throwable tr) {
        Log.e(TAG, String.valueOf(tr), tr);
    }

    /** msg may be a tag too: MLog.e(TAG, e). */
    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }

    /**
     * The static type of the second argument picks between e(tag, msg) and e(msg, tr), so passing
     * a String selects this tagged form.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
