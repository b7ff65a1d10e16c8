package com.norletor.homescreen.clientapi;

import android.net.Uri;

// Defines the contract between the Home Screen Provider and its clients.
public class HomeScreenContract {
    // The "Content authority" is a name for the entire content provider.
    public static final String AUTHORITY = "com.norletor.homescreen.provider";

    /**
     * Each table name is also the last path segment of its CONTENT_URI constant below.
     */
    public static final String RECENT_TABLE = "recent";
    public static final String FAVOURITES_TABLE = "favourites";
    public static final String FILES_TABLE = "files";
    public static final String SHORTCUTS_TABLE = "shortcut";

    // The content URIs of the provider's tables
    public static final Uri CONTENT_URI_RECENT = Uri.parse("content://" + AUTHORITY + "/" + RECENT_TABLE);
    public static final Uri CONTENT_URI_FAVOURITES = Uri.parse("content://" + AUTHORITY + "/" + FAVOURITES_TABLE);
    public static final Uri CONTENT_URI_FILES = Uri.parse("content://" + AUTHORITY + "/" + FILES_TABLE);
    public static final Uri CONTENT_URI_SHORTCUTS = Uri.parse("content://" + AUTHORITY + "/" + SHORTCUTS_TABLE);

    /**
     * Column names used as ContentValues keys and in selection strings. Renaming one breaks
     * inserts and lookups against existing rows.
     */
    public class ShortcutTable {
        /** MIME Type */
        public static final String MIME_TYPE = "mimeType";

        /** Name */
        public static final String NAME = "name";

        /** Image URI */
        public static final String PREVIEW_URI = "previewUri";

        /** Image */
        public static final String PREVIEW_IMAGE = "previewImage";

        /** Type */
        public static final String SHORTCUT_TYPE = "shortcutType";

        /** URI */
        public static final String URI = "uri";

        /** Application Package */
        public static final String APP_PACKAGE = "appPackage";

        /** Date modified */
        public static final String DATE_MODIFIED = "dateModified";

        /** Key URI */
        public static final String KEY_URI = "keyUri";
    }

    /**
     * These codes are what gets stored in the SHORTCUT_TYPE column and matched on removal.
     * Renumbering them breaks existing rows.
     */
    public enum ShortcutType {
        ST_SHORTCUT(0),
        ST_INPUT(1),
        ST_APPLICATION(2),
        ST_WEB_APPLICATION(3),
        ST_FOLDER(4),
        ST_CREATE_NEW(5),
        ST_CHROMEBOX_APP(6);

        private int sc;

        ShortcutType(int i) {
            sc = i;
        }

        public int getValue() {
            return sc;
        }
    }

}
