// Stand-in for the Dynatrace agent's activity lifecycle receiver (outside SDK, not in the first commit; real name unknown).
package com.dynatrace.android.app;

import android.app.Activity;

/**
 * Receives activity lifecycle events for the lifecycle agent; records nothing.
 */
public class ActivityLcCallbacks {

    public void onActivityCreate(Activity a) {
    }

    public void onActivityPostCreate(Activity a) {
    }

    public void onActivityStart(Activity a) {
    }

    public void onActivityRestart(Activity a) {
    }

    public void onActivityResume(Activity a) {
    }

    public void onActivityPostResume(Activity a) {
    }

    public void onActivityPause(Activity a) {
    }

    public void onActivityStop(Activity a) {
    }
}
