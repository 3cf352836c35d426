package com.zallaro.android.us;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zallaro.android.us";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 155095;
    public static final String VERSION_NAME = "1.0.0";
}
