package com.melleria.base.utils;

import android.content.Context;

/**
 * Resources of the app's package, looked up by type and name.
 */
public class ResUtil {
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The string of that name, or "" when there is none. */
    public static String getString(Context context, String name) {
        int id = context == null ? 0 : getResId(context, "string", name);
        return id == 0 ? "" : context.getString(id);
    }
}
