/*
 * Keeps the Application and the game's main activity in one shared instance, so SDK code without a
 * Context can reach them; both stay null until initOnApplication and init set them.
 */
package com.melleria.base;

import android.app.Activity;
import android.app.Application;

/**
 * Holds the application and the game's main activity.
 */
public class BaseManager {
    private static final BaseManager INSTANCE = new BaseManager();
    private Application mApplication;
    private Activity mMainActivity;

    public static BaseManager getInstance() {
        return INSTANCE;
    }

    public Application getApplication() {
        return mApplication;
    }

    public void setApplication(Application application) {
        mApplication = application;
    }

    public Activity getMainActivity() {
        return mMainActivity;
    }

    public void setMainActivity(Activity activity) {
        mMainActivity = activity;
    }
}
