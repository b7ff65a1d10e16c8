/*
 * Ensures five named sections exist, caches their row ids in public static fields, and then
 * upgrades stored data step by step according to the version held in the DataInfo row returned by
 * getDataInfo. createPredefinedSections is the entry point, and InitializeDatabaseAsync runs it on
 * a background thread; the section id fields keep their negative initial values until it has run.
 * The remaining static methods build Shortcut objects for applications, create-new buttons and web
 * apps, prefix web app urls to form shortcut uris, and relabel stored shortcuts found by package
 * or uri.
 */
package com.norletor.homescreen.provider.database;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norletor.homescreen.R;
import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.homescreen.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DatabaseInitializer {
    /**
     * Section ids start at -1 and are filled in by createPredefinedSections; addPresetApplications
     * refuses any id <= 0, so reading these before that call has finished gives an unusable value.
     */
    public static long RECENT_SECTION_ID = -1;
    public static long FAVORITES_SECTION_ID = -1;
    public static long APPS_SECTION_ID = -1;
    public static long FILES_SECTION_ID = -1;
    public static long SHORTCUTS_TABLE_ID = -2;
    public static long USB_SECTION_ID = -1;

    /**
     * Runs createPredefinedSections on AsyncTask's background thread, holding the database and
     * context until it runs.
     */
    public static class InitializeDatabaseAsync extends AsyncTask<Void, Void, Void> {
        private final AppDatabase mDatabase;
        private final Context mContext;

        public InitializeDatabaseAsync(final AppDatabase db, Context context) {
            mDatabase = db;
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            createPredefinedSections(mDatabase, mContext);
            return null;
        }
    }

    /**
     * Builds an application shortcut identified only by package name: no uri, preview or mime
     * type, and dateModified 0.
     */
    public static Shortcut getAppShortcut(String name, String packageName) {
        Shortcut shortcut = new Shortcut();
        shortcut.dateModified = 0;
        shortcut.uri = null;
        shortcut.shortcutType = HomeScreenContract.ShortcutType.ST_APPLICATION.getValue();
        shortcut.previewUri = null;
        shortcut.mimeType = null;
        shortcut.userRef = null;
        shortcut.appPackage = packageName;
        shortcut.name = name;
        return shortcut;
    }

    public static Shortcut getChromeboxAppShortcut(String name, String packageName) {
        Shortcut shortcut = new Shortcut();
        shortcut.dateModified = 0;
        // The uri is the package behind a fixed prefix, e.g. package a.b gives chromebox:a.b.
        shortcut.uri = "chromebox:" + packageName;
        shortcut.shortcutType = HomeScreenContract.ShortcutType.ST_CHROMEBOX_APP.getValue();
        shortcut.previewUri = null;
        shortcut.mimeType = null;
        shortcut.userRef = null;
        shortcut.appPackage = packageName;;
        shortcut.name = name;
        return shortcut;
    }

    /**
     * Builds a create-new button whose uri is a fixed key such as WHITEBOARD_NEW;
     * changeAddNewAppLanguage finds the row again by that same key, so the key strings must stay
     * in step. appPackage is left at its default.
     */
    private static Shortcut createAppNewShortcut(String uri, String buttonName) {
        Shortcut shortcut = new Shortcut();
        shortcut.dateModified = 0;
        shortcut.uri = uri;
        shortcut.shortcutType = HomeScreenContract.ShortcutType.ST_CREATE_NEW.getValue();
        shortcut.previewUri = null;
        shortcut.mimeType = null;
        shortcut.userRef = null;
        shortcut.name = buttonName;
        return  shortcut;
    }

    static Shortcut createWebSearchAppShortcut(String link, String caption) {
        Shortcut shortcut = new Shortcut();
        // The uri is the link behind the AppLib: prefix while viewActionUri keeps the raw link,
        // e.g. link X gives uri AppLib:X and viewActionUri X.
        shortcut.dateModified = System.currentTimeMillis();
        shortcut.uri = DatabaseInitializer.buildWebAppUri(link);
        shortcut.shortcutType = HomeScreenContract.ShortcutType.ST_WEB_APPLICATION.getValue();
        shortcut.previewUri = null;
        shortcut.mimeType = null;
        shortcut.userRef = null;
        shortcut.name = caption;
        shortcut.viewActionUri = link;
        shortcut.appPackage = "com.norletor.homescreen";
        return shortcut;
    }

    static Shortcut createWebAppRootShortcut(final String link, final String caption) {
        Shortcut shortcut = new Shortcut();
        // Unlike createWebSearchAppShortcut, both uri and viewActionUri are built from
        // Utils.getBaseUrl(link) rather than from the full link.
        String baseUrl = Utils.getBaseUrl(link);
        shortcut.shortcutType = HomeScreenContract.ShortcutType.ST_WEB_APPLICATION.getValue();
        shortcut.dateModified = System.currentTimeMillis();
        shortcut.uri = DatabaseInitializer.buildWebAppUri(baseUrl);
        shortcut.previewUri = null;
        shortcut.mimeType = null;
        shortcut.userRef = null;
        shortcut.name = caption;
        shortcut.viewActionUri = baseUrl;
        shortcut.appPackage = "com.norletor.homescreen";
        return shortcut;
    }


    public static Shortcut createCSWebAppShortcut(final String webAppUri, final String title, final String contentServiceId, final String preview) {
        Shortcut shortcut = new Shortcut();
        shortcut.shortcutType = HomeScreenContract.ShortcutType.ST_WEB_APPLICATION.getValue();
        shortcut.dateModified = System.currentTimeMillis();
        // Uses the CSApp: prefix instead of AppLib: and carries the content service id; previewUri
        // is first cleared and then set to preview, so the preview argument is what is kept.
        shortcut.uri = buildContentServiceWebAppUri(webAppUri);
        shortcut.previewUri = null;
        shortcut.mimeType = null;
        shortcut.userRef = null;
        shortcut.name = title;
        shortcut.viewActionUri = webAppUri;
        shortcut.appPackage = null;
        shortcut.contentServiceId = contentServiceId;
        shortcut.previewUri = preview;
        return shortcut;
    }

    static List<Shortcut> getAddNewApps(Context context) {
        List<Shortcut> shortcuts = new ArrayList<>();
        // Labels come from string resources, so they follow the context's current locale.
        shortcuts.add(createAppNewShortcut("WHITEBOARD_NEW", context.getString(R.string.label_wb_app_name)));
        shortcuts.add(createAppNewShortcut("SHOUT_IT_OUT_NEW", context.getString(R.string.label_sio_app_name)));

        return shortcuts;
    }

    /**
     * Prefixes that buildWebAppUri and buildContentServiceWebAppUri put in front of a url to form
     * a shortcut uri.
     */
    private static final String webAppPrefix = "AppLib:";
    private static final String contentServiceAppPrefix = "CSApp:";
    private static final String TAG = "DatabaseInitializer";

    private static void changePresetApplicationLanguage(AppDatabase db, final String appPackage, final String label) {
        // Only a shortcut of application type with this package is relabelled; if none exists the
        // call does nothing.
        Shortcut shortcut = db.shortcutDao().getWithAppType(appPackage, HomeScreenContract.ShortcutType.ST_APPLICATION.getValue());
        if (shortcut != null) {
            shortcut.name = label;
            db.shortcutDao().updateShortcuts(shortcut);
        }
    }

    public static void changeAddNewAppsLanguage(AppDatabase db, final String newWhiteboardLabel, final String newShoutItOurLabel,
                                          final String newReadyMadeLabel, final String newSharedWhiteboardLabel) {
        // Each create-new button is found by its fixed uri key; keys with no stored shortcut are
        // skipped without error.
        changeAddNewAppLanguage(db, newWhiteboardLabel, "WHITEBOARD_NEW");
        changeAddNewAppLanguage(db, newShoutItOurLabel, "SHOUT_IT_OUT_NEW");
        changeAddNewAppLanguage(db, newReadyMadeLabel, "READY_MADE_ACTIVITIES");
        changeAddNewAppLanguage(db, newSharedWhiteboardLabel, "WHITEBOARD_SHARED");
    }

    private static void changeAddNewAppLanguage(AppDatabase db, final String newName, final String uri) {
        Shortcut shortcut = db.shortcutDao().getWithUri(uri);
        if (shortcut != null) {
            shortcut.name = newName;
            db.shortcutDao().updateShortcuts(shortcut);
        }
    }

    public static String buildWebAppUri(String baseUrl) {
        return webAppPrefix + baseUrl;
    }

    public static String buildContentServiceWebAppUri(String baseUrl) {
        return contentServiceAppPrefix + baseUrl;
    }

    public static void addPresetApplications(AppDatabase db, Context context, long sectionId, List<Shortcut> applications) {
        // A null context, or a sectionId still at its -1 initial value, means no applications are
        // added; the latter case is logged.
        if (context == null)
            return;

        if (sectionId <= 0) {
            Log.e(TAG, "Section id was not initialized.");
            return;
        }
        try {
            for (Shortcut application : applications) {
                DbOperations.insertIntoShortcutsAndSection(db, application, sectionId, 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception while create predefined apps: " + e.getMessage());
        }
    }

    /**
     * Default Favourites content: the new-whiteboard button and an application shortcut named
     * Browser.
     */
    private static List<Shortcut> getDefaultFavoriteApps(Context context) {
        List<Shortcut> applications = new ArrayList<>();
        applications.add(createAppNewShortcut("WHITEBOARD_NEW", context.getString(R.string.label_wb_app_name)));
        applications.add(getAppShortcut("Browser", "org.chromium.chrome"));
        return applications;
    }

    /**
     * synchronized on the class, so two concurrent callers cannot both find a section missing and
     * insert it twice.
     */
    public synchronized static void createPredefinedSections(AppDatabase db, Context context) {
        final AppDatabase database = db;

        // Each section is looked up by name and created only when absent, so repeated calls reuse
        // the same rows and just refresh the cached id.
        Sections recentSection = db.sectionsDao().getSessionWithName("Recent");
        if (recentSection == null) {
            Sections newRecentSection = new Sections();
            newRecentSection.name = "Recent";
            RECENT_SECTION_ID = db.sectionsDao().insert(newRecentSection);
        } else {
            RECENT_SECTION_ID = recentSection.id;
        }

        final Context context1 = context;
        Sections favoritesSection = db.sectionsDao().getSessionWithName("Favourites");
        if (favoritesSection == null) {
            // The Favourites section and its default applications are added in one transaction,
            // and only when the section is new, so defaults removed later are not added back on a
            // later call.
            db.runInTransaction(() -> {
                Sections newFavoritesSection = new Sections();
                newFavoritesSection.name = "Favourites";
                FAVORITES_SECTION_ID = database.sectionsDao().insert(newFavoritesSection);

                addPresetApplications(database, context1, FAVORITES_SECTION_ID, getDefaultFavoriteApps(context1));
            });
        } else {
            FAVORITES_SECTION_ID = favoritesSection.id;
        }

        Sections appsSection = db.sectionsDao().getSessionWithName("Apps");
        if (appsSection == null) {
            db.runInTransaction(() -> {
                Sections newAppsSection = new Sections();
                newAppsSection.name = "Apps";
                APPS_SECTION_ID = database.sectionsDao().insert(newAppsSection);
            });
        } else {
            APPS_SECTION_ID = appsSection.id;
        }

        Sections filesSection = db.sectionsDao().getSessionWithName("Files");
        if (filesSection == null) {
            Sections newFilesSection = new Sections();
            newFilesSection.name = "Files";
            FILES_SECTION_ID = db.sectionsDao().insert(newFilesSection);
        } else {
            FILES_SECTION_ID = filesSection.id;
        }

        Sections usbSection = db.sectionsDao().getSessionWithName("USB");
        if (usbSection == null) {
            Sections newUsbSection = new Sections();
            newUsbSection.name = "USB";
            USB_SECTION_ID = db.sectionsDao().insert(newUsbSection);
        } else {
            USB_SECTION_ID = usbSection.id;
        }

        // A missing DataInfo row is taken to mean a fresh database, which starts at version 8 so
        // that the steps for versions 0 to 7 are skipped.
        DataInfo dataInfo = db.dataInfoDao().getDataInfo();
        if (dataInfo == null) {
            // here should come only fresh database
            dataInfo = new DataInfo();
            dataInfo.version = 8;
            db.dataInfoDao().insert(dataInfo);
        }

        // The steps below form a chain: each checks the current version and, on success, sets
        // dataInfo.version to the next one, so the following check fires too. E.g. a database at
        // version 3 runs 3 to 4, 4 to 5 and so on through 8 to 9 in one call; version 9 or higher
        // matches no step.
        if(dataInfo.version == 0) {
            // update the localized label of kapp
            Utils.updateApplicationLanguage(context);
            dataInfo.version = 1;
            db.dataInfoDao().updateDataInfo(dataInfo);
        }

        if(dataInfo.version == 1) {
            // dataInfo is reassigned above, so a lambda cannot capture it; a new DataInfo carrying
            // only the id is captured instead, its version is set inside the transaction, and the
            // local dataInfo advances only after runInTransaction returns.
            DataInfo dataInfoTemp = new DataInfo();
            dataInfoTemp.id = dataInfo.id;
            final DataInfo updatedDataInfo = dataInfoTemp;
            db.runInTransaction(() -> {
                Log.d(TAG, "Re-adding preset apps.");
                // Uses the id cached in APPS_SECTION_ID earlier in this call; if this throws, the
                // transaction rolls back and the stored version stays 1.
                db.sectionDao().deleteSection(APPS_SECTION_ID);
                updatedDataInfo.version = 2;
                db.dataInfoDao().updateDataInfo(updatedDataInfo);
            });
            dataInfo.version = updatedDataInfo.version;
        }

        if(dataInfo.version == 2) {
            DataInfo updatedDataInfo = new DataInfo();
            updatedDataInfo.id = dataInfo.id;

            db.runInTransaction(() -> {
                Log.d(TAG, "porting preset apps to version 3.");

                // Relabels the kapp application from a string resource in the current locale.
                final String labelWhiteboard = context.getString(R.string.label_whiteboard_app_name_kapp);
                changePresetApplicationLanguage(db, "com.norletor.enw.kapp", labelWhiteboard);

                updatedDataInfo.version = 3;
                db.dataInfoDao().updateDataInfo(updatedDataInfo);
            });
            dataInfo.version = updatedDataInfo.version;
        }

        if(dataInfo.version == 3) {
            DataInfo updatedDataInfo = new DataInfo();
            updatedDataInfo.id = dataInfo.id;

            db.runInTransaction(() -> {
                Log.d(TAG, "porting preset apps to version 4.");

                // Removes all web app shortcuts in the same transaction as the version bump to 4.
                DbOperations.deleteAllWebApps(db);
                updatedDataInfo.version = 4;
                db.dataInfoDao().updateDataInfo(updatedDataInfo);
            });
            dataInfo.version = updatedDataInfo.version;
        }

        if (dataInfo.version == 4) {
            DataInfo updatedDataInfo = new DataInfo();
            updatedDataInfo.id = dataInfo.id;

            db.runInTransaction(() -> {
                Log.d(TAG, "porting incorrect shortcut path value.");

                // Rebuilds stored shortcut paths through DbOperations before marking version 5.
                DbOperations.regenerateShortcutPaths(db);
                updatedDataInfo.version = 5;
                db.dataInfoDao().updateDataInfo(updatedDataInfo);
            });
            dataInfo.version = updatedDataInfo.version;
        }

        if (dataInfo.version == 5) {
            // version 6
            DataInfo updatedDataInfo = new DataInfo();
            updatedDataInfo.id = dataInfo.id;

            db.runInTransaction(() -> {
                // no migration steps, only the version is raised
                updatedDataInfo.version = 6;
                db.dataInfoDao().updateDataInfo(updatedDataInfo);
            });
            dataInfo.version = updatedDataInfo.version;
        }
        // version 7
        if (dataInfo.version == 6) {
            DataInfo updatedDataInfo = new DataInfo();
            updatedDataInfo.id = dataInfo.id;

            db.runInTransaction(() -> {
                // no migration steps, only the version is raised
                updatedDataInfo.version = 7;
                db.dataInfoDao().updateDataInfo(updatedDataInfo);
            });
            dataInfo.version = updatedDataInfo.version;
        }

        // version 8
        if (dataInfo.version == 7) {
            DataInfo updatedDataInfo = new DataInfo();
            updatedDataInfo.id = dataInfo.id;

            db.runInTransaction(() -> {
                Log.d(TAG, "porting preset apps to version 8.");

                // Relabels the com.norletor.notebookplayer application from
                // label_new_notebook_app_name.
                final String labelWhiteboard = context.getString(R.string.label_new_notebook_app_name);
                changePresetApplicationLanguage(db, "com.norletor.notebookplayer", labelWhiteboard);

                updatedDataInfo.version = 8;
                db.dataInfoDao().updateDataInfo(updatedDataInfo);
            });
            dataInfo.version = updatedDataInfo.version;
        }
        if (dataInfo.version == 8) {
            // version 9
            final String deleteOneShortcutSql =
                 "DELETE FROM Shortcut WHERE appPackage = 'com.norletor.notebookplayer' AND shortcutType = 2";
            // The id is copied to a local so the lambda can capture it; the raw SQL deletes every
            // Shortcut row for that package with shortcutType 2, and version 9 is written in the
            // same transaction.
            final long dataInfoId = dataInfo.id;

            db.runInTransaction(() -> {
                // Executed directly on the writable database from the open helper rather than
                // through a DAO, but still inside the runInTransaction block.
                db.getOpenHelper().getWritableDatabase().execSQL(deleteOneShortcutSql);
                DataInfo updatedDataInfo = new DataInfo();
                updatedDataInfo.id = dataInfoId;
                updatedDataInfo.version = 9;
                db.dataInfoDao().updateDataInfo(updatedDataInfo);
            });
        }
    }
}
