package com.melleria.sdk.framework.callback;

/**
 * Result of an SDK call: onComplete with the data (and any extra values), or onError.
 */
public interface OptCallBack<T> {
    void onComplete(T data, Object... objects);

    void onError(Throwable throwable);
}
