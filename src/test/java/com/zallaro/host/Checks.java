package com.zallaro.host;

import static com.zallaro.host.UnityHost.click;
import static com.zallaro.host.UnityHost.dialog;
import static com.zallaro.host.UnityHost.launch;
import static com.zallaro.host.UnityHost.waitUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.stubs.LocalSdkServer;

import java.security.Permission;
import java.util.List;

/** What the tests look at: analytics that reached the server, and the app started past its first dialog. */
public final class Checks {
    /** Set when the app tried to end the process. */
    public static volatile boolean exited;

    private Checks() {
    }

    /** A callback that adds each answer, or the error, to results. */
    public static OptCallBack<Object> into(List<Object> results) {
        return new OptCallBack<Object>() {
            @Override
            public void onComplete(Object data, Object... objects) {
                results.add(data);
            }

            @Override
            public void onError(Throwable throwable) {
                results.add(throwable);
            }
        };
    }

    /** Waits until an analytics batch with that event reached the server. */
    public static boolean tracked(String event) {
        return waitUntil(() -> LocalSdkServer.bodies("/sync_data").stream().anyMatch(b -> b.contains("\"event\":\"" + event + "\"")), 5000);
    }

    /** The app launched, its first privacy dialog agreed to. */
    public static Activity started() {
        Activity activity = launch();
        assertTrue(waitUntil(() -> dialog() != null, 3000));
        click("lt_btn_confirm");
        return activity;
    }

    /** System.exit from the SDK only marks exited. */
    @SuppressWarnings("removal")
    public static void catchExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    if (frame.getClassName().startsWith("com.melleria")) {
                        exited = true;
                        throw new SecurityException("exit " + status);
                    }
                }
            }
        });
    }
}
