/*
 * PlugRouter forwards activity results, configuration changes and permission results to each
 * registered plug through these hooks, in registration order.
 */
package com.melleria.sdk.framework.plug;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Base of every plug. Each lifecycle hook does nothing unless the plug overrides it.
 */
public abstract class Plug {
    public void initOnApplication(Application application) {
    }

    public void init(Context context) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * PlugRouter passes every result to every plug, so each plug must ignore request codes it did
     * not start.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * This also reaches every plug, so request codes must be matched the same way.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
