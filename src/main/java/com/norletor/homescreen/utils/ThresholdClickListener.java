/*
 * Filters repeated clicks per view. A click reaches onThresholdClick only when more than delay
 * milliseconds (300 by default) have passed since that same view's previous click.
 */
package com.norletor.homescreen.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Click listener with delay before recognize click as separated
 * ONLY FOR FRONT-END VIEWS - button, imageButton
 */

public abstract class ThresholdClickListener implements  View.OnClickListener {
    private static final long DEFAULT_THRESHOLD = 300;

    /**
     * Weak keys let discarded views be collected without being removed here.
     */
    private final Map<View, Long> mLastClickedViews = new WeakHashMap<>();
    private final long delay;

    public ThresholdClickListener(final long delay) {
        this.delay = delay;
    }
    public ThresholdClickListener() {
        this.delay = DEFAULT_THRESHOLD;
    }

    @Override
    public final void onClick(final View v) {
        final Long lastClickedTime = mLastClickedViews.get(v);
        final long currentTime = SystemClock.uptimeMillis();
        // The time is recorded even for a suppressed click. With a 300 ms delay and taps every 200
        // ms, only the first tap passes.
        mLastClickedViews.put(v, currentTime);

        if (lastClickedTime == null || currentTime - lastClickedTime > delay) {
            onThresholdClick(v);
        }
    }

    public abstract void onThresholdClick(View v);
}
