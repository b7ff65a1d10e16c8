/*
 * Republishes touch availability broadcasts through a BehaviorSubject, which replays the latest
 * value to each new subscriber.
 */
package com.norletor.homescreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.reactivex.subjects.BehaviorSubject;

import timber.log.Timber;

/**
 * Listen touch availability status.
 */
public class TouchAvailabilityReceiver extends BroadcastReceiver {

    /**
     * Public so observers subscribe to it directly; seeded in the constructor, so it always holds
     * a value.
     */
    public final BehaviorSubject<Boolean> mSubject = BehaviorSubject.create();

    public TouchAvailabilityReceiver() {
        // assume touch is available by default
        // will be updated to correct value when first message is received
        mSubject.onNext(true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.norletor.intent.TOUCH_AVAILABILITY".equals(intent.getAction())) {
            // An intent lacking the status extra counts as available, matching the initial value.
            boolean available = intent.getBooleanExtra(
                    "com.norletor.intent.TOUCH_STATUS",
                    true);
            Timber.d("Touch available: %b", available);
            mSubject.onNext(available);
        }
    }
}
