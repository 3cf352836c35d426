/*
 * Reads SIM data from TelephonyManager and returns "" wherever the manager or a value is null. It
 * also switches an activity's resources to a given locale.
 */
package com.melleria.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class PhoneUtil {
    /** The SIM's MCC+MNC, "" without a SIM. */
    public static String getSimOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getSimOperator() == null ? "" : manager.getSimOperator();
    }

    /** The SIM's country code, lower case; "" without a SIM. */
    public static String getCellularOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Locale.ROOT keeps lower-casing independent of the device language; for example "US"
        // becomes "us" even under a Turkish locale.
        return manager == null || manager.getSimCountryIso() == null ? "" : manager.getSimCountryIso().toLowerCase(Locale.ROOT);
    }

    /**
     * This changes the activity's live Configuration. Only resources loaded after the call use the
     * new locale, and text already set in views stays as it was.
     */
    public static void setLanguage(Activity activity, Locale locale) {
        Configuration configuration = activity.getResources().getConfiguration();
        configuration.setLocale(locale);
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
    }
}
