/*
 * Schedules a repeating wall-clock alarm that broadcasts a fixed action to ProcessTimerReceiver,
 * first right away and then once a day.
 */
package com.norletor.homescreen.apps.csupdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CSWebAppsUpdater {
    private static final String TAG = "CSWebAppsUpdater";
    private static final String INTENT_ACTION = "norletor.intent.action.TIMER_FIRED";
    /**
     * Seconds in one day (86400); it becomes 86,400,000 ms when multiplied by 1000L below.
     */
    private static final int REPEAT_TIME = 60 * 60 * 24;

    public static void startUpdateTimer(Context context){
        Intent intent = new Intent(context, ProcessTimerReceiver.class);
        intent.setAction(INTENT_ACTION);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Log.d(TAG, "Adding update timer.");
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call, so
        // calling again replaces the earlier alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if(manager != null) {
            // RTC does not wake a sleeping device, so a missed fire waits until the device is
            // awake.
            manager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), REPEAT_TIME * 1000L, pendingIntent);
        }
    }
}
