/*
 * Bridges the home screen to a connected-devices content provider that exposes Chromebox apps and
 * two settings flags. Static helpers call provider methods to launch an app or switch input, and
 * they query settings rows whose value counts as on only when it is the string "true". The nested
 * Observer watches the two settings URIs. On any change it fetches the app list off the main
 * thread, turns each entry into a tile, overlays ids and favorite state from the local shortcut
 * database, caches icons, and hands the list to its listener on the main thread. When both flags
 * are on but no app comes back, the connect-tile map is used instead.
 */
package com.norletor.homescreen.utils.apps;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.norletor.homescreen.R;
import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.provider.database.Shortcut;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.utils.ImageUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChromeboxApps {

    private static final String TAG = "ChromeboxAppsObserver";

    /**
     * Authority used for the call() methods; settings rows live under the /Settings/ path appended
     * to it, one row per column name.
     */
    private static final String BASE_URI_CONNECTED_DEVICES_PROVIDER =
            "content://com.norletor.connecteddevicessettingsprovider.ConnectedDevicesSettingsProvider";
    private static final String URI_SETTINGS_CONNECTED_DEVICES_PROVIDER = BASE_URI_CONNECTED_DEVICES_PROVIDER + "/Settings/";
    private static final String METHOD_NAME_GET_CHROMEBOX_APP = "getChromeboxApps";
    private static final String METHOD_RUN_CHROMEBOX_APP = "runChromeboxApp";
    private static final String METHOD_SWITCH_INPUT_FOR_CONNECT = "switchInputForConnect";
    private static final String KEY_CHROMEBOX_EXEC_RESULT = "result";
    private static final String KEY_CHROMEBOX_APPS = "apps";
    private static final String KEY_CHROMEBOX_APP_NAME = "name";
    private static final String KEY_CHROMEBOX_APP_PACKAGE = "package";
    private static final String KEY_CHROMEBOX_APP_ICON = "icon";
    private static final String COLUMN_NAME_VALUE = "value";
    private static final String COLUMN_NAME_SHOW_CHROMEBOX_APPS = "chromebox_show_apps";
    private static final String COLUMN_HAS_PAIRED_CHROMEBOXES = "chromebox_paired";

    private ChromeboxApps() {
    }

    /**
     * An empty package is rejected before any provider call. Otherwise success needs a non-null
     * reply whose result flag is true, so a null reply, which callChromeboxProviderMethod also
     * returns on failure, yields false.
     */
    public static boolean launchApp(Context context, String packageName) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }
            Bundle bundle = callChromeboxProviderMethod(context, METHOD_RUN_CHROMEBOX_APP, packageName, null);
            return bundle != null && bundle.getBoolean(KEY_CHROMEBOX_EXEC_RESULT, false);
        } catch (Exception e) {
            Log.e(TAG, "ChromeboxApp " + packageName + " cannot be launched!", e);
            return true;
        }
    }

    /**
     * Asks the provider to switch input for a Chromebox connection; a missing reply or an absent
     * result flag counts as failure.
     */
    public static boolean connect(Context context) {
        try {
            Bundle bundle = callChromeboxProviderMethod(context, METHOD_SWITCH_INPUT_FOR_CONNECT, null, null);
            return bundle != null && bundle.getBoolean(KEY_CHROMEBOX_EXEC_RESULT, false);
        } catch (Exception e) {
            Log.e(TAG, "Unable to open input for Chromebox connection", e);
        }
        return false;
    }

    public static boolean isChromeboxAppsEnabled(Context context) {
        return isPropertyEnabled(context, COLUMN_NAME_SHOW_CHROMEBOX_APPS);
    }

    private static boolean hasPairedChromeboxes(Context context) {
        return isPropertyEnabled(context, COLUMN_HAS_PAIRED_CHROMEBOXES);
    }

    /**
     * True for an empty list or for exactly one tile without an app URI; two or more tiles always
     * give false.
     */
    public static boolean hasConnectButtonOrEmpty(List<TileModel> tileModels) {
        int size = tileModels.size();
        return (size == 0) || (size == 1 && TextUtils.isEmpty(tileModels.get(0).getAppUri()));
    }

    /**
     * Builds tiles from the provider's apps array, keyed by package. Entries that are not bundles,
     * or that lack a name, a package or a bitmap icon, are skipped without using a position.
     * Positions therefore run 1, 2, 3 over kept apps only: if the middle of three entries has no
     * icon, the first and third apps get positions 1 and 2. A repeated package overwrites the
     * earlier tile, and a null reply gives an empty map.
     */
    private static Map<String, TileModel> getChromeboxApps(Context context) {
        Bundle bundle = callChromeboxProviderMethod(context, METHOD_NAME_GET_CHROMEBOX_APP, null, null);

        Map<String, TileModel> tileModelsMap = new HashMap<>();
        if (bundle != null) {
            List<Parcelable> parcelables = bundle.getParcelableArrayList(KEY_CHROMEBOX_APPS);
            if (parcelables != null) {
                int tilePosition = 0;
                int tileBgColor = ContextCompat.getColor(context, R.color.default_other_apps_bg_color);
                for (Parcelable p : parcelables) {
                    if (p instanceof Bundle) {
                        Bundle bundleApp = (Bundle) p;
                        String name = bundleApp.getString(KEY_CHROMEBOX_APP_NAME);
                        String packageName = bundleApp.getString(KEY_CHROMEBOX_APP_PACKAGE);
                        Parcelable icon = bundleApp.getParcelable(KEY_CHROMEBOX_APP_ICON);
                        Bitmap bitmap = icon instanceof Bitmap ? (Bitmap) icon : null;
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(packageName) && bitmap != null) {
                            TileModel tileModel = AppsTilesHelper.getChromeboxAppTileModel(++tilePosition, DatabaseInitializer.APPS_SECTION_ID,
                                    name, packageName, bitmap);
                            // Background colour is derived from the icon, with the default
                            // other-apps colour passed as the fallback.
                            tileModel.setTileBgColor(ImageUtils.backgroundColorFromImage((Bitmap) bitmap, tileBgColor));
                            tileModel.setTileEnabled(true);
                            tileModelsMap.put(packageName, tileModel);
                        }
                    }
                }
            }
        }
        return tileModelsMap;
    }

    /**
     * Fetches only when the device reports paired Chromeboxes and the show-apps setting is on.
     * Otherwise it returns an immutable empty map, which the later steps only read. An empty app
     * list is replaced by the connect-tile map from AppsTilesHelper.
     */
    private static Map<String, TileModel> getChromeboxTiles(Context context) {
        Map<String, TileModel> tileModelsMap = Collections.emptyMap();
        if (hasPairedChromeboxes(context) && isChromeboxAppsEnabled(context)) {
            tileModelsMap = getChromeboxApps(context);
            if (tileModelsMap.isEmpty()) {
                tileModelsMap = AppsTilesHelper.getChromeboxConnectAppTileModel(context);
            }
        }
        return tileModelsMap;
    }

    /**
     * Mutates the tiles in place. Each stored Chromebox shortcut whose package matches a tile
     * gives that tile its database id and the apps section, and marks it favorited when the same
     * id is among the favorites-section Chromebox shortcuts. Tiles with no stored row keep their
     * built values, and rows with no matching tile are ignored.
     */
    private static Collection<TileModel> updatedWithDbTiles(Context context, Map<String, TileModel> tileModelsMap) {
        AppDatabase database = AppDatabase.getAppDatabase(context);
        List<Shortcut> chromboxApps = database.shortcutDao().getChromboxApps(HomeScreenContract.ShortcutType.ST_CHROMEBOX_APP.getValue());
        List<Long> ids = database.shortcutDao().getAllShortcutsIdsInSection(DatabaseInitializer.FAVORITES_SECTION_ID,
                HomeScreenContract.ShortcutType.ST_CHROMEBOX_APP.getValue());
        for (Shortcut app : chromboxApps) {
            if (!TextUtils.isEmpty(app.appPackage)) {
                TileModel model = tileModelsMap.get(app.appPackage);
                if (model != null) {
                    model.setTileId(app.id);
                    model.setColumnId(DatabaseInitializer.APPS_SECTION_ID);
                    model.setFavorited(ids.contains(app.id));
                }
            }
        }
        return tileModelsMap.values();
    }

    /**
     * Icons are cached per app URI, and only when both the URI and the bitmap are present.
     */
    private static void cacheTileIconIfExists(TileModel tileModel, Context context) {
        if (!TextUtils.isEmpty(tileModel.getAppUri()) && tileModel.getThumbnailBitmap() != null) {
            AppsTilesHelper.cacheChromeboxTileIcon(context, tileModel.getAppUri(), tileModel.getThumbnailBitmap());
        }
    }

    /**
     * Every exception is logged and turned into a null return, so callers must treat null as
     * failure or as no data.
     */
    private static Bundle callChromeboxProviderMethod(Context context, String methodName, String arg, Bundle extras) {
        Bundle result = null;
        try {
            result = context.getContentResolver().call(
                    Uri.parse(BASE_URI_CONNECTED_DEVICES_PROVIDER),
                    methodName,
                    arg,
                    extras);
        } catch (Exception e) {
            Log.e(TAG, "Not able to call method " + methodName + " on Chromebox ContentProvider", e);
        }
        return result;
    }

    /**
     * Reads the value column of the settings row named by columnName. A missing row or column, a
     * null cursor, or a query failure all give false.
     */
    private static boolean isPropertyEnabled(Context context, String columnName) {
        boolean isEnabled = false;
        Uri uri = Uri.parse(URI_SETTINGS_CONNECTED_DEVICES_PROVIDER + columnName);
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{COLUMN_NAME_VALUE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(COLUMN_NAME_VALUE);
                String enabled = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                isEnabled = "true".equals(enabled);
            }
        } catch (Exception e) {
            Log.e(TAG, "Querying Chromebox ContentProvider failed! Uri: " + uri, e);
        }
        return isEnabled;
    }

    public interface ChromeboxAppsChangeListener extends AppsObserver.AppsChangesListener {

        void onChromeboxAppsChanged(final List<TileModel> tileModels);
    }

    public static final class Observer extends AppsObserver<ChromeboxAppsChangeListener> {

        public Observer(Context context) {
            super(context);
        }

        /**
         * Registers for both settings URIs; a failure is only logged and not rethrown.
         */
        public void startTrackingAppsChanges(ChromeboxAppsChangeListener listener) {
            try {
                super.startTrackingChanges(listener, new Uri[]{
                        Uri.parse(URI_SETTINGS_CONNECTED_DEVICES_PROVIDER + COLUMN_NAME_SHOW_CHROMEBOX_APPS),
                        Uri.parse(URI_SETTINGS_CONNECTED_DEVICES_PROVIDER + COLUMN_HAS_PAIRED_CHROMEBOXES)
                });
            } catch (Exception e) {
                Log.e(TAG, "failed to startTrackingAppsChanges");
            }
        }

        @Override
        protected void onChange(Uri uri) {
            requestChromeboxAppsTiles();
        }

        /**
         * Also callable directly for an initial load. Provider calls, database reads and icon
         * caching run on the io scheduler, and the listener is reached on the main thread. Because
         * toList collects every tile, the listener still receives an empty list when no tiles
         * exist. Errors are only logged with their message.
         */
        public void requestChromeboxAppsTiles() {
            setDisposable(Observable.fromCallable(() -> context)
                    .map(context -> getChromeboxTiles(context))
                    .map(tileModelsMap -> updatedWithDbTiles(context, tileModelsMap))
                    .flatMap(tileModels -> Observable.fromIterable(tileModels))
                    .flatMapIterable(tileModel -> {
                        cacheTileIconIfExists(tileModel, context);
                        return Collections.singletonList(tileModel);
                    })
                    .toList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::notifyAppChanged,
                            error -> Log.e(TAG, "Error has occurred during getting Chromebox tiles: " + error.getMessage())));
        }

        private void notifyAppChanged(List<TileModel> models) {
            // Drops the result when no listener is set.
            if (listener != null && models != null) {
                listener.onChromeboxAppsChanged(models);
            }
        }
    }
}
