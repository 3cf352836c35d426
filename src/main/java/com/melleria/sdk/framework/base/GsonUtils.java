/*
 * Shares one Gson instance for serialising and parsing, and checks whether text is a JSON object.
 */
package com.melleria.sdk.framework.base;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * Any parse exception yields false, and so does valid JSON that is an array or a primitive,
     * e.g. "[1]" gives false.
     */
    public static boolean isJsonObject(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject();
        } catch (Exception e) {
            return false;
        }
    }
}
