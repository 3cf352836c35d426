/*
 * An event carrying a message-type string and an optional payload; the one-argument constructor
 * leaves the payload null.
 */
package com.melleria.sdk.eventbus;

public class MBusEvent<T> {
    private final String mMsgType;
    private final T mData;

    public MBusEvent(String msgType) {
        this(msgType, null);
    }

    public MBusEvent(String msgType, T data) {
        mMsgType = msgType;
        mData = data;
    }

    public String getMsgType() {
        return mMsgType;
    }

    public T getData() {
        return mData;
    }
}
