/*
 * A receiver bound to one view model. It forwards every broadcast it gets to notifyTimeChanged and
 * does not look at the intent's action.
 */
package com.norletor.homescreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the clock broadcasts that CurrentTimeVM registers for and tells it the time changed.
 */
public class TimeTickObserver extends BroadcastReceiver {
    private final CurrentTimeVM mCurrentTimeVM;

    public TimeTickObserver(CurrentTimeVM currentTimeVM) {
        mCurrentTimeVM = currentTimeVM;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mCurrentTimeVM.notifyTimeChanged();
    }
}
