/*
 * A one-value callback; BaseCommonDialog's back listener receives null through it.
 */
package com.melleria.sdk.framework.callback;

public interface SingleCall<T> {
    void call(T t);
}
