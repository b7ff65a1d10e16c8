/*
 * Defines the Room database for five entity tables with their DAO accessors, hands out one shared
 * instance built on first use, and carries the hand-written schema and data migrations from
 * version 20 up to DB_VERSION. getAppDatabase registers every Migration constant so Room can step
 * an older file forward one version at a time, and any start version without a path falls back to
 * a destructive rebuild. The private static helpers run only inside migrate callbacks on the raw
 * SupportSQLiteDatabase. Duplicate-section merging and reordering feed the 21→22 step, and the
 * section and shortcut id lookups feed unfavouriteKapp. The file-path rewrite serves two steps,
 * and the ContentValues builders serve the 30→31 inserts. Several steps catch and log their own
 * failures so that the version still advances.
 */
package com.norletor.homescreen.provider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.homescreen.HomeScreenApp;
import com.norletor.homescreen.smartboard.KappIQBoardUtils;
import com.norletor.homescreen.utils.Constants;
import com.norletor.homescreen.utils.HandleTextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The version attribute reads DB_VERSION, so raising it needs a matching Migration added to the
 * builder; otherwise the destructive fallback discards the stored data on upgrade.
 */
@Database(entities = {Shortcut.class, Preview.class, DataInfo.class, Section.class,
        Sections.class}, version = AppDatabase.DB_VERSION, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public static final String TAG = "AppDatabase";
    // Must equal the end version of the last registered migration (35→36 here); Room upgrades a
    // stored file from its version up to this number.
    public static final int DB_VERSION = 36;

    // Values of the name column in the sections table; the migrations look up sections rows by
    // these strings.
    public static final String APPS = "Apps";
    public static final String RECENT = "Recent";
    public static final String FAVOURITES = "Favourites";
    public static final String FILES = "Files";
    public static final String USB = "USB";

    // File name under which Room creates and opens this database.
    private static final String BD_NAME = "homescreen-database";

    public static int RECENT_MAX_ROWS = 8;

    // Single shared instance, created on the first call of getAppDatabase and returned to every
    // later caller.
    private static AppDatabase INSTANCE;

    public abstract ShortcutDao shortcutDao();
    public abstract PreviewDao previewDao();
    public abstract SectionsDao sectionsDao();

    public abstract DataInfoDao dataInfoDao();

    public abstract SectionDao sectionDao();

    // Builds the database lazily under the class lock, so concurrent first calls create only one
    // instance. The application context is used so the singleton does not keep a shorter-lived
    // context alive.
    public static synchronized AppDatabase getAppDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                // Room chains the registered steps from the stored version, so a file at version
                // 30 runs 30_31 through 35_36 in order. A file older than 20, or any start version
                // with no path, is deleted and recreated empty because of
                // fallbackToDestructiveMigration.
                INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                        AppDatabase.class, BD_NAME)
                        .fallbackToDestructiveMigration()
                        .addMigrations(MIGRATION_20_21)
                        .addMigrations(MIGRATION_21_22)
                        .addMigrations(MIGRATION_22_23)
                        .addMigrations(MIGRATION_23_24)
                        .addMigrations(MIGRATION_24_25)
                        .addMigrations(MIGRATION_25_26)
                        .addMigrations(MIGRATION_26_27)
                        .addMigrations(MIGRATION_27_28)
                        .addMigrations(MIGRATION_28_29)
                        .addMigrations(MIGRATION_29_30)
                        .addMigrations(MIGRATION_30_31)
                        .addMigrations(MIGRATION_31_32)
                        .addMigrations(MIGRATION_32_33)
                        .addMigrations(MIGRATION_33_34)
                        .addMigrations(MIGRATION_34_35)
                        .addMigrations(MIGRATION_35_36)
                        .build();
            }
        }
        return INSTANCE;
    }

    // Merges all sections rows that share sectionName into the first row the cursor returns, and
    // reports whether the section needs reordering. Returns true when more than one row matched or
    // when the lookup threw, and false for zero or one row. Example: ids 3, 7 and 9 named Recent;
    // section rows with sectionId 7 and then 9 are repointed to 3, and sections rows 7 and 9 are
    // deleted.
    private static boolean checkDuplicateSections(SupportSQLiteDatabase db, String sectionName) {
        Cursor cursor = null;
        boolean ret = false;

        try {
            // With no ORDER BY, which duplicate counts as first depends on the order in which
            // SQLite returns the rows.
            String selectSql = "select id from sections where name = \"" + sectionName + "\"";
            cursor = db.query(selectSql);
            if (cursor != null && cursor.getCount() > 1) {
                Log.d(TAG, "Duplicate section found for section " + sectionName);

                String firstId = "-1";
                boolean lookForFirst = true;
                while (cursor.moveToNext()) {
                    int index = cursor.getColumnIndex("id");
                    // A missing id column ends the loop, yet the method still returns true.
                    if (index == -1) {
                        Log.e(TAG, "Cannot get id of first duplicate section id.");
                        break;
                    } else {
                        if (lookForFirst) {
                            lookForFirst = false;
                            firstId = cursor.getString(index);
                        } else {
                            try {
                                String duplicateId = cursor.getString(index);
                                // Child rows in section are moved before their parent row is
                                // deleted, so no entry is left pointing at a removed sections id.
                                // A failure here is logged and the loop goes on to the next
                                // duplicate.
                                String updateSql = "update section set sectionId = " + firstId + " where sectionId = " + duplicateId;
                                db.execSQL(updateSql);
                                String deleteSql = "delete from sections where id = " + duplicateId;
                                db.execSQL(deleteSql);
                            } catch (Exception e) {
                                Log.e(TAG, "Cannot delete duplicate row in Sections", e);
                            }
                        }
                    }
                }

                ret = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot get ids from Sections.", e);
            // A failed lookup is treated like a found duplicate, so the caller still runs
            // reorderSection.
            ret = true;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        return ret;
    }

    // Renumbers the orderid of every section row that belongs to the named sections row, keeping
    // the current orderid sequence and using multiples of DbOperations.ORDER_ID_GAP. Returns
    // quietly if the section is missing or its id is unreadable. Any exception is logged rather
    // than thrown, so the calling migration continues.
    private static void reorderSection(SupportSQLiteDatabase db, String sectionName) {
        try {
            Cursor sectionCursor = null;
            Cursor cursor = null;
            String id = "";

            try {
                String selectSql = "select id from sections where name = \"" + sectionName + "\"";
                sectionCursor = db.query(selectSql);
                // Only the first matching sections row is used; checkDuplicateSections runs before
                // this and normally leaves just one.
                if (sectionCursor != null && sectionCursor.getCount() > 0) {
                    if (sectionCursor.moveToFirst()) {
                        int idIndex = sectionCursor.getColumnIndex("id");
                        if (idIndex == -1) {
                            Log.e(TAG, "Cannot get id of section " + sectionName);
                            return;
                        } else {
                            id = sectionCursor.getString(idIndex);
                            if (id == null || id.length() == 0) {
                                Log.e(TAG, "id column name is null or 0 length for section: " + sectionName);
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                } else {
                    Log.e(TAG, "Sections does not exist for name: " + sectionName);
                    return;
                }
            } finally {
                if (sectionCursor != null) {
                    sectionCursor.close();
                }
            }

            try {
                String selectSql = "select id from section where sectionId = " + id + " order by orderid";
                cursor = db.query(selectSql);
                // With zero or one entry there is nothing to renumber. Example: three entries with
                // orderid 5, 5 and 9 become GAP, 2*GAP and 3*GAP in cursor order, with the two 5s
                // kept in whatever order SQLite returns them.
                if (cursor != null && cursor.getCount() > 1) {
                    Log.d(TAG, "Reordering orderid for section: " + sectionName);

                    int orderId = 0;
                    while (cursor.moveToNext()) {
                        String sectionId = cursor.getString(cursor.getColumnIndex("id"));
                        // orderId is incremented before use, so the first entry gets one gap
                        // rather than zero.
                        orderId++;
                        String updateSql = "update section set orderid = " + DbOperations.ORDER_ID_GAP * orderId + " where id = " + sectionId;
                        db.execSQL(updateSql);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception while reordering order id.", e);
        }
    }

    // Returns the id of the first sections row named sectionName as a string. It returns an empty
    // string when no row exists, the id column is missing, or the id is null or empty, and callers
    // test for that empty string.
    private static String getSectionId(SupportSQLiteDatabase db, final String sectionName) {
        Cursor cursor = null;
        try {
            String selectSql = "select id from sections where name = \"" + sectionName + "\"";
            cursor = db.query(selectSql);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("id");
                    if (index == -1) {
                        Log.e(TAG, "Cannot get id of section " + sectionName);
                        return "";
                    } else {
                        String id = cursor.getString(index);
                        if (id == null || id.length() == 0) {
                            Log.e(TAG, "id column name is null or 0 length for section: " + sectionName);
                            return "";
                        }
                        return id;
                    }
                }
            } else {
                Log.e(TAG, "Sections does not exist for name: " + sectionName);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    // Returns the id of the first shortcut row with the fixed package string and shortcutType '2'
    // as a string, or an empty string when no such row is found.
    private static String getKappShortcutId(SupportSQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String selectSql = "SELECT id FROM shortcut WHERE appPackage = 'com.norletor.enw.kapp' AND shortcutType = '2'";
            cursor = db.query(selectSql);
            if (cursor != null && cursor.getCount() > 0) {
                if (!cursor.moveToFirst()) {
                    Log.e(TAG, "Cannot moveToFirst(), Kapp app package shortcut does not exists.");
                    return "";
                }
                int index = cursor.getColumnIndex("id");
                if (index == -1) {
                    Log.e(TAG, "Cannot get id.");
                    return "";
                }
                String id = cursor.getString(index);
                if (id.isEmpty()) {
                    Log.e(TAG, "Cannot get kapp app shortcut id column.");
                    return "";
                }
                return id;
            } else {
                Log.e(TAG, "Kapp app package shortcut does not exists.");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    // Removes the Favourites section entries that reference the shortcut found by
    // getKappShortcutId. It does nothing when either lookup returns an empty string; both ids are
    // spliced into the DELETE as bare numbers.
    private static void unfavouriteKapp(SupportSQLiteDatabase db) {
        String sectionId = getSectionId(db, FAVOURITES);
        if (sectionId.isEmpty()) {
            return;
        }

        String kappShortcutId = getKappShortcutId(db);
        if (kappShortcutId.isEmpty()) {
            return;
        }

        String sql = "DELETE FROM section WHERE sectionId = " + sectionId + " AND srefid = " + kappShortcutId;
        db.execSQL(sql);
    }

    // Moves stored references from boardDir to sharedDir, and only for the default user; for any
    // other user the rows stay as they are while the version still advances. nbpContentUri is the
    // content-uri authority that precedes the file path in stored uris. The three updates share
    // one try, so an exception in one skips the ones after it.
    private static void filesMigration(SupportSQLiteDatabase db, String nbpContentUri) {
        if (SMARTUserHandle.isDefaultUser()) {
            try {
                String boardDir = "/storage/emulated/0/SMART/board";
                String sharedDir = "/storage/emulated/0/Android/obb/SMART/shared";

                // Replace files that reference old location with new location
                String oldUri = nbpContentUri + boardDir;
                String newUri = nbpContentUri + sharedDir;
                // replace() rewrites every occurrence of oldUri in the value, and the LIKE filter
                // limits the update to uris that start with it. Example: nbpContentUri + boardDir
                // + "/a" becomes nbpContentUri + sharedDir + "/a".
                String sql = "UPDATE Shortcut SET uri = replace(uri, '" + oldUri + "', '" + newUri + "') " +
                        "WHERE uri LIKE '" + oldUri + "%'";
                db.execSQL(sql);

                // Replace old paths
                sql = "UPDATE Shortcut SET path = replace(path, '" + boardDir + "', '" + sharedDir + "') " +
                        "WHERE path LIKE '" + boardDir + "%'";
                db.execSQL(sql);

                // Replace plain file URIs of file shortcuts
                sql = "UPDATE Shortcut SET uri = replace(uri, '" + boardDir + "', '" + sharedDir + "') " +
                        "WHERE uri LIKE '" + boardDir + "%' AND shortcutType == 4";
                // This third update touches only rows of shortcutType 4 whose uri starts directly
                // with boardDir, with no authority in front of it.
                db.execSQL(sql);
            } catch (Exception e) {
                Log.e(TAG, "Cannot update old paths of files to new shared place", e);
            }
        }
    }

    // The default of 0 lets existing shortcut rows meet the NOT NULL constraint.
    public static final Migration MIGRATION_20_21 = new Migration(20, 21) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE shortcut ADD COLUMN disabledBySetting INTEGER NOT NULL DEFAULT 0");
        }
    };

    // Merges duplicate sections before the unique index on sections(name) is created, because any
    // name that is still duplicated would make the index creation throw and the upgrade fail.
    // Recent and Favourites are also renumbered when duplicates were merged; the other three names
    // are only merged.
    public static final Migration MIGRATION_21_22 = new Migration(21, 22) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            try {
                final boolean invalidRecent = checkDuplicateSections(db, RECENT);
                if (invalidRecent) {
                    reorderSection(db, RECENT);
                }

                final boolean invalidFavs = checkDuplicateSections(db, FAVOURITES);
                if (invalidFavs) {
                    reorderSection(db, FAVOURITES);
                }

                checkDuplicateSections(db, APPS);
                checkDuplicateSections(db, FILES);
                checkDuplicateSections(db, USB);
            } catch (Exception e) {
                Log.d(TAG, "Exception while checking for duplicate sections.", e);
            }

            // Runs outside the try above, so a failure here is not swallowed and aborts the
            // upgrade.
            db.execSQL("CREATE UNIQUE INDEX index_Sections_name ON sections (name)");
        }
    };

    // Drops DataInfo, ignoring the error if it does not exist, and recreates it with one row whose
    // version is 0. The id is an INTEGER PRIMARY KEY, so SQLite assigns it, which gives 1 in the
    // fresh table.
    public static final Migration MIGRATION_22_23 = new Migration(22, 23) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            try { db.execSQL("drop table DataInfo"); } catch (Exception e) { /* Not interested */ }
            db.execSQL("create table DataInfo(id integer not null primary key, version integer not null)");
            db.execSQL("insert into DataInfo (version) values (0)");
        }
    };

    // Replaces the uri index with a unique index on remoteResourceId and another on the uri and
    // remoteResourceId pair. SQLite treats NULLs as distinct in unique indexes, so rows without a
    // remoteResourceId do not clash.
    public static final Migration MIGRATION_23_24 = new Migration(23, 24) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            db.execSQL("DROP INDEX index_Shortcut_uri");
            db.execSQL("CREATE UNIQUE INDEX 'index_Shortcut_remoteResourceId' ON 'Shortcut' ('remoteResourceId')");
            db.execSQL("CREATE UNIQUE INDEX 'index_Shortcut_uri_remoteResourceId' ON 'Shortcut' ('uri', 'remoteResourceId')");
        }
    };

    public static final Migration MIGRATION_24_25 = new Migration(24, 25) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            // Both indexes are dropped before the column is added. The new unique key is uri plus
            // contentServiceId. Existing rows start with an empty contentServiceId, or with their
            // remoteResourceId, so rows that shared a uri stay apart.
            db.execSQL("DROP INDEX index_Shortcut_uri_remoteResourceId");
            db.execSQL("DROP INDEX index_Shortcut_remoteResourceId");
            db.execSQL("ALTER TABLE shortcut ADD COLUMN contentServiceId TEXT NOT NULL DEFAULT \"\"");
            db.execSQL("UPDATE shortcut SET contentServiceId = remoteResourceId WHERE remoteResourceId IS NOT NULL");
            // Creation throws if two rows still share uri and contentServiceId, for example two
            // rows with the same uri and a null remoteResourceId, which both keep an empty
            // contentServiceId.
            db.execSQL("CREATE UNIQUE INDEX 'index_Shortcut_uri_contentServiceId' ON 'Shortcut' ('uri', 'contentServiceId')");
        }
    };

    // Existing rows get nameEditedByUser 0 from the column default.
    public static final Migration MIGRATION_25_26 = new Migration(25, 26) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE shortcut ADD COLUMN nameEditedByUser INTEGER NOT NULL DEFAULT 0");
            // Remove shortcuts pointing into the Player's app data
            db.execSQL("DELETE FROM shortcut WHERE LOWER(uri) LIKE '%data/%com.norletor.notebookplayer%'");
        }
    };

    // Adds path and fills it for each row from the mime type. Columns are read by position, which
    // relies on the table's column order at this version: 0 id, 1 name, 2 uri, 4 mimeType and 14
    // the path column just appended. Rows with other mime types have their current path, the empty
    // default, written back unchanged.
    public static final Migration MIGRATION_26_27 = new Migration(26, 27) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE shortcut ADD COLUMN path TEXT DEFAULT \"\"");
            Cursor cursor = null;
            try {
                cursor = db.query("SELECT * FROM shortcut");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        long shortcutId = cursor.getInt(0);
                        String name = cursor.getString(1);
                        String uri = cursor.getString(2);
                        String mimeType = cursor.getString(4);
                        String path = cursor.getString(14);

                        if (mimeType != null && mimeType.contains("application/x-norletor-notebook")) {
                            path = Constants.getSMARTSharedFilesDir() + name;
                        } else if (mimeType != null && mimeType.contains("vnd.smart.kapp.lobby.whiteboard/kapp-keyframe")) {
                            // Example: a uri ending in /abc.ext yields getSMARTSharedFilesDir() +
                            // DOT + "abc.ext".
                            path = Constants.getSMARTSharedFilesDir() + Constants.DOT + Uri.parse(uri).getLastPathSegment();
                        }

                        Log.d(TAG, "new path is: " + path);
                        ContentValues cv = new ContentValues();
                        cv.put(cursor.getColumnName(14), path);

                        // Each row is updated by its own id. An exception anywhere stops the loop
                        // and is logged, and the remaining rows keep the empty default path.
                        db.update("shortcut", SQLiteDatabase.CONFLICT_REPLACE, cv, "id=?", new String[]{String.valueOf(shortcutId)});
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error during migration recent's and favorites!", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    };

    // Sets name to a fixed string on the shortcutType '2' rows of the named package.
    public static final Migration MIGRATION_27_28 = new Migration(27, 28) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            db.execSQL("UPDATE shortcut SET name = 'Player' WHERE "
                    + "appPackage = 'com.norletor.notebookplayer' " + " AND shortcutType = '2'");
        }
    };

    // Adds a nullable faviconPath to Preview; existing rows get NULL.
    public static final Migration MIGRATION_28_29 = new Migration(28, 29) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE Preview ADD COLUMN faviconPath TEXT");
        }
    };

    // Renames the shortcutType '0' rows of the fixed package by passing each current name to
    // HandleTextUtils.extractWhiteboardDateTimeValue, and an empty result leaves the row
    // untouched. Failures are logged and stop the loop without failing the upgrade.
    public static final Migration MIGRATION_29_30 = new Migration(29, 30) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            Cursor cursor = null;
            try {
                cursor = db.query("SELECT * FROM shortcut WHERE appPackage = 'com.norletor.enw.kapp' AND shortcutType = '0'");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        long shortcutId = cursor.getInt(0);
                        String name = cursor.getString(1);
                        String newName = HandleTextUtils.extractWhiteboardDateTimeValue(name);
                        if (!newName.isEmpty()) {
                            ContentValues cv = new ContentValues();
                            cv.put(cursor.getColumnName(1), newName);

                            db.update("shortcut", SQLiteDatabase.CONFLICT_REPLACE, cv, "id=?", new String[]{String.valueOf(shortcutId)});
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error during migration whiteboard renaming!", e);
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error during migration whiteboard renaming!", e);
                }
            }
        }
    };

    // Renames the shortcutType '2' row of the fixed package and renumbers the section entries
    // found by haveToFavoriteShortcuts from 0. It then inserts the apps from
    // DatabaseInitializer.getAddNewApps with section entries that continue the same order counter.
    // Example: two renumbered entries take orderId 0 and 1, so the first new app's section row
    // gets 2.
    public static final Migration MIGRATION_30_31 = new Migration(30, 31) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            db.execSQL("UPDATE shortcut SET name = 'kapp Whiteboard' WHERE "
                    + "appPackage = 'com.norletor.enw.kapp' " + " AND shortcutType = '2'");

            // Renumber the section entries of the Chrome and Player app shortcuts
            long order = 0;
            for (Long id : haveToFavoriteShortcuts(db)) {
                ContentValues values = new ContentValues();
                values.put("orderId", order);

                // The counter advances only when a row was actually updated, so the numbering has
                // no gaps.
                if (db.update("Section", SQLiteDatabase.CONFLICT_REPLACE, values, "id=?", new String[]{id.toString()}) > 0) {
                    ++order;
                }
            }

            // The list of shortcuts to add comes from application code through
            // HomeScreenApp.getInstance(), not from the database.
            final List<Shortcut> addNewApps = DatabaseInitializer.getAddNewApps(HomeScreenApp.getInstance());
            Cursor cursor = null;
            try {
                for(Shortcut shortcut : addNewApps){
                    cursor = db.query("SELECT id FROM Shortcut ORDER BY id " +
                        "DESC " +
                        "LIMIT 1");

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                          // Each new shortcut gets the current highest id plus one; with an empty
                          // table it keeps the id the list gave it.
                          shortcut.id = cursor.getLong(0)+1;
                        }
                        cursor.close();
                    }
                    cursor = db.query("SELECT id FROM Section ORDER BY id " +
                        "DESC " +
                        "LIMIT 1");
                    // With an empty Section table the new entry's id stays 0.
                    long newSectionId = 0;
                    if (cursor != null && cursor.moveToFirst()) {
                        newSectionId = cursor.getLong(0)+1;
                        cursor.close();
                    }
                    // insert returns the new row id, or -1 on failure; a failed shortcut insert
                    // skips its section entry and leaves the order counter unchanged.
                    long addedShortcutId = db.insert("Shortcut", SQLiteDatabase.CONFLICT_REPLACE, shortcutToContentValues(shortcut));
                    if(addedShortcutId > 0) {
                        long sectionId = db.insert("Section", SQLiteDatabase.CONFLICT_REPLACE,
                            shortcutToFavoritesContentValues(newSectionId, addedShortcutId, order));

                        if(sectionId > 0) {
                            ++order;
                        }
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "Error during migration new files favorites update!", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    };

    // Returns the ids of Section rows whose shortcut has shortcutType 2 and one of two fixed app
    // packages, in the order SQLite returns them. If the query fails it logs the error and returns
    // an empty or partly filled list.
    static private ArrayList<Long> haveToFavoriteShortcuts(@NonNull SupportSQLiteDatabase db) {
        ArrayList<Long> idList = new ArrayList<>();
        try {
            Cursor cursor = db.query("SELECT Section.id AS id FROM Section" +
                " INNER JOIN Shortcut" +
                " ON Shortcut.id == Section.srefid" +
                " WHERE Shortcut.shortcutType = 2" +
                " AND " + "(" +
                "Shortcut.appPackage = 'org.chromium.chrome'" +
                " OR " +
                "Shortcut.appPackage = 'com.norletor.notebookplayer'" +
                ")");
            if (cursor != null) {
                try {
                    int idIndex = cursor.getColumnIndex("id");
                    while (cursor.moveToNext()) {
                        idList.add(cursor.getLong(idIndex));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error during querying Section table!", e);
        }

        return idList;
    }

    // Maps each Shortcut field to its column, including id, so the 30→31 insert keeps the id
    // chosen there.
    private static ContentValues shortcutToContentValues(Shortcut shortcut) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("id", shortcut.id);
        contentValues.put("name", shortcut.name);
        contentValues.put("uri", shortcut.uri);
        contentValues.put("previewUri", shortcut.previewUri);
        contentValues.put("mimeType", shortcut.mimeType);
        contentValues.put("dateModified", shortcut.dateModified);
        contentValues.put("userRef", shortcut.userRef);

        contentValues.put("shortcutType", shortcut.shortcutType);
        contentValues.put("appPackage", shortcut.appPackage);
        contentValues.put("viewActionUri", shortcut.viewActionUri);
        contentValues.put("remoteResourceId", shortcut.remoteResourceId);
        contentValues.put("disabledBySetting ", shortcut.disabledBySetting);
        contentValues.put("contentServiceId ", shortcut.contentServiceId);
        contentValues.put("nameEditedByUser ", shortcut.nameEditedByUser);
        contentValues.put("path", shortcut.path);

        return contentValues;
    }

    // Builds a Section row that links shortcutId at position orderId, with childSectionId 0 and a
    // fixed sectionId of 2.
    private static ContentValues shortcutToFavoritesContentValues(long sectionId, long shortcutId, long orderId) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("id", sectionId);
        contentValues.put("srefid", shortcutId);
        contentValues.put("childSectionId", 0);
        contentValues.put("orderid", orderId);
        contentValues.put("sectionId", 2);

        return contentValues;
    }

    // Clears appPackage on shortcutType '4' rows, then removes the Favourites entry for the
    // shortcut found by getKappShortcutId.
    public static Migration MIGRATION_31_32 = new Migration(31, 32) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            String sql = "UPDATE shortcut SET appPackage = '' WHERE shortcutType = '4'";

            db.execSQL(sql);
            unfavouriteKapp(db);
        }
    };

    // Runs filesMigration with the authority that stored uris carry before the 33→34 rename.
    public static Migration MIGRATION_32_33 = new Migration(32, 33) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            filesMigration(db, "content://vnd.smart.notebookplayer");
        }
    };

    // Rewrites the authority prefix of every uri that starts with oldUri. The trailing slash in
    // both strings keeps uris whose authority only begins with the old one, such as the new one,
    // from matching. Example: oldUri + "x" becomes newUri + "x".
    public static Migration MIGRATION_33_34 = new Migration(33, 34) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            try {
                String oldUri = "content://vnd.smart.notebookplayer/";
                String newUri = "content://vnd.smart.notebookplayer.local/";
                String sql = "UPDATE Shortcut SET uri" +
                        " = replace(uri, '" + oldUri + "', '" + newUri + "')" +
                        "WHERE uri" + " LIKE '" + oldUri + "%'";
                db.execSQL(sql);
            } catch (Exception e) {
                Log.e(TAG, "Cannot update old uris of shortcut to new uris", e);
            }
        }
    };

    // Repeats the file move with the authority produced by 33→34, so rows already renamed to that
    // authority are covered; on other platforms nothing changes.
    public static Migration MIGRATION_34_35 = new Migration(34, 35) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            // Only platform 8.1.1 runs the files migration here.
            if (KappIQBoardUtils.isPlatform811()) {
                filesMigration(db, "content://vnd.smart.notebookplayer.local");
            }
        }
    };

    // Deletes the shortcutType 2 rows of the named package; this statement does not touch the
    // section rows that referenced them.
    public static Migration MIGRATION_35_36 = new Migration(35, 36) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            db.execSQL("DELETE FROM Shortcut WHERE appPackage = 'com.norletor.notebookplayer' AND shortcutType = 2");
        }
    };
}
