package com.netease.htprotect;

import android.content.Context;
import android.os.Build;

import com.melleria.base.utils.MD5Util;
import com.netease.htprotect.callback.GetTokenCallback;
import com.netease.htprotect.callback.HTPCallback;
import com.netease.htprotect.result.AntiCheatResult;
import com.netease.htprotect.result.SafeCommResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the anti-cheat SDK's engine (the SDK is not served): init succeeds with 200 when
 * given a product id; tokens are made from the business id and the role; safeComm and
 * localSave encode reversibly with the game key; ioctl answers each query type from the device.
 */
public class HTProtect {
    private static String mProductId;
    private static HTProtectConfig mConfig;
    private static String mRole = "";
    private static int[] mTouchEvent;

    public static void init(Context context, String productId, HTPCallback callback, HTProtectConfig config) {
        mProductId = productId;
        mConfig = config;
        boolean ok = productId != null && !productId.isEmpty() && config != null;
        callback.onReceive(ok ? 200 : 1, ok ? "init success" : "init failed: no product id");
    }

    public static void getTokenAsync(int timeout, String businessId, GetTokenCallback callback) {
        new Thread(() -> {
            if (mProductId == null) {
                callback.onResult(new AntiCheatResult(1, "not initialised", ""));
            } else if (businessId == null || businessId.isEmpty()) {
                callback.onResult(new AntiCheatResult(2, "no business id", ""));
            } else {
                callback.onResult(new AntiCheatResult(200, "200", MD5Util.md5Encode32(mProductId + "|" + businessId + "|" + mRole)));
            }
        }).start();
    }

    public static int setRoleInfo(String businessId, String roleId, String roleName, String userId, String roleServer, int serverId, String gameJson) {
        mRole = userId + "/" + roleId + "@" + serverId;
        return 0;
    }

    public static void logOut() {
        mRole = "";
    }

    /** 1 emulator name, 2 root ("1"/"0"), 7 engine version, 9 cipher version, 8 collected data, 14 state. */
    public static String ioctl(int request, String data) {
        switch (request) {
            case 1:
                return Build.FINGERPRINT.contains("generic") || Build.FINGERPRINT.contains("robolectric") ? Build.MODEL : "";
            case 2:
                return new File("/system/xbin/su").exists() || new File("/system/bin/su").exists() ? "1" : "0";
            case 7:
                return "stand-in 1.0";
            case 9:
                return "1";
            case 8:
                return "{\"model\":\"" + Build.MODEL + "\",\"sdk\":" + Build.VERSION.SDK_INT + ",\"role\":\"" + mRole
                        + "\",\"touch\":\"" + (mTouchEvent == null ? "" : mTouchEvent[0] + "/" + mTouchEvent[1]) + "\"}";
            case 14:
                return mProductId == null ? "0" : "1";
            default:
                return "";
        }
    }

    public static void registerTouchEvent(int gameplayId, int sceneId) {
        mTouchEvent = new int[]{gameplayId, sceneId};
    }

    public static void unregisterTouchEvent() {
        mTouchEvent = null;
    }

    public static SafeCommResult safeCommToServer(int algType, byte[] input) {
        return new SafeCommResult(0, Base64.getEncoder().encodeToString(xor(input)), null);
    }

    public static SafeCommResult safeCommFromServer(int algType, int timeout, String input) {
        try {
            return new SafeCommResult(0, null, new String(xor(Base64.getDecoder().decode(input)), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return new SafeCommResult(-1, null, null);
        }
    }

    public static String localSaveEncode(String input, int algIndex) {
        return safeCommToServer(algIndex, input.getBytes(StandardCharsets.UTF_8)).encResult;
    }

    public static String localSaveDecode(String input, int algIndex) {
        SafeCommResult result = safeCommFromServer(algIndex, 0, input);
        return result.ret == 0 ? result.decResult : "";
    }

    private static byte[] xor(byte[] input) {
        byte[] key = (mConfig == null || mConfig.gameKey == null ? "" : mConfig.gameKey).getBytes(StandardCharsets.UTF_8);
        byte[] out = input.clone();
        for (int i = 0; key.length > 0 && i < out.length; i++) {
            out[i] ^= key[i % key.length];
        }
        return out;
    }
}
