/*
 * Logs each broadcast it receives, then hands the time-zone update to a fresh DateProvider through
 * setTimeZone.
 */
package com.norletor.filemanager.internal.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

public class TimeZoneReceiver extends BroadcastReceiver {
    private static final String TAG = "TimeZoneReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.tag(TAG).d("Time zone update event received.");
        new DateProvider().setTimeZone();
    }
}
