package com.norletor.commonframework.ccb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

/**
 * Helper class for retrieving the content provider entries
 * from the CCBSettings providers.
 */
public class CCBSettings {
    /**
     * The tag used for logging
     */
    private static final String TAG = "CCBSettings";

    /**
     * Name of the system setting to check to see if CCB is enabled
     */
    public static final String CCB_FEATURE_SYSTEM_SETTING = "CCB_FEATURE_SYSTEM_SETTING";

    /**
     * Check whether the CCB feature is enabled in the global system settings.
     *
     * @param context the current context.
     * @return true if the CCB feature is enabled, false if it is not.
     */
    public static boolean getCCBSystemSetting(Context context) {
        // A missing setting reads as 0, meaning disabled. Any nonzero value means enabled.
        int value =
                Settings.Global.getInt(context.getContentResolver(), CCB_FEATURE_SYSTEM_SETTING, 0);
        return value != 0;
    }

    /**
     * Set the state of the CCB flag.
     *
     * @param context   the current context.
     * @param isEnabled whether to enable or disable the feature.
     * @return true if the system setting was set successfully.
     */
    public static boolean setCCBSystemSetting(Context context, boolean isEnabled) {
        try {
            // Writing a global setting needs a system-level permission. Without it the call
            // throws, and that exception is caught below.
            return Settings.Global.putInt(context.getContentResolver(), CCB_FEATURE_SYSTEM_SETTING,
                    isEnabled ? 1 : 0);
        } catch (Exception e) {
            // Failures when writing the system setting are logged and reported as unsuccessful.
            Log.e(TAG, "setCCBSystemSetting: ", e);
            return false;
        }
    }

    /**
     * See if a package is enabled in the CCB list. Packages are enabled by default.
     *
     * @param context     the current context.
     * @param packageName the name of the package to be checked.
     * @return true if the package is enabled, false if it is not.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.parse(CCBSettingsContract.PACKAGE_URI + packageName), null, null, null,
                    null);

            // if there is an entry, retrieve the value, or default to enabled
            boolean isPackageEnabled = true;
            // A null cursor or an empty result leaves the default of enabled.
            if (cursor != null && cursor.moveToFirst()) {
                String packageEnable = cursor.getString(
                        cursor.getColumnIndex(CCBSettingsContract.COLUMN_PACKAGE_ENABLED_CODE));
                // Only a value that reads as "true", ignoring case, counts as enabled.
                isPackageEnabled = Boolean.parseBoolean(packageEnable);
            }
            return isPackageEnabled;
        } catch (Exception e) {
            // If querying the content provider fails, log it and treat the package as enabled.
            Log.e(TAG, "isPackageEnabled: ", e);
            return true;
        } finally {
            // Make sure to close any open cursor
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Set the state of a package.
     *
     * @param context     the current context.
     * @param packageName the name of the package to be enabled or disabled.
     * @param isEnabled   whether to enable or disable the package.
     * @return true if the provider settings was updated successfully.
     */
    public static boolean setPackageEnabled(Context context, String packageName, boolean isEnabled) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(CCBSettingsContract.COLUMN_PACKAGE_ENABLED_CODE, isEnabled);
            // Only existing rows are updated. If the package has no row, nothing changes and false
            // is returned.
            return context.getContentResolver()
                    .update(Uri.parse(CCBSettingsContract.PACKAGE_URI + packageName), contentValues,
                            null, null) > 0;
        } catch (Exception e) {
            // If updating the content provider fails, log it and report the update as unsuccessful.
            Log.e(TAG, "setPackageEnabled: ", e);
            return false;
        }
    }
}
