package com.m88.sdk;

import android.app.Application;

import com.melleria.MelleRiaSdk;

/**
 * The app's Application: starts the SDK.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MelleRiaSdk.initOnApplication(this);
    }
}
