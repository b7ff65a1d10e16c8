/*
 * Gives typed static getters and setters for board settings, most of them stored in a content
 * provider where each key becomes the last path segment of a fixed base URI. Reads take the
 * "value" column of the first row the query returns. They fall back to the caller's default when
 * there is no cursor, no row, no such column, or an IllegalArgumentException. Writes send a
 * ContentValues keyed by the setting name and return true whenever update returns without that
 * exception, ignoring its row count. The old Mixpanel user id and the sensitive bugreport flag
 * live in Settings.Global instead.
 */
package com.norletor.commonframework.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public final class AdvancedSettings {
    private static final String TAG = "AdvancedSettings";
    private static final boolean DEBUG = false;

    private static final Uri BASE_URI = Uri.parse("content://smart.settings.advanced.AdvancedSettingsProvider");

    /**
     * Inclusive bounds that isValidBoardName checks against the string's char length.
     */
    public static final int MAX_BOARD_NAME_LENGTH = 32;

    public static final int MIN_BOARD_NAME_LENGTH = 1;

    /**
     * Negative sentinels that pass through getCleanupPolicy and setCleanupPolicy as plain ints;
     * this class never checks them.
     */
    public static final int CLEANUP_POLICY_DISABLED = -2;

    public static final int CLEANUP_POLICY_MANUALLY = -1;

    /**
     * Each key serves both as the URI path segment and as the ContentValues key on update, so
     * renaming one changes which stored row is read and written.
     */
    public static final String FIELD_RESET_BROWSER = "browser_reset_key";
    public static final String FIELD_RESET_OTHER_APPS = "other_app_reset_key";
    public static final String FIELD_CLEAN_UP_POLICY = "board_reset_policy_key";
    public static final String FIELD_BOARD_NAME = "Board name";
    public static final String FIELD_COUNTRY = "Country";
    public static final String FIELD_WEBSERVICE_SUBDOMAIN = "Set webservice subdomain";
    public static final String FIELD_SHORT_UPDATE_TESTING = "Short Update Testing Mode";
    public static final String FIELD_SMALL_UPDATE_DIALOG_DELAY = "Small update dialog delay";
    public static final String FIELD_SHOW_ALL_APPS = "Show all installed apps in apps library";
    public static final String FIELD_ALLOW_MANUAL_APPS_INSTALLATION = "Allow manual installation of apps";
    public static final String FIELD_MIXPANEL_TOKEN = "Mixpanel repo";
    public static final String FIELD_MIXPANEL_USER_ID = "Mixpanel Userid";
    public static final String FIELD_WHITEBOARD_LIBRARY_STATE = "Enable library";
    public static final String LOBBY_SETTING_RETENTION_POLICY = "Retention policy";
    public static final String FIELD_CHROMIUM_FULLSCREEN_VIDEO = "chromium_fullscreen_video";
    public static final String FIELD_SELECTED_UPDATE_CHANNEL = "Channel";
    public static final String FIELD_ENABLE_ALPHA_CHANNEL = "Enable alpha channel";
    public static final String FIELD_SHARE_DATA_USAGE = "kapp_share_usage_data";
    public static final String FIELD_MAGIC_PEN_ENABLED_KEY = "magic_pen_enabled";
    public static final String FIELD_SPOTLIGHT_ENABLED_KEY = "spotlight_enabled";
    public static final String FIELD_ENABLE_SHARED_WHITEBOARD = "Enable Shared Whiteboard";
    public static final String FIELD_RESTORE_LAUNCHER_IQ_PRO = "launcher_pro_restore_key";

    /**
     * Stored in Settings.Global as 1 or 0, not through the provider.
     */
    public static final String FIELD_COLLECT_SENSITIVE_BUGREPORT = "Collect sensitive bugreport";

    /**
     * Read only, from Settings.Global; this class has no setter for it.
     */
    private static final String MIXPANEL_OLD_USER_ID = "Old Mixpanel Userid";

    /**
     * readValue, readBoolValue, readIntValue and both update helpers address every provider
     * setting through this URI.
     */
    public static Uri buildFieldUri(String key) {
        return Uri.withAppendedPath(BASE_URI, key);
    }

    /**
     * Null or empty names fail; a 32-char name passes and a 33-char one fails.
     */
    public static boolean isValidBoardName(String name) {
        return name != null && name.length() >= MIN_BOARD_NAME_LENGTH && name.length() <= MAX_BOARD_NAME_LENGTH;
    }

    public static String getBoardName(Context context, String defaultValue) {
        return readValue(context, FIELD_BOARD_NAME, defaultValue);
    }

    public static boolean setBoardName(Context context, String boardName) {
        // An invalid name short-circuits to false before any provider write.
        return isValidBoardName(boardName) && updateValue(context, FIELD_BOARD_NAME, boardName);
    }

    public static String getCountry(Context context, String defaultValue) {
        String result = readValue(context, FIELD_COUNTRY, defaultValue);
        // Unlike the other getters, a stored empty string or null also yields the default, not
        // just a failed read.
        return TextUtils.isEmpty(result) ? defaultValue : result;
    }

    public static boolean setCountry(Context context, String value) {
        return updateValue(context, FIELD_COUNTRY, value);
    }

    public static boolean isShareDataUsageEnabled(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_SHARE_DATA_USAGE, defaultValue);
    }

    public static boolean setShareDataUsageEnabled(Context context, boolean value) {
        // The boolean is stored as the text "true" or "false" via String.valueOf, which is the
        // form readBoolValue compares against.
        return updateValue(context, FIELD_SHARE_DATA_USAGE, value);
    }

    public static int getCleanupPolicy(Context context, int defaultValue) {
        return readIntValue(context, FIELD_CLEAN_UP_POLICY, defaultValue);
    }

    public static boolean setCleanupPolicy(Context context, int value) {
        // Stored as an Integer in ContentValues rather than as text; readIntValue reads the column
        // as a string and parses it.
        return updateIntValue(context, FIELD_CLEAN_UP_POLICY, value);
    }

    public static boolean isResetBrowser(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_RESET_BROWSER, defaultValue);
    }

    public static boolean setResetBrowser(Context context, boolean value) {
        return updateValue(context, FIELD_RESET_BROWSER, value);
    }

    public static boolean isResetOtherApps(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_RESET_OTHER_APPS, defaultValue);
    }

    public static boolean setResetOtherApps(Context context, boolean value) {
        return updateValue(context, FIELD_RESET_OTHER_APPS, value);
    }

    public static boolean isRestoreLauncherIqPro(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_RESTORE_LAUNCHER_IQ_PRO, defaultValue);
    }

    public static boolean setRestoreLauncherIqPro(Context context, boolean value) {
        return updateValue(context, FIELD_RESTORE_LAUNCHER_IQ_PRO, value);
    }

    public static String getWebserviceSubdomain(Context context, String defaultValue) {
        return readValue(context, FIELD_WEBSERVICE_SUBDOMAIN, defaultValue);
    }

    public static boolean isShortUpdateTestingEnabled(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_SHORT_UPDATE_TESTING, defaultValue);
    }

    public static int getSmallUpdateDialogDelay(Context context, int defaultValue) {
        return readIntValue(context, FIELD_SMALL_UPDATE_DIALOG_DELAY, defaultValue);
    }

    public static int getSelectedUpdateChannel(Context context, int defaultValue) {
        return readIntValue(context, FIELD_SELECTED_UPDATE_CHANNEL, defaultValue);
    }

    public static boolean setSelectedUpdateChannel(Context context, int channel) {
        return updateIntValue(context, FIELD_SELECTED_UPDATE_CHANNEL, channel);
    }

    public static boolean isUpdateAlphaChannelEnabled(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_ENABLE_ALPHA_CHANNEL, defaultValue);
    }

    public static String getMixpanelTooken(Context context, String defaultValue) {
        return readValue(context, FIELD_MIXPANEL_TOKEN, defaultValue);
    }

    public static String getMixpanelUserId(Context context, String defaultValue) {
        return readValue(context, FIELD_MIXPANEL_USER_ID, defaultValue);
    }

    public static String getOldMixpanelUserId(Context context) {
        // Goes straight to Settings.Global rather than the provider, and returns null when the key
        // is absent.
        return Settings.Global.getString(context.getContentResolver(), MIXPANEL_OLD_USER_ID);
    }

    public static boolean isAllAppsInLibraryShown(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_SHOW_ALL_APPS, defaultValue);
    }

    public static boolean setShowAllAppsInLibrary(Context context, boolean value) {
        return updateValue(context, FIELD_SHOW_ALL_APPS, value);
    }

    public static boolean isManualAppsInstallationAllowed(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_ALLOW_MANUAL_APPS_INSTALLATION, defaultValue);
    }

    public static boolean allowManualAppsInstallation(Context context, boolean value) {
        return updateValue(context, FIELD_ALLOW_MANUAL_APPS_INSTALLATION, value);
    }

    public static boolean isWhiteboardLibraryEnabled(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_WHITEBOARD_LIBRARY_STATE, defaultValue);
    }

    public static String getRetentionPolicyDays(Context context) {
        // Returned as raw text, with an empty string when the read fails or finds nothing.
        return readValue(context, LOBBY_SETTING_RETENTION_POLICY, "");
    }

    public static boolean setWhiteboardLibraryEnabled(Context context, boolean value) {
        return updateValue(context, FIELD_WHITEBOARD_LIBRARY_STATE, value);
    }

    public static boolean getMagicPenEnabled(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_MAGIC_PEN_ENABLED_KEY, defaultValue);
    }

    public static boolean setMagicPenEnabled(Context context, boolean value) {
        return updateValue(context, FIELD_MAGIC_PEN_ENABLED_KEY, value);
    }

    public static boolean getSpotlightEnabled(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_SPOTLIGHT_ENABLED_KEY, defaultValue);
    }

    public static boolean setSpotlightEnabled(Context context, boolean value) {
        return updateValue(context, FIELD_SPOTLIGHT_ENABLED_KEY, value);
    }

    public static boolean isSharedWhiteboardEnabled(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_ENABLE_SHARED_WHITEBOARD, defaultValue);
    }

    public static boolean setSharedWhiteboardEnabled(Context context, boolean value) {
        return updateValue(context, FIELD_ENABLE_SHARED_WHITEBOARD, value);
    }

    public static boolean isCollectSensitiveBugreport(Context context, boolean defaultValue) {
        // The default is mapped to 1 or 0 before the lookup; any stored integer other than 1, such
        // as 2, reads as false.
        int value = Settings.Global.getInt(context.getContentResolver(), FIELD_COLLECT_SENSITIVE_BUGREPORT,
                defaultValue ? 1 : 0);
        return (value == 1);
    }

    public static boolean setCollectSensitiveBugreport(Context context, boolean value) {
        // Returns the success flag from Settings.Global.putInt, unlike the provider-backed
        // setters.
        return Settings.Global.putInt(context.getContentResolver(), FIELD_COLLECT_SENSITIVE_BUGREPORT, value ? 1 : 0);
    }

    private static String readValue(Context context, String key, String defaultValue) {
        // Starts from the default and overwrites it only when a first row with a value column
        // exists.
        String result = defaultValue;
        int col_ix;
        Cursor cursor = null;
        try {
            // A null projection requests all columns; the value is then found by the column name
            // "value".
            cursor = context.getContentResolver().query(buildFieldUri(key), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                col_ix = cursor.getColumnIndex("value");
                if (col_ix >= 0) {
                    // A null stored in the column replaces the default with null here.
                    result = cursor.getString(col_ix);
                }

            }
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught; other exceptions from the resolver reach
            // the caller.
            Log.e(TAG, "Failed read value key: " + key, e);
        } finally {
            // The cursor is closed on every path, including after a caught exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static boolean readBoolValue(Context context, String key, boolean defaultValue) {
        // Uses the same query and fallback as readValue, then reduces the text to a boolean.
        boolean result = defaultValue;
        int col_ix;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(buildFieldUri(key), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                col_ix = cursor.getColumnIndex("value");
                if (col_ix >= 0) {
                    String value = cursor.getString(col_ix);
                    // Only the exact lowercase text "true" counts; "TRUE", "1" or a null column
                    // read as false, not as the default.
                    result = (value != null) && value.equals("true");
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Failed read value key: " + key, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static int readIntValue(Context context, String key, int defaultValue) {
        // Uses the same query and fallback as readValue; the text is parsed as a decimal int.
        int result = defaultValue;
        int col_ix;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(buildFieldUri(key), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                col_ix = cursor.getColumnIndex("value");
                if (col_ix >= 0) {
                    String value = cursor.getString(col_ix);
                    // A stored "15" gives 15. A null or non-numeric value throws
                    // NumberFormatException, a subclass of IllegalArgumentException, so the catch
                    // below handles it and the default is returned.
                    result = Integer.parseInt(value);
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Failed read value key: " + key, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static boolean updateValue(Context context, String key, Object value) {
        try {
            ContentValues contentValues = new ContentValues();
            // String.valueOf turns true into "true" and 7 into "7", matching what the read helpers
            // parse.
            contentValues.put(key, String.valueOf(value));
            // The returned row count is ignored, so an update that matches no row still reports
            // success.
            context.getContentResolver().update(buildFieldUri(key), contentValues, null, null);
            return true;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Failed update value key: " + key, e);
        }
        return false;
    }

    /**
     * Like updateValue, but puts the int itself instead of its text form.
     */
    private static boolean updateIntValue(Context context, String key, int value) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(key, value);
            context.getContentResolver().update(buildFieldUri(key), contentValues, null, null);
            return true;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Failed update value key: " + key, e);
        }
        return false;
    }

}
