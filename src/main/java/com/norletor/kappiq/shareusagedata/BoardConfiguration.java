/*
 * Reads and resets a hashed build identifier kept by a settings content provider, reached through
 * a fixed content URI. getHashedBuildNumber expects the first row to hold the key in column 0 and
 * the value in column 1, and returns Unknown otherwise; the cursor is closed in every case.
 */
package com.norletor.kappiq.shareusagedata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class BoardConfiguration {
    private static final String TAG = BoardConfiguration.class.getSimpleName();
    private static final String AUTHORITY = "com.android.providers.smartsettings";
    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
    private static final String SUPPORT_ID = "supprot_id";
    private static final Uri SUPPORT_ID_URI = Uri.withAppendedPath(BASE_URI, SUPPORT_ID);

    public static String getHashedBuildNumber(Context context) {
        String hashedBuildNumber = "Unknown";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SUPPORT_ID_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only a row whose first column equals the key is accepted; a null cursor, an
                // empty cursor or a different key all leave Unknown.
                if (SUPPORT_ID.equals(cursor.getString(0))) {
                    hashedBuildNumber = cursor.getString(1);
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Couldn't query uri: " + SUPPORT_ID_URI);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hashedBuildNumber;
    }

    public static boolean resetHashedBuildNumber(Context context) {
        try {
            ContentValues values = new ContentValues();
            // Sends an update with empty ContentValues; true means only that no
            // IllegalArgumentException was thrown, since the returned row count is not read.
            context.getContentResolver().update(SUPPORT_ID_URI, values, null, null);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Couldn't update uri: " + SUPPORT_ID_URI);
            return false;
        }
        return true;
    }
}
