package com.melleria.sdk.http.callback;

import com.melleria.sdk.http.Call;
import com.melleria.sdk.http.Callback;
import com.melleria.sdk.http.Response;

import java.io.IOException;

/**
 * onSuccess with the body of a 2xx answer; onFail with the HTTP status, or -1 when no answer came.
 */
public abstract class StringCallback implements Callback {
    protected abstract void onSuccess(String response);

    protected abstract void onFail(int errorCode, Throwable error);

    @Override
    public void onFailure(Call call, Throwable th) {
        onFail(-1, th);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            onSuccess(response.string());
        } else {
            onFail(response.code(), new IOException("HTTP " + response.code() + " " + call.getUrl()));
        }
    }
}
