/*
 * Once registered with the Application, it raises a counter on every activity start and lowers it
 * on every stop, and isActivityVisible reports whether the count is above zero. The three methods
 * are synchronized, so the check always sees a finished update.
 */
package com.norletor.homescreen;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities, so that the app knows whether any of them is visible.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Started minus stopped activities. A hand-over overlaps: with A shown the count is 1, B
     * starting makes it 2, and A stopping brings it back to 1.
     */
    private int mStartedActivities;

    public synchronized boolean isActivityVisible() {
        return mStartedActivities > 0;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        mStartedActivities++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // The guard keeps the count at zero or above, for example when a stop arrives without a
        // matching start having been counted.
        if (mStartedActivities > 0) {
            mStartedActivities--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
