package com.melleria.sdk.plug;

/**
 * One analytics event: its key and its properties as JSON text.
 */
public class ShushuEntity {
    public final String eventKey;
    public final String eventValue;
    public final long time = System.currentTimeMillis();

    public ShushuEntity(String eventKey, String eventValue) {
        this.eventKey = eventKey;
        this.eventValue = eventValue;
    }
}
