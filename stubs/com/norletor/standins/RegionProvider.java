/*
 * Stand-in for the region app's provider (content://com.norletor.smartregion.data.RegionProvider):
 * the board's cloud region and environment (the default region, production), and each cloud
 * service's base URL by name ("url/<name>"), as the host sets it.
 */
package com.norletor.standins;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class RegionProvider extends StandInProvider {
    private final Map<String, String> urls = new HashMap<>();
    private final String region = "default";
    private final String subdomain = "prod";

    public synchronized void setUrl(String service, String url) {
        urls.put(service, url);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        switch (kind) {
            case "url":
                return row("URL", urls.get(uri.getLastPathSegment()));
            case "region":
                return row("REGION_CODE", region);
            case "subdomain":
                return row("SUBDOMAIN_CODE", subdomain);
            default:
                return null;
        }
    }

    private static Cursor row(String column, String value) {
        MatrixCursor cursor = new MatrixCursor(new String[]{column});
        cursor.addRow(new Object[]{value});
        return cursor;
    }
}
