package com.melleria.sdk.http;

/**
 * One request made by HttpUtils.
 */
public class Call {
    private final String mMethod;
    private final String mUrl;

    Call(String method, String url) {
        mMethod = method;
        mUrl = url;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }
}
