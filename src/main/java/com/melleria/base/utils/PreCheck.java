package com.melleria.base.utils;

public class PreCheck {
    /** True when any value is null or only white space. */
    public static boolean isAnyBlank(String... values) {
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (value == null || value.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Like isAnyBlank, and also true for the text "null" that String.valueOf(null) gives. */
    public static boolean isAnyBlankOrNull(String... values) {
        if (isAnyBlank(values)) {
            return true;
        }
        for (String value : values) {
            if ("null".equals(value.trim())) {
                return true;
            }
        }
        return false;
    }
}
