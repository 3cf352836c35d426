package com.netease.htprotect.callback;

import com.netease.htprotect.result.AntiCheatResult;

/** Stand-in (the anti-cheat SDK is not served): the answer of a token request. */
public interface GetTokenCallback {
    void onResult(AntiCheatResult result);
}
