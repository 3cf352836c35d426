/*
 * Formats a date with Locale.US, building a new formatter each call so threads share none.
 */
package com.melleria.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String getTimeFormat(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }
}
