/*
 * Ignores the intent, so every broadcast it gets starts UpdateService. If the service is already
 * running, startService delivers another start to it instead of creating a second instance.
 */
package com.norletor.homescreen.apps.csupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The daily web-app update alarm that CSWebAppsUpdater sets: each firing starts UpdateService.
 */
public class ProcessTimerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, UpdateService.class));
    }
}
