package com.norletor.homescreen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

/**
 * Tracks for user switching
 */
public final class SwitchUserTracker extends BroadcastReceiver {
    public static final String TAG = "SwitchUserTracker";
    public static final int BROADCAST_SEND_DELAY_MS = 500;

    /**
     * Bound to the looper of the thread that creates the tracker, so listener callbacks run on
     * that thread.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Public and mutable. Each posted callback reads it again before calling it.
     */
    public OnUserSwitchListener listener;
    public static final String EXTRA_USER_HANDLE = "android.intent.extra.user_handle";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (listener == null) {
            return;
        }

        final String action = intent.getAction();
        final Bundle extras = intent.getExtras();

        if (action == null || extras == null) {
            return;
        }


        final boolean userSendStatusBackground = Intent.ACTION_USER_BACKGROUND.equals(action);
        final boolean userSendStatusForeground = Intent.ACTION_USER_FOREGROUND.equals(action);

        // getInt returns 0 when the extra is missing.
        final int userUid = extras.getInt(EXTRA_USER_HANDLE);

        Log.d(TAG, "onReceive: User UID = " + userUid + " sent background = " + userSendStatusBackground
                + " & foreground = " + userSendStatusForeground);

        if (userSendStatusForeground) {
            // the foreground notification is delivered with a delay of BROADCAST_SEND_DELAY_MS
            uiHandler.postDelayed(() -> {
                        // Copied to a local so that a listener cleared by unregister during the
                        // delay is neither called nor dereferenced after the check.
                        final OnUserSwitchListener currentListener = listener;
                        if (currentListener != null) {
                            currentListener.onUserSwitch(userUid, true);
                        }
                    }
                    , BROADCAST_SEND_DELAY_MS);
        } else if (userSendStatusBackground) {
            uiHandler.post(() -> {
                final OnUserSwitchListener currentListener = listener;
                if (currentListener != null) {
                    currentListener.onUserSwitch(userUid, false);
                }
            });
        }
    }

    /**
     * Add receiver impl to required context
     *
     * @param context context to register the receiver in
     * @param l       listener to notify about user switches
     */
    public void register(final Context context, final OnUserSwitchListener l) {
        this.listener = l;
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_BACKGROUND);
        intentFilter.addAction(Intent.ACTION_USER_FOREGROUND);
        context.registerReceiver(this, intentFilter);
    }

    /**
     * Remove receiver
     *
     * @param context context where the retriever was registered
     */
    public void unregister(final Context context) {
        // The listener is cleared first, so callbacks still pending on the handler see null and
        // are dropped.
        this.listener = null;
        context.unregisterReceiver(this);
    }

    /**
     * Listener for user switch events
     */
    @FunctionalInterface
    public interface OnUserSwitchListener {
        /**
         * Send about user changing
         *
         * @param userId      user handle from the broadcast
         * @param currentUser true if the user moved to the foreground, false if to the background
         */
        void onUserSwitch(final int userId, final boolean currentUser);
    }
}
