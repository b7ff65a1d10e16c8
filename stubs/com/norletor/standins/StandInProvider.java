/*
 * Base of the providers that stand in for the board's other programs: each answers only the calls
 * the home screen makes of it; the others find nothing and change nothing.
 */
package com.norletor.standins;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

abstract class StandInProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
