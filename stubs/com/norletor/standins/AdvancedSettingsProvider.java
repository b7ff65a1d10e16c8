/*
 * Stand-in for the board settings' advanced settings provider
 * (content://smart.settings.advanced.AdvancedSettingsProvider/<key>): one "value" row for a key
 * that has been set, none otherwise; an update stores the value given under the key.
 */
package com.norletor.standins;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class AdvancedSettingsProvider extends StandInProvider {
    private final Map<String, String> values = new HashMap<>();

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        String value = values.get(uri.getLastPathSegment());
        if (value != null) {
            cursor.addRow(new Object[]{value});
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues update, String selection, String[] selectionArgs) {
        String key = uri.getLastPathSegment();
        if (!update.containsKey(key)) {
            return 0;
        }
        values.put(key, update.getAsString(key));
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }
}
