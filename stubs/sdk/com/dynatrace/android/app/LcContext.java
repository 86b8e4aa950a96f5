// Stand-in for the Dynatrace agent class (outside SDK, not in the first commit): lifecycle agent, never in effect.
package com.dynatrace.android.app;

/**
 * Lifecycle agent context; not in effect, so the app's own lifecycle path runs.
 */
public final class LcContext {

    private static final LcContext INSTANCE = new LcContext();
    private final ActivityLcCallbacks mCallbacks = new ActivityLcCallbacks();

    private LcContext() {
    }

    public static LcContext getInstance() {
        return INSTANCE;
    }

    public boolean isLifecycleInEffect() {
        return false;
    }

    public ActivityLcCallbacks getActivityLcCallbacks() {
        return mCallbacks;
    }
}
