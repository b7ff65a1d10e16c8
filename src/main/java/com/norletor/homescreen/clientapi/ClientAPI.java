/*
 * Reads and writes home screen shortcut rows through the context's ContentResolver. Each operation
 * picks a table URI: the RECENT or FAVOURITES table from the Where value, or the shortcut table
 * for updates. It then turns a ShortcutEntry into ContentValues or a selection and calls insert,
 * delete, update or query. A null context, a Where without a table, or a caught exception ends the
 * call with a default result (null, 0, -1 or false) instead of an error. FILES maps to no table,
 * so calls given it change nothing.
 */
package com.norletor.homescreen.clientapi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ClientAPI implements IHomeScreenAPI {

    static final String TAG = "ClientAPI";
    static final String OLDURI_KEY = "oldUri";

    Context mContext;

    public ClientAPI(Context context) {
        mContext = context;
    }

    /**
     * Only RECENT and FAVOURITES map to a URI. FILES gives null, and each caller then returns its
     * default without touching the resolver.
     */
    private Uri getProviderUri(Where where) {
        Uri result = null;

        switch (where) {
            case RECENT:
                result = HomeScreenContract.CONTENT_URI_RECENT;
                break;
            case FAVOURITES:
                result = HomeScreenContract.CONTENT_URI_FAVOURITES;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Copies each entry field into its column. shortcutType must be non-null because getValue is
     * called on it unconditionally, and insert runs this conversion outside its try block.
     */
    private ContentValues shortcutEntryToContentValues(ShortcutEntry entry) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(HomeScreenContract.ShortcutTable.MIME_TYPE,
                entry.mimeType);
        contentValues.put(HomeScreenContract.ShortcutTable.NAME,
                entry.name);
        contentValues.put(
                HomeScreenContract.ShortcutTable.PREVIEW_URI,
                entry.previewUri);
        contentValues.put(
                HomeScreenContract.ShortcutTable.SHORTCUT_TYPE,
                entry.shortcutType.getValue());
        contentValues.put(HomeScreenContract.ShortcutTable.URI,
                entry.uri);
        // A null appPackage falls back to the calling app's own package name, so the column is
        // always filled.
        if (entry.appPackage != null) {
            contentValues.put(
                    HomeScreenContract.ShortcutTable.APP_PACKAGE,
                    entry.appPackage);
        } else {
            contentValues.put(
                    HomeScreenContract.ShortcutTable.APP_PACKAGE,
                    mContext.getPackageName());
        }
        contentValues.put(
                HomeScreenContract.ShortcutTable.DATE_MODIFIED,
                entry.dateModified);

        contentValues.put(
                HomeScreenContract.ShortcutTable.KEY_URI,
                entry.keyUri);

        // The preview is stored as PNG bytes, and the quality value 100 has no effect on lossless
        // PNG. With no bitmap, PREVIEW_IMAGE is left out of the values entirely.
        if (entry.previewBitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            entry.previewBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            contentValues.put(HomeScreenContract.ShortcutTable.PREVIEW_IMAGE, stream.toByteArray());
        }

        return contentValues;
    }

    @Override
    public Uri insert(ShortcutEntry entry, Where where) {
        // Returns the resolver's URI for the new row, or null for a missing context, an unmapped
        // table or a failed insert.
        if (mContext == null) {
            return null;
        }

        Uri providerUri = getProviderUri(where);
        if (providerUri == null) {
            return null;
        }

        ContentValues contentValues = shortcutEntryToContentValues(entry);
        Uri result = null;

        try {
            result = mContext.getContentResolver().insert(providerUri, contentValues);
        } catch (Exception e) {
            Log.e(TAG, "exception inserting: ", e);
        }

        return result;
    }

    @Override
    public int remove(Uri uri, Where where) {
        if (mContext == null) {
            return 0;
        }

        // A null or empty uri deletes nothing and returns 0. Otherwise every row in the table
        // whose uri column equals uri.toString() is deleted.
        if (uri == null || uri.toString().length() == 0) {
            return 0;
        }

        Uri providerUri = getProviderUri(where);
        if (providerUri == null) {
            return 0;
        }

        String uriToRemove = uri.toString();
        // The ? placeholder passes the uri as an argument rather than splicing it into the SQL
        // text.
        String selection = HomeScreenContract.ShortcutTable.URI + " = ?";
        String[] uriArgs = {uriToRemove};

        int result = 0;

        try {
            result = mContext.getContentResolver().delete(providerUri, selection, uriArgs);
        } catch (Exception e) {
            Log.e(TAG, "exception removing uri: ", e);
        }

        return result;
    }

    /**
     * Sends all of the entry's values to the shortcut table with no selection, so the provider
     * decides which rows change. Returns the resolver's count, or 0 on error.
     */
    @Override
    public int update(ShortcutEntry entry) {
        if (mContext == null) {
            return 0;
        }

        int result = 0;

        try {
            Uri providerUri = HomeScreenContract.CONTENT_URI_SHORTCUTS;
            ContentValues contentValues = shortcutEntryToContentValues(entry);

            result = mContext.getContentResolver().update(providerUri, contentValues, null, null);
        } catch (Exception e) {
            Log.e(TAG, "exception updating shortcut: ", e);
        }

        return result;
    }

    @Override
    public int update(String oldUri, ContentValues contentValues) {
        if (mContext == null) {
            return 0;
        }

        int result = 0;

        try {
            Uri providerUri = HomeScreenContract.CONTENT_URI_SHORTCUTS;

            String selection = HomeScreenContract.ShortcutTable.URI + " = ?";
            String[] uriArgs = {oldUri};

            Cursor cursor = mContext.getContentResolver().query(providerUri, null, selection, uriArgs, null);
            try {
                if (cursor != null) {
                    ContentValues updateValues = new ContentValues();

                    cursor.moveToFirst();

                    String[] allShortcutTableColumns = {
                            HomeScreenContract.ShortcutTable.URI,
                            HomeScreenContract.ShortcutTable.MIME_TYPE,
                            HomeScreenContract.ShortcutTable.NAME,
                            HomeScreenContract.ShortcutTable.PREVIEW_URI,
                            HomeScreenContract.ShortcutTable.SHORTCUT_TYPE,
                            HomeScreenContract.ShortcutTable.APP_PACKAGE,
                            HomeScreenContract.ShortcutTable.DATE_MODIFIED,
                            HomeScreenContract.ShortcutTable.KEY_URI};

                    for (String key : allShortcutTableColumns) {
                        int columnIndex = cursor.getColumnIndex(key);
                        // DATE_MODIFIED is carried as a Long and SHORTCUT_TYPE as an Integer so
                        // they keep their numeric types. Every other column is handled as a
                        // String.
                        if (key.equals(HomeScreenContract.ShortcutTable.DATE_MODIFIED)) {
                            Long longValue = contentValues.getAsLong(key);
                            if (longValue != null) {
                                updateValues.put(key, longValue);
                            } else {
                                Long longValueFound = null;
                                if (columnIndex > 0)
                                    longValueFound = cursor.getLong(columnIndex);
                                updateValues.put(key, longValueFound);
                            }
                        } else if (key.equals(HomeScreenContract.ShortcutTable.SHORTCUT_TYPE)) {
                            Integer intValue = contentValues.getAsInteger(key);
                            if (intValue != null) {
                                updateValues.put(key, intValue);
                            } else {
                                Integer intValueFound = null;
                                if (columnIndex > 0)
                                    intValueFound = cursor.getInt(columnIndex);
                                updateValues.put(key, intValueFound);
                            }
                        } else {
                            // A non-String value under a text column makes this cast throw
                            // ClassCastException, which the outer catch turns into 0.
                            String stringValue = (String) contentValues.get(key);
                            if (stringValue != null) {
                                updateValues.put(key, stringValue);
                            } else {
                                String stringFound = null;
                                if (columnIndex > 0)
                                    stringFound = cursor.getString(columnIndex);
                                updateValues.put(key, stringFound);
                            }
                        }
                    }

                    // The update below passes no selection, so oldUri stored under this extra key
                    // is the only value in the request that identifies the original row.
                    updateValues.put(OLDURI_KEY, oldUri);

                    result = mContext.getContentResolver().update(providerUri, updateValues, null, null);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception e) {
            // Errors are ignored
        }

        return result;
    }

    @Override
    public boolean entryExists(Uri uri, Where where) {
        if (mContext == null) {
            return false;
        }

        Uri providerUri = getProviderUri(where);
        if (providerUri == null) {
            return false;
        }

        if (uri == null) {
            return false;
        }

        String uriToRemove = uri.toString();
        if (uriToRemove == null || uriToRemove.length() == 0) {
            return false;
        }

        boolean result = false;

        try {
            // Only one column is requested because only the row count is used.
            String[] projection = {"shortcut.id"};

            // Test whether the Uri exists in the appropriate table
            String selection = HomeScreenContract.ShortcutTable.URI + " = ?";
            String[] uriArgs = {uriToRemove};

            Cursor cursor = mContext.getContentResolver().query(providerUri, projection, selection, uriArgs, null);
            try {
                if (cursor != null) {
                    if (cursor.getCount() == 0) {
                        result = false;
                    } else {
                        result = true;
                    }
                } else {
                    result = false;
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception e) {
            result = false;
            Log.e(TAG, "exception calling entryExists: ", e);
        }

        return result;
    }

    @Override
    public int remove(ShortcutEntry entry, Where where) {
        if (mContext == null) {
            return -1;
        }

        Uri providerUri = getProviderUri(where);
        if (providerUri == null) {
            return -1;
        }

        int result = -1;

        try {
            StringBuilder selectionBuilder = new StringBuilder();
            String selectionArgs[] = shortcutEntryToSelection(entry, selectionBuilder);
            String selection = selectionBuilder.toString();

            result = mContext.getContentResolver().delete(providerUri, selection, selectionArgs);
        } catch (Exception e) {
            Log.e(TAG, "exception remove shortcut: ", e);
        }

        return result;
    }

    /**
     * Adds "column=?" joined by " and " only for non-null values, which keeps placeholders and
     * arguments in the same order. For example, type 2 and name "Docs" with the other fields null
     * give "shortcutType=? and name=?" with the args ["2","Docs"].
     */
    private static void appendSelection(StringBuilder selectionBuilder,
                                        List<String> selectionArgs, String column, String value) {
        if (value != null) {
            if (selectionBuilder.length() > 0) {
                selectionBuilder.append(" and ");
            }

            selectionBuilder.append(column);
            selectionBuilder.append("=?");
            selectionArgs.add(value);
        }

    }

    /**
     * The shortcutType condition is always present because String.valueOf of an int is never null.
     * The other fields are optional filters. The method fills the caller's builder and returns the
     * arguments in matching order.
     */
    private String[] shortcutEntryToSelection(ShortcutEntry entry, StringBuilder selectionBuilder) {
        List<String> selectionArgs = new ArrayList<String>();

        appendSelection(selectionBuilder, selectionArgs, HomeScreenContract.ShortcutTable.SHORTCUT_TYPE, String.valueOf(entry.shortcutType.getValue()));
        appendSelection(selectionBuilder, selectionArgs, HomeScreenContract.ShortcutTable.MIME_TYPE, entry.mimeType);
        appendSelection(selectionBuilder, selectionArgs, HomeScreenContract.ShortcutTable.NAME, entry.name);
        appendSelection(selectionBuilder, selectionArgs, HomeScreenContract.ShortcutTable.PREVIEW_URI, entry.previewUri);
        appendSelection(selectionBuilder, selectionArgs, HomeScreenContract.ShortcutTable.URI, entry.uri);
        appendSelection(selectionBuilder, selectionArgs, HomeScreenContract.ShortcutTable.APP_PACKAGE, entry.appPackage);
        appendSelection(selectionBuilder, selectionArgs, HomeScreenContract.ShortcutTable.KEY_URI, entry.keyUri);

        String[] selectionArgsArray;
        selectionArgsArray = new String[selectionArgs.size()];
        selectionArgsArray = selectionArgs.toArray(selectionArgsArray);

        return selectionArgsArray;
    }
}
