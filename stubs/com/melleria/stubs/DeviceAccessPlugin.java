package com.melleria.stubs;

import android.content.Context;
import android.provider.Settings;

import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.netease.htprotect.deviceid.DeviceIdProvider;

/**
 * Stand-in for the SDK's device module (not in this code): "1" the vendor device id from
 * DeviceIdProvider, "2" the Android id, else "".
 */
@APlug(name = "DeviceAccessPlugin")
public class DeviceAccessPlugin extends Plug {
    private Context mContext;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @APlugFunc
    public String getDeviceInfo(String flag) {
        String value = null;
        if ("1".equals(flag)) {
            value = DeviceIdProvider.getDeviceId(mContext);
        } else if ("2".equals(flag)) {
            value = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return value == null ? "" : value;
    }
}
