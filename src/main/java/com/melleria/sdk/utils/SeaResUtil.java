package com.melleria.sdk.utils;

import com.melleria.base.BaseManager;
import com.melleria.base.utils.ResUtil;

/**
 * The SDK's texts, by resource name; "" when absent.
 */
public class SeaResUtil {
    public static String getString(String name) {
        return ResUtil.getString(BaseManager.getInstance().getApplication(), name);
    }
}
