/*
 * Builds explicit intents that open a fixed settings activity in another package, each with a
 * settings action plus an extra category.
 */
package com.norletor.homescreen.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

public class SettingsLaunchIntent {

    private static final String SETTINGS_CATEGORY = "com.norletor.category.SETTINGS";

    public static Intent wifi() {
        return generateIntent(Settings.ACTION_WIFI_SETTINGS);
    }

    public static Intent dateAndTime() {
        return generateIntent(Settings.ACTION_DATE_SETTINGS);
    }

    private static Intent generateIntent(final String action) {
        final Intent intent = new Intent(action);
        intent.addCategory(SETTINGS_CATEGORY);
        // Naming the component makes the intent explicit, so starting it throws
        // ActivityNotFoundException if that activity is not installed.
        intent.setComponent(new ComponentName("com.norletor.commonsettings", "com.norletor.commonsettings.MainActivity"));
        return intent;
    }
}
