/*
 * Watches the home screen content URIs and turns each change into a reload of the recent list, the
 * favourites list, or both. Each reload is queued on one background thread. There it reads the
 * section from the database and hands the result to the single Listener. start registers one
 * ContentObserver for three URIs and stop removes it. shutDown stops the executor, and refresh
 * requests made after that are dropped.
 */
package com.norletor.homescreen.home;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.util.Log;

import com.norletor.homescreen.accessmanager.IAccessManager;
import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.provider.database.DatabaseObserver;
import com.norletor.homescreen.provider.database.DbOperations;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.utils.PreviewManager;
import com.norletor.homescreen.utils.Utils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// For data in database that requires getting from disk, use the executor to queue a task.
public class HomeDatabaseObserver extends DatabaseObserver {

    private static final String TAG = "HomeDatabaseObserver";

    // Callbacks are invoked on the database executor thread.
    public interface Listener {
        // Notify that the favourite items have changed.
        void onFavoriteItemsChanged(final List<TileModel> items, boolean syncWithUserService);

        // Notify that the recently launched items have changed.
        // Each item has its Favourite boolean set, so can just use items directly.
        void onRecentItemsChanged(final List<TileModel> items, boolean syncWithUserService);
    }

    /**
     * A single thread runs the reloads one at a time, in the order they were queued, so two
     * reloads never overlap.
     */
    private ExecutorService mDbExecutor = Executors.newSingleThreadExecutor();

    // Allow for refreshing data when changes to the database occur.
    // Only a single listener is kept.
    private HomeDatabaseObserver.Listener mListener;

    public HomeDatabaseObserver(Context context) {
        super(context);
    }

    @Override
    public void start(ContentResolver contentResolver) {

        // One observer covers all three URIs; passing true also reports changes to their child
        // URIs, and stop needs only one unregister call.
        ContentObserver observer = getContentObserver();

        // Observe requested Uris.
        contentResolver.registerContentObserver(HomeScreenContract.CONTENT_URI_RECENT,
            true,
            observer);
        contentResolver.registerContentObserver(HomeScreenContract.CONTENT_URI_FAVOURITES,
            true,
            observer);
        contentResolver.registerContentObserver(HomeScreenContract.CONTENT_URI_SHORTCUTS,
            true,
            observer);
    }

    @Override
    public void stop(ContentResolver contentResolver) {
        contentResolver.unregisterContentObserver(getContentObserver());
    }

    @Override
    public void onChangeOfContentObserver(boolean selfChange, Uri qualifyingUri) {
        // Notify the callback that data would now contain recent or favourites items.
        if (qualifyingUri.equals(HomeScreenContract.CONTENT_URI_RECENT)) {
            refreshRecentItems(false);
        }

        else if (qualifyingUri.equals(HomeScreenContract.CONTENT_URI_FAVOURITES)) {
            refreshFavoriteItems(false);
        }

        else if (qualifyingUri.equals(HomeScreenContract.CONTENT_URI_SHORTCUTS)) {
            // A shortcut can be in both sections, so both lists are reloaded, and this is the only
            // path that asks for a sync with the user service.
            refreshRecentItems(true);
            refreshFavoriteItems(true);
        }
    }

    public void setListener(HomeDatabaseObserver.Listener listener) {
        mListener = listener;
    }

    void refreshRecentItems(final boolean syncWithUserService) {
        // Once shutDown has been called, the request is dropped without running.
        if (!mDbExecutor.isShutdown()) {
            final Runnable getItemsRunnable = () -> {
                try {
                    // The listener is read when the task runs, not when it is queued. The reload
                    // goes ahead only if the recent section id is positive; otherwise nothing is
                    // reported.
                    if ((mListener != null) && (DatabaseInitializer.RECENT_SECTION_ID > 0L)) {
                        Context context = getActivityContext();
                        AppDatabase appDatabase = getAppDatabase();
                        IAccessManager accessManager = getAccessManager();
                        PreviewManager pm = getPreviewFileManager();

                        List<TileModel> recentItems = Utils.getUiShortcutsFromSection(
                            context,
                            appDatabase,
                            accessManager,
                            DatabaseInitializer.RECENT_SECTION_ID,
                            pm
                        );

                        // The favourite flag is checked once per item against the database, which
                        // is why the listener can use these items as they are.
                        for (TileModel tileModel : recentItems) {
                            tileModel.setFavorited(DbOperations.isItemFavorited(appDatabase,
                                tileModel.getTileId()));

                            // Only APP tiles are forced to large in the recent list; other tile
                            // types keep their own size.
                            if (tileModel.getTileType() == TileModel.TileType.APP) {
                                tileModel.setForceUseLargeTile(true);
                            }
                        }
                        // The listener is called on the executor thread, not on the main thread.
                        mListener.onRecentItemsChanged(recentItems, syncWithUserService);
                    }
                }
                catch (Exception e) {
                    Log.e(TAG, "Get recent items failed unexpectedly", e);
                }
            };

            mDbExecutor.execute(getItemsRunnable);
        }
    }

    void refreshFavoriteItems(final boolean syncWithUserService) {
        if (!mDbExecutor.isShutdown()) {
            Runnable getItemsRunnable = () -> {
                try {
                    if (mListener != null) {
                        // Unlike the recent list, there is no check on the section id here;
                        // FAVORITES_SECTION_ID is used as it is.
                        List<TileModel> favoritesItems = Utils.getUiShortcutsFromSection(
                            getActivityContext(),
                            getAppDatabase(),
                            getAccessManager(),
                            DatabaseInitializer.FAVORITES_SECTION_ID,
                            getPreviewFileManager()
                        );
                        mListener.onFavoriteItemsChanged(favoritesItems, syncWithUserService);
                    }
                }
                catch (Exception e) {
                    Log.e(TAG, "Get favorite items failed unexpectedly", e);
                }
            };

            mDbExecutor.execute(getItemsRunnable);
        }
    }

    public void shutDown() {
        // Tasks already queued still run, but no new ones are accepted, and both refresh methods
        // do nothing from then on.
        mDbExecutor.shutdown();
    }
}
