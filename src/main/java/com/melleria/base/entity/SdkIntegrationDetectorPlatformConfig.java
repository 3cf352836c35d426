package com.melleria.base.entity;

/**
 * Analytics batching: the switches default to on; threshold, interval (seconds) and batchSize
 * are number texts.
 */
public class SdkIntegrationDetectorPlatformConfig {
    private boolean open = true;
    private boolean timerOpen = true;
    private String threshold;
    private String interval;
    private String batchSize;

    public boolean isOpen() {
        return open;
    }

    public boolean isTimerOpen() {
        return timerOpen;
    }

    public String getThreshold() {
        return threshold;
    }

    public String getInterval() {
        return interval;
    }

    public String getBatchSize() {
        return batchSize;
    }
}
