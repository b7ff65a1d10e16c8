/*
 * A broadcast receiver that, on each broadcast it gets, checks connectivity through Utils and
 * passes the result to the activity it was built with.
 */
package com.norletor.homescreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norletor.homescreen.MainActivity;
import com.norletor.homescreen.utils.Utils;

/**
 * Tells MainActivity whether the board is online whenever connectivity changes.
 */
public class NetworkChangeObserver extends BroadcastReceiver {
    private final MainActivity mActivity;

    public NetworkChangeObserver(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored and connectivity is queried again, so any broadcast
        // the receiver is registered for triggers a fresh check.
        mActivity.notifyNetworkConnectivityChanged(Utils.isConnectedToInternet(context));
    }
}
