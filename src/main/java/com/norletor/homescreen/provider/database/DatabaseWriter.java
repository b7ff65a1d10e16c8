/*
 * Each public write wraps its work in a Runnable and hands it to post, which queues it on one
 * HandlerThread, so writes run in call order and never overlap. A write that throws is logged and
 * the next one still runs. Inside a task the database call comes first, then notifyUri tells
 * content observers, then each Listener hears of it, in most writes only when the DbOperations
 * call reports a change. start must come before any write.
 */
package com.norletor.homescreen.provider.database;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.norletor.homescreen.HomeScreenApp;
import com.norletor.homescreen.clientapi.HomeScreenContract;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Writes the home screen's database changes one at a time on its own thread, then tells the
 * listeners (on that thread) and the observers of the home-screen content URIs. Writes requested
 * before start or after stop are dropped.
 */
public class DatabaseWriter {
    private static final String TAG = "DatabaseWriter";

    /**
     * Database changes made by the writer; override the ones of interest.
     */
    public abstract static class Listener {
        public void onInsertShortcut(Shortcut shortcut) {
        }

        public void onInsertRecent(Shortcut shortcut) {
        }

        public void onDeleteRecent(Shortcut shortcut) {
        }

        public void onInsertFavorite(Shortcut shortcut) {
        }

        public void onDeleteFavorite(Shortcut shortcut) {
        }

        public void onNewWebAppCreated(Shortcut shortcut) {
        }

        public void onDataVisibilityChanged() {
        }

        public void onRemoveFiles(List<Long> ids) {
        }
    }

    private final AppDatabase mDb;
    /**
     * Listener callbacks run on the writer thread, not the main thread, so a listener that touches
     * views must move that work to the UI thread itself. CopyOnWriteArrayList lets listeners be
     * added or removed from any thread while a write is looping over them; each loop sees the list
     * as it was when the loop began.
     */
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Both are null until start and again after stop; post reads mHandler under the same lock to
     * decide whether to drop a write.
     */
    private HandlerThread mThread;
    private Handler mHandler;

    public DatabaseWriter(AppDatabase db) {
        mDb = db;
    }

    /**
     * A second call keeps the running thread; after stop, start makes a fresh thread and handler.
     */
    public synchronized void start() {
        if (mThread == null) {
            mThread = new HandlerThread(TAG);
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
    }

    public synchronized void stop() {
        if (mThread != null) {
            // quitSafely lets the writes already queued run before the looper stops; clearing
            // mHandler makes post drop anything requested afterwards.
            mThread.quitSafely();
            mThread = null;
            mHandler = null;
        }
    }

    public void addListener(Listener listener) {
        // Null and an already-added listener are ignored, so each listener is called once per
        // event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Synchronized with start and stop, so the check and the post see one consistent handler.
     * Catching each Exception keeps a failed write from ending the looper thread and the writes
     * queued behind it.
     */
    private synchronized void post(Runnable write) {
        if (mHandler == null) {
            Log.w(TAG, "Writer is not started, change dropped");
            return;
        }
        mHandler.post(() -> {
            try {
                write.run();
            } catch (Exception e) {
                Log.e(TAG, "Database write failed", e);
            }
        });
    }

    private void notifyUri(Uri uri) {
        HomeScreenApp app = HomeScreenApp.getInstance();
        // Without an application instance the database still changes, but no ContentObserver is
        // told.
        if (app != null) {
            app.getContentResolver().notifyChange(uri, null);
        }
    }

    public void insertRecent(long shortcutId) {
        post(() -> addRecent(shortcutId));
    }

    public void deleteRecent(long shortcutId) {
        post(() -> {
            // Read before deleting so that listeners still receive the shortcut. If
            // deleteFromRecent returns false, neither the URI nor the listeners hear of it.
            Shortcut shortcut = mDb.shortcutDao().getWithId(shortcutId);
            if (DbOperations.deleteFromRecent(mDb, shortcutId)) {
                notifyUri(HomeScreenContract.CONTENT_URI_RECENT);
                for (Listener listener : mListeners) {
                    listener.onDeleteRecent(shortcut);
                }
            }
        });
    }

    public void insertFavorite(long shortcutId) {
        post(() -> addFavorite(shortcutId));
    }

    private void addFavorite(long shortcutId) {
        // The shortcut is read only after insertIntoFavorite returns true; when it returns false
        // nobody is notified.
        if (DbOperations.insertIntoFavorite(mDb, shortcutId)) {
            Shortcut shortcut = mDb.shortcutDao().getWithId(shortcutId);
            notifyUri(HomeScreenContract.CONTENT_URI_FAVOURITES);
            for (Listener listener : mListeners) {
                listener.onInsertFavorite(shortcut);
            }
        }
    }

    public void deleteFavorite(long shortcutId) {
        post(() -> removeFavorite(shortcutId));
    }

    private void removeFavorite(long shortcutId) {
        // Same read-first order as deleteRecent, so onDeleteFavorite gets the row as it was before
        // removal.
        Shortcut shortcut = mDb.shortcutDao().getWithId(shortcutId);
        if (DbOperations.deleteFromFavorite(mDb, shortcutId)) {
            notifyUri(HomeScreenContract.CONTENT_URI_FAVOURITES);
            for (Listener listener : mListeners) {
                listener.onDeleteFavorite(shortcut);
            }
        }
    }

    /**
     * A favourited web link also becomes a web app in the Apps section, unless one with its URL is
     * there already.
     */
    public void saveWebApp(long shortcutId) {
        post(() -> {
            // A null result means no web app was made, and then no listener hears of it; this
            // write notifies no content URI either way.
            Shortcut webApp = DbOperations.insertFavoritedWebLinkIntoApp(mDb, shortcutId);
            if (webApp != null) {
                for (Listener listener : mListeners) {
                    listener.onNewWebAppCreated(webApp);
                }
            }
        });
    }

    public void addNativeAppWhenFavorited(String label, String packageName) {
        // Building the shortcut, finding or storing it, and adding the favourite all run inside
        // one task, so no other write can come between the lookup and the insert.
        post(() -> addFavorite(appShortcutId(DatabaseInitializer.getAppShortcut(label, packageName))));
    }

    public void addNativeAppWhenRecent(String label, String packageName) {
        post(() -> addRecent(appShortcutId(DatabaseInitializer.getAppShortcut(label, packageName))));
    }

    public void addChromeboxAppWhenFavorited(String label, String packageName) {
        post(() -> addFavorite(appShortcutId(DatabaseInitializer.getChromeboxAppShortcut(label, packageName))));
    }

    public void addChromeboxAppWhenRecent(String label, String packageName) {
        post(() -> addRecent(appShortcutId(DatabaseInitializer.getChromeboxAppShortcut(label, packageName))));
    }

    private void addRecent(long shortcutId) {
        if (DbOperations.addToRecent(mDb, shortcutId)) {
            Shortcut shortcut = mDb.shortcutDao().getWithId(shortcutId);
            notifyUri(HomeScreenContract.CONTENT_URI_RECENT);
            for (Listener listener : mListeners) {
                listener.onInsertRecent(shortcut);
            }
        }
    }

    /**
     * The id of the app's stored shortcut of the same type, stored first when there is none.
     */
    private long appShortcutId(Shortcut app) {
        // Matched on package and shortcut type, so the same package stored under another type gets
        // its own row. When nothing matches, the built shortcut is inserted and its new id is
        // used.
        Shortcut stored = mDb.shortcutDao().getWithAppType(app.appPackage, app.shortcutType);
        return stored != null ? stored.id : DbOperations.insertIntoShortcutsTable(mDb, app).id;
    }

    public void deleteKappTileFromFavorites(String packageName) {
        post(() -> {
            // Only the package's ST_APPLICATION row is considered; with none stored, the task does
            // nothing.
            Shortcut kapp = mDb.shortcutDao().getWithAppType(packageName,
                    HomeScreenContract.ShortcutType.ST_APPLICATION.getValue());
            if (kapp != null) {
                removeFavorite(kapp.id);
            }
        });
    }

    public void deleteRecentFavoriteAndShortcut(long shortcutId) {
        post(() -> {
            Shortcut shortcut = mDb.shortcutDao().getWithId(shortcutId);
            // The results of the three deletes are ignored: both URIs are notified and both
            // callbacks fire for every listener, even when the shortcut was in neither section.
            DbOperations.deleteFromRecent(mDb, shortcutId);
            DbOperations.deleteFromFavorite(mDb, shortcutId);
            DbOperations.deleteShortcut(mDb, shortcutId);
            notifyUri(HomeScreenContract.CONTENT_URI_RECENT);
            notifyUri(HomeScreenContract.CONTENT_URI_FAVOURITES);
            for (Listener listener : mListeners) {
                listener.onDeleteRecent(shortcut);
                listener.onDeleteFavorite(shortcut);
            }
        });
    }

    public void moveItemWithinSection(long sectionId, long tileId, int from, int to) {
        post(() -> {
            DbOperations.moveItemWithinSection(mDb, sectionId, tileId, from, to);
            // Any section other than Recent notifies the Favourites URI; listeners are not told of
            // moves.
            notifyUri(sectionId == DatabaseInitializer.RECENT_SECTION_ID
                    ? HomeScreenContract.CONTENT_URI_RECENT : HomeScreenContract.CONTENT_URI_FAVOURITES);
        });
    }

    public void setChromeboxShortcutsVisibile(boolean visible) {
        post(() -> {
            // The flag is inverted before the call, so visible true passes false.
            DbOperations.changeChromeboxShortcutsVisibility(mDb, !visible);
            dataVisibilityChanged();
        });
    }

    public void updateWebShortcutsVisibility(boolean disabledBySetting) {
        post(() -> {
            // Unlike the call above, the flag is passed on as given.
            DbOperations.changeWebShortcutsVisibility(mDb, disabledBySetting);
            dataVisibilityChanged();
        });
    }

    public void updateAppShortcutsVisibility(String packageName, boolean hidden) {
        post(() -> {
            DbOperations.changeAppShortcutsVisibility(mDb, packageName, hidden);
            dataVisibilityChanged();
        });
    }

    /**
     * Shared ending of the visibility writes: observers of the shortcuts URI are told first, then
     * each listener's onDataVisibilityChanged runs.
     */
    private void dataVisibilityChanged() {
        notifyUri(HomeScreenContract.CONTENT_URI_SHORTCUTS);
        for (Listener listener : mListeners) {
            listener.onDataVisibilityChanged();
        }
    }

    /**
     * Drops the shortcuts of local files that no longer exist.
     */
    public void removeInvalidShortcuts() {
        post(() -> {
            mDb.shortcutDao().removeInvalidShortcuts();
            notifyUri(HomeScreenContract.CONTENT_URI_SHORTCUTS);
        });
    }

    /**
     * Drops from Recent the apps whose packages are no longer installed.
     */
    public void removeRecentApps() {
        post(() -> {
            for (Shortcut app : mDb.shortcutDao().getNativeApps()) {
                // Apps with no package are kept. The Recent URI is notified once after the loop,
                // even when nothing was removed, and no listener callback fires.
                if (app.appPackage != null && !isInstalled(app.appPackage)) {
                    DbOperations.deleteFromRecent(mDb, app.id);
                }
            }
            notifyUri(HomeScreenContract.CONTENT_URI_RECENT);
        });
    }

    /**
     * Flags 0 ask for no extra package data; any exception, including a package that is not found,
     * counts as not installed.
     */
    private boolean isInstalled(String packageName) {
        try {
            HomeScreenApp.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Drops section entries whose shortcut no longer exists.
     */
    public void removeInvalidShortcutEntries() {
        post(() -> {
            // One shortcut lookup per section row, so the cost grows with the size of the Section
            // table.
            for (Section entry : mDb.sectionDao().getAll()) {
                if (mDb.shortcutDao().getWithId(entry.srefid) == null) {
                    mDb.sectionDao().delete(entry.id);
                }
            }
            notifyUri(HomeScreenContract.CONTENT_URI_SHORTCUTS);
        });
    }

    public void updateFavicon(long shortcutId, String faviconUri) {
        // Favicon and preview updates notify neither content observers nor listeners.
        post(() -> DbOperations.updateFavicon(mDb, shortcutId, faviconUri));
    }

    public void updateWebApp(long shortcutId, String title, String url) {
        post(() -> {
            DbOperations.updateWebAppOrShortcutNameAndUrlByUser(mDb, shortcutId, title, url);
            notifyUri(HomeScreenContract.CONTENT_URI_SHORTCUTS);
        });
    }

    public void updatePreviewImage(long shortcutId, Bitmap preview) {
        post(() -> DbOperations.savePreview(mDb, shortcutId, preview));
    }

    public void insertShortcutAndRecentTable(Shortcut shortcut) {
        post(() -> {
            // Recent passes AppDatabase.RECENT_MAX_ROWS here, while the Favourites variant below
            // passes 0 for the same argument. Listeners get the shortcut that DbOperations returns
            // rather than the one passed in.
            Shortcut stored = DbOperations.insertIntoShortcutsAndSection(mDb, shortcut,
                    DatabaseInitializer.RECENT_SECTION_ID, AppDatabase.RECENT_MAX_ROWS);
            notifyUri(HomeScreenContract.CONTENT_URI_RECENT);
            for (Listener listener : mListeners) {
                listener.onInsertShortcut(stored);
            }
        });
    }

    public void insertShortcutAndFavorite(Shortcut shortcut) {
        post(() -> {
            Shortcut stored = DbOperations.insertIntoShortcutsAndSection(mDb, shortcut,
                    DatabaseInitializer.FAVORITES_SECTION_ID, 0);
            notifyUri(HomeScreenContract.CONTENT_URI_FAVOURITES);
            for (Listener listener : mListeners) {
                listener.onInsertShortcut(stored);
                listener.onInsertFavorite(stored);
            }
        });
    }

    public void deleteByPackageAndType(String packageName) {
        post(() -> {
            mDb.shortcutDao().deleteByPackageAndType(packageName);
            notifyUri(HomeScreenContract.CONTENT_URI_SHORTCUTS);
        });
    }

    public void removeShortcutsByUriPart(String uriPart) {
        post(() -> {
            DbOperations.deleteShortcutsByUriPart(mDb, uriPart);
            notifyUri(HomeScreenContract.CONTENT_URI_SHORTCUTS);
        });
    }

    public void deleteAllFromUSBShortcuts() {
        post(() -> {
            DbOperations.deleteAllShortcutsBySection(mDb, DatabaseInitializer.USB_SECTION_ID);
            notifyUri(HomeScreenContract.CONTENT_URI_SHORTCUTS);
        });
    }

    public void removeFiles(List<Long> ids) {
        post(() -> {
            // The list is read only when the task runs, so the caller must not change it after
            // this call; listeners receive the same list object.
            mDb.shortcutDao().deleteByIds(ids);
            notifyUri(HomeScreenContract.CONTENT_URI_SHORTCUTS);
            for (Listener listener : mListeners) {
                listener.onRemoveFiles(ids);
            }
        });
    }
}
