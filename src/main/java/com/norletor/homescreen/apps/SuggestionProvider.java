/*
 * Serves search suggestions as a read-only content provider. A query URI whose last path segment
 * holds the typed text is matched, and the text is lower-cased. It is then passed to
 * BingSuggestions.doBingSuggestion along with the accept-language value from BingConstants. Each
 * returned string becomes one row of a MatrixCursor. Empty input and failed requests yield a null
 * cursor rather than an error.
 */
package com.norletor.homescreen.apps;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.norletor.homescreen.web.BingConstants;
import com.norletor.homescreen.web.BingSuggestions;

import java.io.IOException;
import java.util.List;

/**
 * Provides search suggestions for the typed query, fetched from the Bing
 * suggestions service. Only querying is supported.
 */
public class SuggestionProvider extends ContentProvider {
    public static String AUTHORITY = "com.norletor.homescreen.websearch.suggestions";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/bing");
    private static final int SEARCH_SUGGEST = 1;
    /**
     * Built once when the class loads; buildUriMatcher reads AUTHORITY, which is declared and
     * initialised earlier, so the authority is already set when the patterns are added.
     */
    private static final UriMatcher sURIMatcher = buildUriMatcher();

    String TAG = "SuggestionProvider";

    /**
     * Builds up a UriMatcher for search suggestion queries.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        // to get suggestions...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        // The wildcard form accepts the typed text as one extra segment, e.g.
        // .../search_suggest_query/weather; both forms map to SEARCH_SUGGEST.
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Unmatched URIs are logged and reported as having no MIME type instead of throwing,
        // unlike query.
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            default:
                Log.e(TAG, "unknown uri" + uri.toString());
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Use the UriMatcher to see what kind of query we have; the last path segment is the typed text
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                String lastSegment = uri.getLastPathSegment();
                // An absent or empty segment returns no cursor, so no network request is made.
                if ((lastSegment == null) || (lastSegment.length() == 0)) {
                    return null;
                }
                return getSuggestions(lastSegment);
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    private Cursor getSuggestions(String query) {
        // Lower-casing uses the default locale, so the request always carries the lower-case form
        // of the typed text.
        query = query.toLowerCase();
        if (query == null || query.length() == 0) {
            return null;
        }

        String[] columns = new String[] {
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA
        };

        // Columns follow the search suggestion contract: a numeric _id, the text shown to the
        // user, and the intent data handed back when a row is chosen.
        final MatrixCursor cursor = new MatrixCursor(columns);
        String acceptange = BingConstants.getAcceptange(getContext());
        List<String> suggestions;
        try {
            suggestions = BingSuggestions.doBingSuggestion(query, acceptange);
        } catch (IOException e) {
            // Network failures are logged and turned into a null cursor, so the caller simply sees
            // no suggestions.
            Log.e(TAG, "exception thrown while getting suggestions.", e);
            return null;
        }

        if (suggestions == null) {
            return null;
        }

        // Row ids start at 1 and rise per suggestion; for ["rain", "radar"] the rows are (1, rain,
        // rain) and (2, radar, radar). The suggestion text doubles as intent data, so choosing a
        // row passes the text itself.
        int i= 1;
        for(String suggestion: suggestions) {
            cursor.addRow(new Object[]{new Integer(i++), suggestion, suggestion});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider only answers queries; every write attempt fails immediately.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
