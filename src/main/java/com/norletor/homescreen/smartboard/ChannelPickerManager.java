/*
 * Switches the home button state through SMARTIOControlManager and records the last requested
 * state in a static flag, which isPickerEnabled returns without asking the device.
 */
package com.norletor.homescreen.smartboard;

import android.content.Context;
import android.util.Log;

import com.norletor.commonframework.SMARTIOControlManager;

public final class ChannelPickerManager {
    private static final String TAG = "HS:ChannelPickerManager";

    /**
     * Starts true, so the picker reports enabled until disablePicker runs; the flag is shared
     * across the whole process.
     */
    private static boolean mPickerEnabled = true;

    private ChannelPickerManager() {
    }

    private static void setPickerActive(final Context context, final boolean isActive) {
        new SMARTIOControlManager(context).setHomeButtonState(isActive);
    }

    public static void enablePicker(final Context context) {
        Log.d(TAG, "Enabling picker");
        setPickerActive(context, true);
        mPickerEnabled = true;
    }

    public static void disablePicker(final Context context) {
        Log.d(TAG, "Disabling picker");
        setPickerActive(context, false);
        mPickerEnabled = false;
    }

    public static boolean isPickerEnabled() {
        return mPickerEnabled;
    }
}
