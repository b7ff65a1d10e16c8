/*
 * Wraps package and activity manager queries the home screen needs: launching apps, loading icons,
 * checking installs, testing which activity is on top, and fetching task thumbnails. The nested
 * Observer watches the shortcuts content URI and one advanced-settings field, and any change makes
 * the apps manager request all board apps again. That list returns through onAllAppsRequested and
 * runs through an RxJava pipeline on the io scheduler that filters, builds tiles, merges web apps
 * from the database, sorts and reorders them, then delivers the result on the main thread.
 * Tracking starts with startTrackingAppsChanges and ends with stopTrackingChanges, which also
 * detaches from the apps manager.
 */
package com.norletor.homescreen.utils.apps;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ISMARTThumbnailService;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.norletor.commonframework.app.State;
import com.norletor.commonframework.app.model.AppInfo;
import com.norletor.commonframework.provider.AdvancedSettings;
import com.norletor.homescreen.HomeScreenApp;
import com.norletor.homescreen.R;
import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.provider.database.Shortcut;
import com.norletor.homescreen.smartboard.KappIQBoardUtils;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.utils.ImageUtils;
import com.norletor.homescreen.utils.Reflection;
import com.norletor.homescreen.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class NativeApps {

    private static final String TAG = "NativeAppsManager";

    private NativeApps() {
    }

    /**
     * Callbacks for Observer: onAppsChanged receives the whole ordered tile list on the main
     * thread, while onAppStateChanged reports a single package's state as the apps manager or
     * cancelInstalling changes it.
     */
    public interface NativeAppsChangesListener extends AppsObserver.AppsChangesListener {
        void onAppsChanged(List<TileModel> allValues);
        void onAppStateChanged(String packageName, State appState);
    }

    /**
     * Enable install of external apps - we can get them via Aptoide
     */
    public static void allowManualAppsInstallationIfDisabled(Context context) {
        // The setting is read with a default of false and written only when it is off, so repeated
        // calls make no extra writes.
        if (!AdvancedSettings.isManualAppsInstallationAllowed(context, false)) {
            AdvancedSettings.allowManualAppsInstallation(context, true);
            Log.d(TAG, "Turning on 'Allow manual apps installation setting to allow using Aptoide");
        }
    }

    public static boolean launchApp(Context context, String appPackage) {
        try {
            PackageManager pm = context.getPackageManager();
            // getLaunchIntentForPackage returns null for a package with no launcher activity;
            // putExtra or startActivity then throws, and the catch turns that into false.
            Intent intent = pm.getLaunchIntentForPackage(appPackage);

            // Only this one package is started with the extra that selects its welcome-screen
            // mode.
            if (appPackage.equals("com.norletor.newchanges")) {
                intent.putExtra("welcomeScreensMode", "oobeMode");
            }

            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "App with package " + appPackage + " cannot be launched!", e);
            return false;
        }
    }

    public static Drawable getIcon(Context context, String appPackage) {
        try {
            PackageManager pm = context.getPackageManager();
            // An unknown package raises NameNotFoundException, which falls through to the null
            // return.
            return pm.getApplicationIcon(appPackage);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // Flags 0 asks for the bare package info; the result is true only when the lookup
            // succeeds without throwing.
            installed = pm.getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            // nothing to do here
        }
        return installed;
    }

    /**
     * Pop-ups are allowed only when neither of the two named full-screen activities is on top.
     */
    public static boolean canDisplayPopUpWindows(Context context) {
        return !isCurtainActivityInForeground(context)
                && !isInputMonitorActivityInForeground(context);
    }

    private static boolean isInputMonitorActivityInForeground(Context context) {
        return isActivityInForeground(context, "com.norletor.videoinput.MonitorViewActivity");
    }

    private static boolean isCurtainActivityInForeground(Context context) {
        return isActivityInForeground(context, "com.norletor.smartcurtain.CurtainActivity");
    }

    private static boolean isActivityInForeground(Context context, String activityName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // Only the single most recent task is fetched, so this checks the top activity of the
            // front task and nothing behind it.
            final List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
            if (taskList != null && !taskList.isEmpty()) {
                final ComponentName componentInfo = taskList.get(0).topActivity;
                // The class name is compared ignoring case, so a difference only in letter case
                // still counts as a match.
                return activityName.equalsIgnoreCase(componentInfo.getClassName());
            }
        }
        return false;
    }

    public static Bitmap getThumbnailForLaunchedApp(String appUri) {
        if (TextUtils.isEmpty(appUri)) {
            return null;
        }

        Bitmap result = null;
        HomeScreenApp app = HomeScreenApp.getInstance();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

        if (am == null) {
            return null;
        }

        ISMARTThumbnailService service = app.getThumbnailService();

        // Scans at most 25 running tasks, matching on the package of each task's top activity, so
        // appUri must be a package name rather than a full URI.
        for (ActivityManager.RunningTaskInfo taskInfo : am.getRunningTasks(25)) {
            if (appUri.equals(taskInfo.topActivity.getPackageName())) {
                if (service != null) {
                    try {
                        // A successful call breaks out of the loop; a RemoteException is logged
                        // and the loop moves on to the next task with the same package.
                        result = service.getTaskThumbnail(taskInfo.id);
                        break;
                    } catch (RemoteException e) {
                        Log.e(TAG, "Cannot get preview!", e);
                    }
                } else if (!KappIQBoardUtils.isMooseBoard()) {
                    Log.d(TAG, "Getting thumbnail for " + taskInfo.id);
                    result = Reflection.ActivityManagerProxy.getActivityThumbnail(am, taskInfo.id);
                    break;
                }
            }
        }
        return result;
    }

    public static final class Observer extends AppsObserver<NativeAppsChangesListener> {

        private final AppsManagerWrapper.AppsManagerListener appsManagerListener = new AppsManagerWrapper.AppsManagerListener() {
            @Override
            public void onAppStateChanged(AppInfo appInfo) {
                // The listener field is copied to a local so the null check and the call act on
                // the same reference.
                final NativeAppsChangesListener check = listener;
                if (check != null) {
                    check.onAppStateChanged(appInfo.app.packageName, appInfo.state);
                }
            }

            @Override
            public void onAllAppsRequested(final List<AppInfo> appInfo) {
                // Results of requestAllBoardApps arrive here and start the tile rebuild.
                refreshSideLoadedApps(appInfo);
            }
        };
        private final AppsManagerWrapper appsManagerWrapper;

        public Observer(Context context) {
            super(context);
            appsManagerWrapper = HomeScreenApp.getInstance().getAppsManager();
        }

        public void startTrackingAppsChanges(final NativeAppsChangesListener listener) {
            super.startTrackingChanges(
                    listener,
                    new Uri[]{HomeScreenContract.CONTENT_URI_SHORTCUTS,
                            AdvancedSettings.buildFieldUri("Show all installed apps in apps library")}
            );
            // The apps-manager listener is added after the URI observers, and stopTrackingChanges
            // removes it again so the wrapper keeps no reference to this observer.
            appsManagerWrapper.addListener(appsManagerListener);
        }

        @Override
        public void stopTrackingChanges() {
            super.stopTrackingChanges();
            appsManagerWrapper.removeListener(appsManagerListener);
        }

        public void refreshAllAppsShortcuts() {
            appsManagerWrapper.requestAllBoardApps();
        }

        public void delete(final List<TileModel> appTileModels) {
            // removeApps runs on the io scheduler because it deletes from the database; its
            // boolean result is ignored and errors are only logged.
            Single.fromCallable(() -> appTileModels)
                    .map(this::removeApps)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> { }, error -> Log.e(TAG, "Cannot delete app tiles", error));
        }

        public void cancelInstalling(String appPackage) {
            // The listener is told DELETED right away rather than waiting for a state callback
            // from the apps manager.
            appsManagerWrapper.delete(appPackage);
            final NativeAppsChangesListener check = listener;
            if (check != null) {
                check.onAppStateChanged(appPackage, State.DELETED);
            }
        }

        @Override
        protected void onChange(final Uri uri) {
            // Any change to either watched URI triggers a full reload rather than an incremental
            // update.
            refreshAllAppsShortcuts();
        }

        private boolean filterVisibleApps(final AppInfo appInfo) {
            // Hides the home screen, sign-in and settings packages from the list of apps shown.
            return !"com.norletor.homescreen".equals(appInfo.app.packageName) // Filter out HS itself
                    && !"com.norletor.smartsignin".equals(appInfo.app.packageName) // Filter out Sign In
                    && !"com.norletor.commonsettings".equals(appInfo.app.packageName); // Filter out settings
        }

        private void refreshSideLoadedApps(final List<AppInfo> apps) {
            // Until DatabaseInitializer has assigned a positive apps section id, no tiles can be
            // placed in a section, so the refresh is skipped.
            if (DatabaseInitializer.APPS_SECTION_ID <= 0) {
                return;
            }
            super.setDisposable(Observable.fromCallable(() -> apps)
                                .flatMap(Observable::fromIterable)
                                .filter(this::filterVisibleApps)
                                .toList()
                                .map(this::getAppsTilesModelsFromAppInfos)
                                .map(this::addAppTilesFromDb)
                                .map(Observer::sortAlphabetical)
                                .map(this::addAddNewTileModel)
                            .map(this::putAppStoreTileModelFirst)
                    // go async
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::notifyAppChanged,
                               error -> Log.e(TAG, "Cannot refresh app tiles", error)));
        }


        private void notifyAppChanged(final List<TileModel> model) {
            final NativeAppsChangesListener check = listener;
            if (check != null && model != null) {
                check.onAppsChanged(model);
            }
        }

        private boolean removeApps(final List<TileModel> models) {
            // An empty list returns false without opening the database.
            if (models.isEmpty()) {
                return false;
            }
            List<Long> shortcutIds = new ArrayList<>();
            for (TileModel model : models) {
                // Every tile's shortcut id is collected, but only APP tiles with a non-empty URI
                // also have their package and app record deleted.
                shortcutIds.add(model.getShortcutId());
                String uri = model.getAppUri();
                if (model.getTileType() == TileModel.TileType.APP && !TextUtils.isEmpty(uri)) {
                    appsManagerWrapper.delete(uri);
                    appsManagerWrapper.deleteAppDbRecord(uri);
                }
            }

            // All collected shortcut rows are removed in one batch after the loop.
            AppDatabase.getAppDatabase(context).shortcutDao().deleteByIds(shortcutIds);
            return true;
        }

        private List<TileModel> addAddNewTileModel(final List<TileModel> tileModels) {
            // With the browser disabled, the browser package tile and every WEBAPP tile are
            // removed, and no featured-content tile is added.
            if (!CoreNativeApps.isBrowserEnabled(context)) {
                final Iterator<TileModel> iterator = tileModels.iterator();
                while (iterator.hasNext()) {
                    final TileModel model = iterator.next();
                    if ("org.chromium.chrome".equals(model.getAppUri()) || model.getTileType() == TileModel.TileType.WEBAPP) {
                        iterator.remove();
                    }
                }
                return tileModels;
            }
            if (Utils.isFeaturedContentEnabled(context)) {
                String featureContent = context.getResources().getString(R.string.featured_content);
                Bitmap icon = ImageUtils.drawableResToBitmap(context, R.drawable.ic_feature_content);
                // Shortcut id 0 and type ADDNEW mark this as a synthetic tile; the delete icon is
                // turned off so it cannot be removed like an app.
                TileModel newTile = new TileModel(0L, DatabaseInitializer.APPS_SECTION_ID, featureContent, null, null, icon,
                                                  TileModel.TileType.ADDNEW, false, false);
                newTile.setNeedDeleteIcon(false);
                tileModels.add(0, newTile); // Add the featured content tile at the first position
            }
            return tileModels;
        }

        private List<TileModel> putAppStoreTileModelFirst(final List<TileModel> tileModels) {
            int index = 0;
            for (final TileModel model : tileModels) {
                if (model != null && model.getTileType() == TileModel.TileType.APP
                        && "cm.aptoide.pt".equals(model.getAppUri())) {
                    // Remove and re-insert happen only when the store tile is not already first.
                    // Breaking straight after changing the list keeps the for-each iterator from
                    // advancing over the modified list. For example [Featured, A, Store] becomes
                    // [Store, Featured, A].
                    if (index > 0) {
                        tileModels.remove(model);
                        tileModels.add(0, model);
                    }
                    break;
                }
                index++;
            }
            return tileModels;
        }

        private List<TileModel> getAppsTilesModelsFromAppInfos(final List<AppInfo> appInfos) {
            AppDatabase db = AppDatabase.getAppDatabase(context);
            List<TileModel> apps = new ArrayList<>(appInfos.size());
            // New tile ids continue past the largest stored shortcut id and grow only when a tile
            // is built; with a largest id of 10, the first two built tiles get 11 and 12.
            long currentId = db.shortcutDao().getLargestId() + 1;
            for (final AppInfo info : appInfos) {
                // Apps that are being removed or are already removed get no tile.
                if (info.state == State.DELETED || info.state == State.DELETING) {
                    continue;
                }
                TileModel model = AppsTilesHelper.getNativeAppTileModel(currentId, DatabaseInitializer.APPS_SECTION_ID,
                                                                        context, info.app.title,
                                                                        info.app.packageName);
                if (model != null) {
                    currentId++;
                    // The favorite icon stays only if the helper asked for it and the app is fully
                    // installed, so apps still installing never show it.
                    model.setNeedFavoriteIcon(model.getNeedFavoriteIcon() && (info.state == State.INSTALLED));
                    model.setState(info.state);
                    apps.add(model);
                    Utils.checkAppsFavoritedStatus(context, model, true);
                    updateAppLanguageName(model);
                }
            }
            return apps;
        }

        /**
         * Updates the app name stored in the database when it differs from the tile label,
         * e.g. after a language or locale change.
         */
        private void updateAppLanguageName(TileModel model) {
            Shortcut shortcut = AppDatabase.getAppDatabase(context).shortcutDao()
                    .getWithAppType(model.getAppUri(),
                                    HomeScreenContract.ShortcutType.ST_APPLICATION.getValue());
            // No matching application shortcut row means nothing is renamed.
            if (shortcut != null && !shortcut.name.equals(model.getLabel())) {
                AppsTilesHelper.changeNativeAppNameInDb(context, model.getAppUri(), model.getLabel());
            }
        }

        private List<TileModel> addAppTilesFromDb(final List<TileModel> tileModels) {
            // A fresh ArrayList holds native tiles first and web-app tiles after them, and the
            // later steps sort, insert into and remove from this list in place.
            List<TileModel> apps = new ArrayList<>();
            apps.addAll(tileModels);
            apps.addAll(AppsTilesHelper.getWebAppsInDb(context));
            return apps;
        }

        private static List<TileModel> sortAlphabetical(final List<TileModel> models) {
            // Sorts the given list in place with the shared tile comparator and returns the same
            // list.
            Collections.sort(models, Utils.getTileModelAlphaSort());
            return models;
        }

    }
}
