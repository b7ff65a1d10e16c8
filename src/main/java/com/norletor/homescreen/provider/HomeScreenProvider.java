package com.norletor.homescreen.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.util.Log;

import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.provider.database.DbOperations;
import com.norletor.homescreen.provider.database.ObjectHolder;
import com.norletor.homescreen.provider.database.Shortcut;
import com.norletor.homescreen.utils.PreviewManager;

public class HomeScreenProvider extends ContentProvider {
    private static final String TAG = "HomeScreenProvider";
    private static final String OLDURI_KEY = "oldUri";

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private PreviewManager mPreviewManager = null;


    /**
     * Match codes only; getSectionId maps them to database section ids.
     */
    private static final int RECENT_SESSION = 1;
    private static final int FAVOURITES_SESSION = 2;
    private static final int FILES_SESSION = 3;
    private static final int SHORTCUTS_SESSION = 4;

    static {
        sUriMatcher.addURI("com.norletor.homescreen.provider", "recent", RECENT_SESSION);
        sUriMatcher.addURI("com.norletor.homescreen.provider", "favourites", FAVOURITES_SESSION);
        sUriMatcher.addURI("com.norletor.homescreen.provider", "files", FILES_SESSION);
        sUriMatcher.addURI("com.norletor.homescreen.provider", "shortcut", SHORTCUTS_SESSION);
    }


    private AppDatabase mDb = null;

    @Override
    public boolean onCreate() {
        // create a database object and connect to the database.
        if (mDb == null) {
            mDb = AppDatabase.getAppDatabase(getContext());
        }

        mPreviewManager = PreviewManager.getPreviewFileManager(getContext().getFilesDir());

        try {
            DatabaseInitializer.InitializeDatabaseAsync database = new DatabaseInitializer.InitializeDatabaseAsync(mDb, getContext());
            // get() blocks onCreate until the initializer finishes. A failure is only logged, and
            // the provider still reports itself as created.
            database.execute().get();
        } catch (Exception e) {
            String msg = "Exception while initializing database.";
            Log.e(TAG, msg, e);
        }

        return true;
    }// onCreate

    /**
     * Returns -1 for a null, empty or unmatched uri. Callers treat a positive result as a section
     * and -2 as the shortcut table, and ignore anything else.
     */
    private long getSectionId(Uri uri) {
        // valid uris: recent, favourites, files, shortcut

        long sectionId = -1;
        if (uri != null && uri.toString().length() != 0) {
            int code = sUriMatcher.match(uri);

            switch (code) {
                case RECENT_SESSION:
                    sectionId = DatabaseInitializer.RECENT_SECTION_ID;
                    break;

                case FAVOURITES_SESSION:
                    sectionId = DatabaseInitializer.FAVORITES_SECTION_ID;
                    break;

                case FILES_SESSION:
                    sectionId = DatabaseInitializer.FILES_SECTION_ID;
                    break;

                case SHORTCUTS_SESSION:
                    sectionId = DatabaseInitializer.SHORTCUTS_TABLE_ID;
                    break;

                default:
                    Log.e(TAG, "Uri does not match any entry");
                    break;
            }
        }
        return sectionId;
    }

    @Override
    public String getType(Uri uri) {
        // get the media type of the URI
        return null;
    }


    /**
     * Queries the shortcut table or one of the sections, depending on the uri.
     *
     * @param uri           - uri used for differentiating the sections
     * @param projection    - the columns to return
     * @param selection     - SQL select statement (where clause)
     * @param selectionArgs - arguments for the select statment
     * @param sortOrder     - sort order of the entries
     * @return the cursor, or null if the uri matches no section
     */@Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        long sectionId = getSectionId(uri);
        if (sectionId == -2L) {
            return DbOperations.queryShortcut(mDb, projection, selection, selectionArgs, sortOrder);
        } else if (sectionId > 0) {
            return DbOperations.queryFromSession(mDb, sectionId, projection, selection, selectionArgs, sortOrder);
        }

        // Unmatched uris give a null cursor.
        return null;
    }

    private boolean callerCanReadUri(Uri uri) {
        // Calls from this process skip the check. Other callers need a read grant on the uri
        // themselves, so they cannot make the provider read a uri on their behalf.
        if (Binder.getCallingUid() == Process.myUid()) {
            return true;
        }
        return getContext().checkCallingUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void savePreviewImageToFile(ContentValues contentValues, long id) {
        // save the preview file for the inserted item.
        String url = (String) contentValues.get("previewUri");

        // A previewUri takes precedence, and previewImage bytes are ignored whenever it is
        // present, even if reading the uri fails.
        if (url != null) {
            // try to read the bytes from the preview image uri.
            try {
                Uri previewImageUri = Uri.parse(url);
                if (!callerCanReadUri(previewImageUri)) {
                    Log.e(TAG, "Caller has no read access to preview image uri.");
                    return;
                }
                ParcelFileDescriptor fileDescriptor = getContext().getContentResolver().openFileDescriptor(previewImageUri, "r");
                if (fileDescriptor != null) {
                    mPreviewManager.writeImageBytesForShortcut(mDb, id, fileDescriptor);
                } else {
                    Log.e(TAG, "Null file descriptior when opening preview image uri for reading.");
                }
            } catch (Exception e) {
                // Failures are only logged. The row written by insert or update stays, without a
                // preview.
                Log.e(TAG, "Cannot open preview image uri for reading.", e);
            }
        } else {
            // otherwise store the preview bytes given directly, except for Chrome recent items.
            String mimeType = (String) contentValues.get("mimeType");

            if (!"org.chromium.chrome/recent".equals(mimeType)) {
                byte[] previewImage = contentValues.getAsByteArray("previewImage");

                if (previewImage != null) {
                    mPreviewManager.writeImageBytesForShortcut(mDb, id, previewImage);
                }
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long sectionId = getSectionId(uri);

        // Only sections accept inserts; the shortcut uri and unmatched uris return null.
        if (sectionId > 0) {
            // Only the recent section passes a row cap; other sections pass 0.
            int max = 0;
            if (sectionId == DatabaseInitializer.RECENT_SECTION_ID) {

                // check if SIGNIN_URL was changed
                if (values != null) {
                    String mimeType = (String) values.get("mimeType");
                    String uriS = (String) values.get("name");
                    // Chrome recent entries for the sign-in test host are refused.
                    if (uriS != null && uriS.contains("signin-usertest.vendor-dev.example") && "org.chromium.chrome/recent".equals(mimeType)) {
                        Log.w(TAG, "SIGNIN_URL should be changed, when sigin will be ready");
                        return null;
                    }
                }

                max = AppDatabase.RECENT_MAX_ROWS;
                if (values != null) {
                    // a Chrome recent item without previewUri is added only once.
                    String mimeType = (String) values.get("mimeType");
                    if ("org.chromium.chrome/recent".equals(mimeType)) {
                        if (values.get("previewUri") == null) {
                            // Items that carry a previewUri are inserted every time.
                            if (DbOperations.isItemAlreadyAddedInSection(mDb, sectionId, values)) {
                                return null;
                            }
                        }
                    }
                }
            }

            // Out-parameter that receives the new row id from insertIntoSection.
            ObjectHolder<Long> id = new ObjectHolder<>(0L);
            Uri insertedRowUri = DbOperations.insertIntoSection(mDb, sectionId, values, max, id);
            if (insertedRowUri != null) {
                // The preview is stored only after the row exists, keyed by its new id.
                savePreviewImageToFile(values, id.getValue());
                getContext().getContentResolver().notifyChange(uri, null);
            }

            return insertedRowUri;
        }

        return null;
    }


    /**
     * Deletes rows from a section, or shortcuts whose uri contains the first selection argument.
     *
     * @param uri           - uri of the section or shortcut table
     * @param selection     - SQL select statement (where clause)
     * @param selectionArgs - arguments for the select statment
     * @return number of rows deleted from a section, otherwise 0
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        long sectionId = getSectionId(uri);
        if (sectionId > 0) {
            int recordsDeleted = (int) DbOperations.deleteFromSession(mDb, sectionId, selection, selectionArgs);
            // Observers are notified even when no rows were deleted.
            getContext().getContentResolver().notifyChange(uri, null);
            return recordsDeleted;
        } else if (sectionId == -2L) {
            final Context context = getContext();
            if (context != null && selectionArgs != null && selectionArgs.length > 0) {
                // Selection is ignored; only selectionArgs[0] is used, as a fragment of the
                // shortcut uri. This branch always returns 0, even when rows are removed.
                mDb.shortcutDao().deleteShortcutsByUriPart(selectionArgs[0]);
                context.getContentResolver().notifyChange(uri, null);
            }
        }

        return 0;
    }

    /**
     * Update the DB entry for Shortcut Entry.
     * @param uri            - the uri of the provider
     * @param contentValues contains the data to update the table with
     * @param selection      - SQL select statement (where clause)
     * @param selectionArgs  - arguments for the select statement
     * @return number of records updated
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // The uri, selection and selectionArgs are ignored; updates always target the shortcut
        // table.
        int recordsUpdated = 0;
        //update row in table

        if (contentValues == null) {
            return 0;
        }

        Shortcut shortcut = DbOperations.contentValuesToShortcut(contentValues);
        String key = shortcut.uri;

        // check if uri was updated
        String oldUri = (String) contentValues.get(OLDURI_KEY);
        if (oldUri != null) {
            // oldUri lets a caller rename a shortcut. With oldUri "a" and uri "b", the row stored
            // under "a" is rewritten with uri "b".
            key = oldUri;
        }

        if (key == null || key.length() == 0) return 0;

        Shortcut currentShortcut = mDb.shortcutDao().getWithUri(key);
        if (currentShortcut == null) return 0;

        // Reusing the existing primary key makes updateShortcuts overwrite that row.
        shortcut.id = currentShortcut.id;
        recordsUpdated = mDb.shortcutDao().updateShortcuts(shortcut);
        if (recordsUpdated > 0) {
            savePreviewImageToFile(contentValues, currentShortcut.id);
            // Always notifies the shortcuts uri, whatever uri was passed in.
            getContext().getContentResolver().notifyChange(HomeScreenContract.CONTENT_URI_SHORTCUTS, null);
        }

        return recordsUpdated;
    }
}// HomeScreenProvider
