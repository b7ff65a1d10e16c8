/*
 * Decides whether to launch an activity from another package and stores the enabling flag in
 * private shared preferences. The broadcast receiver writes the flag from an intent extra; start
 * reads it through needToStart, together with user, model-mode and system-setting checks, before
 * launching.
 */
package com.norletor.homescreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SMARTBuild;
import android.os.SysProperties;
import android.provider.Settings;
import android.util.Log;

import com.norletor.commonframework.ModelType;
import com.norletor.commonframework.SMARTUserHandle;

public class NewChangesStarter extends BroadcastReceiver {

    public static final String NEW_CHANGES_PACKAGE = "com.norletor.newchanges";
    public static final String NEW_CHANGES_ACTIVITY = NEW_CHANGES_PACKAGE + ".MainActivity";
    public static final String SHOULD_START_NEW_CHANGES_FROM_PREFS = "start_new_changes";
    public static final String DISABLING_UPDATE_WELCOME = "disable.update.and.welcome";


    private static final String TAG = "NewChangesStarter";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Log.d(TAG, "onReceive: "+intent);

        // A missing extra counts as enabled, so a broadcast without it turns launching back on.
        boolean isEnabledNewChanges = intent.getBooleanExtra("extraNewChangesEnabled", true);

        writeToPrefs(context.getApplicationContext(), isEnabledNewChanges);
    }

    private static boolean isFattMode() {
        // True only on one model type and only when either of the two system properties is true;
        // every other model returns false.
        return SMARTBuild.MODEL == ModelType.iQH811
                && (SysProperties.getBoolean("sys.test.fattmode", false) ||
                    SysProperties.getBoolean("sys.lango.fattmode", false));
    }

    public static boolean needToStart(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // All four conditions must hold; the preference defaults to true, so launching is allowed
        // before any broadcast has arrived.
        boolean temp = prefs.getBoolean(SHOULD_START_NEW_CHANGES_FROM_PREFS, true)
                && SMARTUserHandle.isDefaultUser()
                && !isFattMode()
                && !NewChangesStarter.isDisabledForTesting(context);
        Log.d(TAG, "Should start new changes: "+temp);
        return temp;
    }

    private static boolean isDisabledForTesting(Context context) {
        // Only the value 1 disables; an absent setting reads as 0.
        return Settings.System.getInt(context.getContentResolver(),
                DISABLING_UPDATE_WELCOME, 0) == 1;
    }

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(NEW_CHANGES_PACKAGE,
                NEW_CHANGES_ACTIVITY));
        // resolveActivity gives null when no installed activity matches, which skips the launch,
        // and any exception from startActivity is logged, not thrown.
        if (needToStart(activity) && intent.resolveActivity(activity.getPackageManager()) != null) {
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "Exception while starting NewChanges activity.", e);
            }
        }
    }

    public static SharedPreferences getPrefs(Context context) {
        // The preference file and the key inside it share the same name.
        return context.getSharedPreferences(SHOULD_START_NEW_CHANGES_FROM_PREFS, Context.MODE_PRIVATE);
    }

    public static void writeToPrefs(Context context, boolean shouldStartNewChanges) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(SHOULD_START_NEW_CHANGES_FROM_PREFS, shouldStartNewChanges);
        // apply saves asynchronously, so a read right after this already sees the new value in
        // memory.
        editor.apply();
    }
}
