/*
 * Stand-in for the wallpaper app's provider (content://com.norletor.wallpaper.WallpaperProvider):
 * the current wallpaper as two rows (original, then blurred), which another program sets through
 * "current" and whose observers are told; "send_to_scaler" is counted. No blurring is done: the
 * blurred row names the original.
 */
package com.norletor.standins;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class WallpaperProvider extends StandInProvider {
    private String original;
    public int sentToScaler;

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"which", "uri"});
        if ("current".equals(uri.getLastPathSegment()) && original != null) {
            cursor.addRow(new Object[]{"original", original});
            cursor.addRow(new Object[]{"blurred", original});
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (String.valueOf(uri.getLastPathSegment())) {
            case "current":
                original = values.getAsString("original");
                getContext().getContentResolver().notifyChange(uri, null);
                return 1;
            case "send_to_scaler":
                sentToScaler++;
                return 1;
            default:
                return 0;
        }
    }
}
