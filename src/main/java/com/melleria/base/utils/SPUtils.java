/*
 * Reads and writes SharedPreferences through the Application held by BaseManager, so it works only
 * after initOnApplication has stored it.
 */
package com.melleria.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melleria.base.BaseManager;

/**
 * SharedPreferences of the application; the forms without a file use the SDK's default file.
 */
public class SPUtils {
    private static final String DEFAULT_FILE = "melleria_sdk";

    private static SharedPreferences sp(String file) {
        return BaseManager.getInstance().getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        put(DEFAULT_FILE, key, value);
    }

    public static void put(String file, String key, Object value) {
        SharedPreferences.Editor editor = sp(file).edit();
        // Only Boolean keeps its type; any other value is stored as text, for example 5 as "5", so
        // it reads back through getString. A null value removes the key.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply writes to disk in the background, while reads see the new value at once.
        editor.apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBoolean(DEFAULT_FILE, key, defValue);
    }

    public static boolean getBoolean(String file, String key, boolean defValue) {
        return sp(file).getBoolean(key, defValue);
    }

    public static String getString(String file, String key, String defValue) {
        return sp(file).getString(key, defValue);
    }
}
