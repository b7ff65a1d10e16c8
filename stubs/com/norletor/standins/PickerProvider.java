/*
 * Stand-in for the board settings' channel picker provider
 * (content://com.android.settings.provider.SMARTPickerProvider): one row per channel path with its
 * "enabled" flag, all enabled as on a board with its core apps; an update sets a channel's flag
 * and tells the path's observers.
 */
package com.norletor.standins;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class PickerProvider extends StandInProvider {
    private final Map<String, String> enabled = new HashMap<>();

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"enabled"});
        String value = enabled.get(uri.getLastPathSegment());
        cursor.addRow(new Object[]{value != null ? value : "true"});
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        enabled.put(uri.getLastPathSegment(), values.getAsString("enabled"));
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }
}
