/*
 * Runnable that runs DeviceIdProvider.queryDeviceId on the background pool, discarding both the
 * result and any Exception.
 */
package com.netease.htprotect.deviceid;

import android.content.Context;

final class DeviceIdTask implements Runnable {
    final Context appContext;

    DeviceIdTask(Context context) {
        this.appContext = context;
    }

    @Override
    public final void run() {
        try {
            DeviceIdProvider.queryDeviceId(this.appContext);
        } catch (Exception e) {
        }

    }
}
