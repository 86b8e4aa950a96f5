package com.lanvavel.swp.d2caccounts.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks whether any activity of the app is resumed, through ActivityLifecycleCallbacks.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground sInstance;

    private int mResumedCount = 0;

    /**
     * Registers a new tracker with the application (called from its onCreate) and makes it the one get() returns.
     */
    public static Foreground init(Application application) {
        sInstance = new Foreground();
        application.registerActivityLifecycleCallbacks(sInstance);
        return sInstance;
    }

    public static Foreground get() {
        return sInstance;
    }

    public boolean isForeground() {
        return mResumedCount > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mResumedCount++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mResumedCount > 0) {
            mResumedCount--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
