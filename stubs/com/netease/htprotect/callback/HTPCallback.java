package com.netease.htprotect.callback;

/** Stand-in (the anti-cheat SDK is not served): the answer of init. */
public interface HTPCallback {
    void onReceive(int code, String msg);
}
