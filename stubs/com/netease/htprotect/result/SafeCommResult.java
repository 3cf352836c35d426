package com.netease.htprotect.result;

/** Stand-in (the anti-cheat SDK is not served): ret 0 with the encoded or decoded text. */
public class SafeCommResult {
    public final int ret;
    public final String encResult;
    public final String decResult;

    public SafeCommResult(int ret, String encResult, String decResult) {
        this.ret = ret;
        this.encResult = encResult;
        this.decResult = decResult;
    }
}
