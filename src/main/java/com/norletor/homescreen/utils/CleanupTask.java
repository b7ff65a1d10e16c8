package com.norletor.homescreen.utils;

import android.content.Intent;
import android.content.SMARTPackageManagerUtils;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norletor.homescreen.HomeScreenApp;
import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.provider.database.DbOperations;
import com.norletor.homescreen.provider.database.Section;
import com.norletor.homescreen.provider.database.SectionDao;
import com.norletor.homescreen.provider.database.Shortcut;

import java.util.List;

/**
 * Runs doCleanUp off the main thread, then announces completion on the main thread with a local
 * broadcast.
 */
public final class CleanupTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "CleanupTask";

    public CleanupTask() {
    }

    /**
     * Returns 1 when the last shortcut in Recent was removed from it, or 0 when no shortcut is in
     * Recent or there are no shortcuts.
     */
    private static int doCleanUp() {
        final AppDatabase appDatabase = AppDatabase.getAppDatabase(HomeScreenApp.getInstance());
        final SectionDao sectionDao = appDatabase.sectionDao();

        final List<Shortcut> shortcuts = appDatabase.shortcutDao().getAll();

        int unassignedCount = 0;
        for (Shortcut shortcut : shortcuts) {
            // 1) checks if shortcut belongs to Recent
            // 2) stops the app of every application shortcut, except core SMART apps
            // 3) if it belongs to Recent, removes shortcut from Recent

            final boolean isApp =
                    shortcut.shortcutType == HomeScreenContract.ShortcutType.ST_APPLICATION.getValue();

            boolean isRecentShortcut = false;
            final List<Section> sections = sectionDao.getSections(shortcut.id);
            for (final Section section : sections) {
                if (section.sectionId == DatabaseInitializer.RECENT_SECTION_ID) {
                    isRecentShortcut = true;
                    break;
                }
            }
            // Stopping the app does not depend on Recent membership; shortcuts with a null or
            // empty package are skipped.
            if (isApp && !TextUtils.isEmpty(shortcut.appPackage)) {
                String packageName = shortcut.appPackage;
                if (!SMARTPackageManagerUtils.isCoreSmartApp(packageName)) {
                    HomeScreenApp.getInstance().getAppsManager().stopApplication(packageName);
                }
            }

            if (isRecentShortcut) {
                // Recent rows are deleted: Section's foreign key refuses the section 0 that
                // unassignSection would move them to.
                unassignedCount = DbOperations.deleteFromRecent(appDatabase, shortcut.id) ? 1 : 0;
            }
        }
        return unassignedCount;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        final int unassignedCount = doCleanUp();
        return unassignedCount > 0;
    }

    @Override
    protected void onPostExecute(Boolean needUpdate) {
        Log.d(TAG, "Cleanup has been finished!");
        final HomeScreenApp app =  HomeScreenApp.getInstance();
        // Observers of the shortcuts URI are notified only when something was unassigned, but the
        // completion broadcast below is sent in every case.
        if (needUpdate) {
            app.getContentResolver().notifyChange(
                    HomeScreenContract.CONTENT_URI_SHORTCUTS, null);
        }
        Intent intent = new Intent("com.norletor.homescreen.CleanupComplete");
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }

}
