package com.melleria.sdk.eventbus;

public enum ThreadMode {
    /** On the thread that posts. */
    POSTING,
    /** On the main thread. */
    MAIN
}
