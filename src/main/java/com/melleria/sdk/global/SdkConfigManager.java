package com.melleria.sdk.global;

/**
 * Run-time state of the SDK for this launch.
 */
public class SdkConfigManager {
    private static final SdkConfigManager INSTANCE = new SdkConfigManager();
    private boolean mThisTimeShowSeaPolicy;

    public static SdkConfigManager getInstance() {
        return INSTANCE;
    }

    /** Set when the policy was agreed to during this launch. */
    public void setThisTimeShowSeaPolicy(boolean show) {
        mThisTimeShowSeaPolicy = show;
    }
}
