package com.melleria.sdk.http;

/**
 * Answer of a request, on the main thread: onResponse for any HTTP status, onFailure when no
 * answer came.
 */
public interface Callback {
    void onFailure(Call call, Throwable th);

    void onResponse(Call call, Response response);
}
