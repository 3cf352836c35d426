package com.melleria.stubs;

import android.content.Context;

import com.melleria.base.BaseManager;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.log.MLog;

/**
 * Stand-in for the SDK's Play Games module (a sign-in service, not rebuilt): achievements are
 * unlocked on the device only.
 */
@APlug(name = "GoogleServicesPlugin")
public class GoogleServicesPlugin extends Plug {
    private static final String FILE = "stand_in_achievements";

    @APlugFunc
    public void unlockAchievements(String achievementId) {
        SPUtils.put(FILE, achievementId, true);
    }

    @APlugFunc
    public void showAchievements() {
        MLog.i("GoogleServicesPlugin", "unlocked: " + BaseManager.getInstance().getApplication()
                .getSharedPreferences(FILE, Context.MODE_PRIVATE).getAll().keySet());
    }
}
