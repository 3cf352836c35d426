package com.netease.htprotect.result;

/** Stand-in (the anti-cheat SDK is not served): a token answer, code 200 with the token. */
public class AntiCheatResult {
    public final int code;
    public final String codeStr;
    public final String token;

    public AntiCheatResult(int code, String codeStr, String token) {
        this.code = code;
        this.codeStr = codeStr;
        this.token = token;
    }
}
