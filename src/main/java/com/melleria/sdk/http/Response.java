/*
 * Status and body of one answer; isSuccessful accepts 200 through 299 only, so a 304 counts as
 * failure.
 */
package com.melleria.sdk.http;

public class Response {
    private final int mCode;
    private final String mBody;

    Response(int code, String body) {
        mCode = code;
        mBody = body;
    }

    public int code() {
        return mCode;
    }

    public boolean isSuccessful() {
        return mCode >= 200 && mCode < 300;
    }

    public String string() {
        return mBody;
    }
}
