package com.melleria.sdk.http;

/**
 * One request made by HttpUtils.
 */
public class Call {
    private final String mUrl;

    Call(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
