/*
 * Starts the asynchronous cleanup and appends this package's entry to a log string passed along an
 * ordered broadcast.
 */
package com.norletor.homescreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norletor.homescreen.utils.CleanupTask;

public class CleanupReceiver extends BroadcastReceiver {
    private static final String TAG = "CleanupReceiver";
    private static final String RESULT_LOG_EXTRAS_KEY = "RESULT_LOG_EXTRAS_KEY";

    @Override
    public void onReceive(Context context, Intent intent) {
        //start async cleanup task
        new CleanupTask().execute();

        // update the result code and extra message.
        int resultCode = -1;
        // send the logs via ordered broadcast
        Bundle resultExtras = getResultExtras(true);

        String currentLog = resultExtras.getString(RESULT_LOG_EXTRAS_KEY);
        // Each receiver in the ordered chain appends its package name and result code to the
        // earlier log, so the last receiver sees the whole chain; getResultExtras(true) supplies
        // an empty Bundle when none exists.
        String log = context.getApplicationContext().getPackageName() + " receiver (resultCode: "
                + resultCode + ") -> ";
        Bundle newResultExtras = new Bundle();
        newResultExtras.putString(RESULT_LOG_EXTRAS_KEY, currentLog + log);
        // Replaces the extras with a fresh Bundle holding only the combined log.
        setResult(resultCode, null, newResultExtras);
    }
}
