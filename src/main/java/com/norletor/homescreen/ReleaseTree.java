/*
 * Timber tree that logs as DebugTree does and, when enabled at construction, also copies error,
 * warn, debug and assert messages into Crashlytics logs, while info and verbose stay local.
 */
package com.norletor.homescreen;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

public class ReleaseTree extends Timber.DebugTree {
    @SuppressWarnings("CanBeFinal")
    private boolean crashLogEnabled;

    ReleaseTree(boolean isCrashLogEnabled) {
        this.crashLogEnabled = isCrashLogEnabled;
    }
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {

        super.log(priority, tag, message, t);

        if (!crashLogEnabled) {
            return;
        }

        if (priority == Log.ERROR || priority == Log.WARN || priority == Log.DEBUG
                || priority == Log.ASSERT) {

            // Example: Log.ERROR (6) with tag "Net" and message "timeout" gives "6/Net: timeout";
            // the throwable is not forwarded.
            FirebaseCrashlytics.getInstance().log(String.format("%d/%s: %s",priority, tag, message));
        }

    }
}
