package com.zallaro.host;

import com.m88.sdk.GameApplication;
import com.melleria.base.ConfigService;
import com.melleria.base.SdkConfig;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.stubs.LocalSdkServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app as the example and the tests run it: the local server stand-in is started, and the
 * settings copy example/settings.json, pointed at it, replaces the shipped settings file.
 */
public class HostApp extends GameApplication {
    @Override
    public void onCreate() {
        try {
            String server = LocalSdkServer.start();
            String settings = new String(Files.readAllBytes(Paths.get("example", "settings.json")), StandardCharsets.UTF_8);
            ConfigService.getService().setConfigInfo(GsonUtils.fromJson(settings.replace("${server}", server), SdkConfig.class));
        } catch (Exception e) {
            throw new IllegalStateException("host settings", e);
        }
        super.onCreate();
    }
}
