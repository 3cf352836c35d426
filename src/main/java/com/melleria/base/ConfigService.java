/*
 * Serves the game's values from string resources and the SDK settings from an asset, each read
 * lazily once and cached; every accessor is synchronized on the one instance.
 */
package com.melleria.base;

import android.content.Context;

import com.melleria.base.entity.GameConfig;
import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.log.MLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The game's settings from the string resources, and the SDK settings file from the assets.
 */
public class ConfigService {
    public static final String CONFIG_ASSET = "melleria_config.json";
    private static final ConfigService SERVICE = new ConfigService();
    private SdkConfig mConfigInfo;
    private GameConfig mGameInfo;

    public static ConfigService getService() {
        return SERVICE;
    }

    /** Read once from the application's resources, which do not change while it runs. */
    public synchronized GameConfig getGameInfo() {
        if (mGameInfo == null) {
            Context context = BaseManager.getInstance().getApplication();
            GameConfig info = new GameConfig(ResUtil.getString(context, "melleria_game"), ResUtil.getString(context, "melleria_channel"),
                    ResUtil.getString(context, "melleria_game_name"), ResUtil.getString(context, "melleria_screenorientation"),
                    ResUtil.getString(context, "melleria_version"));
            // With no Application set yet, ResUtil gives "" for every field and that result is
            // returned without caching, so a call after setApplication reads the real values.
            if (context == null) {
                return info;
            }
            mGameInfo = info;
        }
        return mGameInfo;
    }

    public synchronized SdkConfig getConfigInfo() {
        // Read once; a missing or bad file is logged and replaced by an empty SdkConfig, which
        // stays cached, so later calls do not retry.
        if (mConfigInfo == null) {
            try (InputStream in = BaseManager.getInstance().getApplication().getAssets().open(CONFIG_ASSET)) {
                mConfigInfo = GsonUtils.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), SdkConfig.class);
            } catch (Exception e) {
                MLog.e("ConfigService", "settings file unreadable", e);
                mConfigInfo = new SdkConfig();
            }
        }
        return mConfigInfo;
    }

    public synchronized void setConfigInfo(SdkConfig configInfo) {
        // Replaces the settings for every later getConfigInfo; to change the plugs it must run
        // before initOnApplication reads them.
        mConfigInfo = configInfo;
    }
}
