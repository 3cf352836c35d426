package com.melleria.sdk.bean;

/**
 * A click on SdkActivity's bars: goBack, goForward, reload or close.
 */
public class PageClickEvent {
    private final String action;

    public PageClickEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
