/*
 * Stand-in for the system updater's beta-feature provider
 * (content://com.norletor.kappsystemupdater.beta/features/<name>): one row per asked feature with
 * whether it is enabled; none is unless the host turns it on.
 */
package com.norletor.standins;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public class BetaFeatureProvider extends StandInProvider {
    private final Set<String> enabled = new HashSet<>();

    public synchronized void setEnabled(String feature, boolean on) {
        if (on) {
            enabled.add(feature);
        } else {
            enabled.remove(feature);
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"feature", "enabled"});
        String feature = uri.getLastPathSegment();
        cursor.addRow(new Object[]{feature, String.valueOf(enabled.contains(feature))});
        return cursor;
    }
}
