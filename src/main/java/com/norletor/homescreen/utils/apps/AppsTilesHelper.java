/*
 * Builds the TileModel objects the home screen shows for Chromebox apps (plus a fixed "connect"
 * tile), web apps stored in the database, native apps identified by package name, and apps that
 * are currently running. The section a tile is built for (recent, favorites or apps) decides its
 * delete, favorite, recent and large-tile flags. Chromebox logos are cached as files named by uuid
 * in a subdirectory of the app cache directory: one method writes them, the Context overload of
 * getChromeboxAppTileModel reads them, and another deletes them. getTilesFromRunningApps filters
 * running processes and hands each remaining package to getNativeAppTileModel for the recent
 * section.
 */
package com.norletor.homescreen.utils.apps;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SMARTPackageManagerUtils;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.norletor.commonframework.app.State;
import com.norletor.homescreen.R;
import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.provider.database.Shortcut;
import com.norletor.homescreen.smartboard.KappIQBoardUtils;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.utils.BetaFeatureUtils;
import com.norletor.homescreen.utils.ImageUtils;
import com.norletor.homescreen.utils.PreviewManager;
import com.norletor.homescreen.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppsTilesHelper {

    private static final String TAG = "AppsHelper";
    /**
     * Subdirectory of context.getCacheDir() shared by the cache write, read and delete methods;
     * each file inside it is named by a Chromebox uuid.
     */
    private static final String CHROMEBOX_PREVIEW_CACHE_DIR = "chromebox_cache";

    /**
     * Returns the connect Chromebox app tile model
     */
    static Map<String, TileModel> getChromeboxConnectAppTileModel(Context context) {
        // The map holds a single entry and is wrapped as unmodifiable before it is returned, so
        // callers cannot add to it.
        Map<String, TileModel> resultMap = new HashMap<>();

        Bitmap chromeboxLogo = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.googledrive);

        // Built with tile id 0, the apps section and a null uuid; the flags the Bitmap overload
        // derives for the apps section are then replaced one by one below.
        TileModel tile = getChromeboxAppTileModel(0, DatabaseInitializer.APPS_SECTION_ID,
                context.getString(R.string.chromebox_connect_title), null, chromeboxLogo);
        // Replaces the CHROMEBOX_APP type set by the overload; without this the tile would be
        // handled like an ordinary Chromebox app.
        tile.setTileType(TileModel.TileType.CONNECT_CHROMEBOX_APP);
        tile.setTileBgColor(ContextCompat.getColor(context,
                R.color.default_chrombox_connect_bg_color));
        tile.setTileEnabled(true);
        tile.canBeRecent(false);
        tile.canDelete(false);
        tile.setNeedDeleteIcon(false);
        tile.canBeFavorite(false);
        tile.setNeedFavoriteIcon(false);
        tile.setNeedFavoriteIconInEditMode(false);
        tile.setIsUsingDefaultPreview(true);
        tile.setCanEditLabel(false);
        tile.setTileEditable(false);
        tile.setForceUseLargeTile(false);

        // "Connect" is the only key, so callers look the tile up by that literal.
        resultMap.put("Connect", tile);
        return Collections.unmodifiableMap(resultMap);
    }



    /**
     * Returns the tile model for Chromebox apps, using the cached logo if there is one
     */
    public static TileModel getChromeboxAppTileModel(long tileId, long sectionId, String title,
                                                     String uuid, Context context) {
        // Null when no file exists for this uuid in the cache directory, so the tile is then built
        // with a null logo.
        Bitmap logo = getCachedChrombeboxTileIcon(context, uuid);
        TileModel tileModel = getChromeboxAppTileModel(tileId, sectionId, title, uuid, logo);
        int defaultBgColor = ContextCompat.getColor(context, R.color.default_chrombox_connect_bg_color);
        int bgColor = defaultBgColor;
        // With a logo, the background is derived from the image, using the connect-tile color as
        // the fallback; without one, the connect-tile color is used as is.
        if (logo != null) {
            bgColor = ImageUtils.backgroundColorFromImage(logo, defaultBgColor);
        }
        // Recent-section tiles also get the bundled favicon on the default color; every section
        // gets the computed tile background.
        if (sectionId == DatabaseInitializer.RECENT_SECTION_ID) {
            tileModel.setFaviconRes(R.drawable.googledrive);
            tileModel.setTileBgColor(bgColor);
            tileModel.setFaviconBgColor(defaultBgColor);
        } else {
            tileModel.setTileBgColor(bgColor);
        }
        tileModel.setTileEnabled(true);
        return tileModel;
    }


    /**
     * Returns the tile model for Chromebox apps
     * @return the tile model
     */
    static TileModel getChromeboxAppTileModel(long tileId, long sectionId, String title, String uuid, Bitmap logo) {
        // The fifth argument is null and the last two are false here, while web-app tiles pass a
        // link, true and a favorites flag in the same positions.
        TileModel tileModel = new TileModel(
                tileId,
                sectionId,
                title,
                uuid,
                null,
                logo,
                TileModel.TileType.CHROMEBOX_APP,
                false,
                false
        );

        // Worked cases: favorites gives deletable, delete icon and editable, but not favoritable;
        // apps gives favoritable with the favorite icon, also in edit mode, and not deletable;
        // recent gives deletable, favoritable and a forced large tile. Any other section gets only
        // canBeRecent.
        boolean isRecent = sectionId == DatabaseInitializer.RECENT_SECTION_ID;
        boolean isFavorite = sectionId == DatabaseInitializer.FAVORITES_SECTION_ID;
        boolean isApp = sectionId == DatabaseInitializer.APPS_SECTION_ID;
        boolean isFavoriteOrRecent = isFavorite || isRecent;
        boolean isAppOrRecent = isApp || isRecent;
        tileModel.canBeRecent(true);
        tileModel.canDelete(isFavoriteOrRecent);
        tileModel.setNeedDeleteIcon(isFavoriteOrRecent);
        tileModel.canBeFavorite(isAppOrRecent);
        tileModel.setNeedFavoriteIcon(isAppOrRecent);
        tileModel.setNeedFavoriteIconInEditMode(isApp);
        tileModel.setIsUsingDefaultPreview(true);
        tileModel.setCanEditLabel(false);
        tileModel.setTileEditable(isFavoriteOrRecent);
        tileModel.setForceUseLargeTile(isRecent);
        return tileModel;
    }

    /**
     * Returns list of web apps saved in the database.
     * @return tiles for web apps saved in the database
     */
    static List<TileModel> getWebAppsInDb(Context context) {
        AppDatabase db = AppDatabase.getAppDatabase(context);
        List<Shortcut> webApps = db.shortcutDao().getWebApps();
        // IDs of web-app shortcuts in the favorites section, used below to set each tile's
        // favorite argument through a list contains check.
        List<Long> shortcutsInFavoritesSection = db.shortcutDao().getAllShortcutsIdsInSection(
                DatabaseInitializer.FAVORITES_SECTION_ID,
                HomeScreenContract.ShortcutType.ST_WEB_APPLICATION.getValue());
        List<TileModel> res = new ArrayList<>();
        // Previews are read through a manager rooted at the app files directory, looked up by
        // shortcut id.
        PreviewManager previewManager = PreviewManager.getPreviewFileManager(context.getFilesDir());
        for (Shortcut webApp : webApps) {
            Bitmap preview = previewManager.getImageForShortcut(context, db, webApp.id);
            // The view action URI takes precedence; the plain uri is used only when it is null.
            String linkUrl = webApp.viewActionUri == null ? webApp.uri : webApp.viewActionUri;
            // Every web app is placed in the apps section whatever section it was saved in; the
            // last argument is true only when its id appears in the favorites list.
            TileModel tile = new TileModel(
                    webApp.id,
                    DatabaseInitializer.APPS_SECTION_ID,
                    webApp.name,
                    webApp.mimeType,
                    linkUrl,
                    preview,
                    TileModel.TileType.WEBAPP,
                    true,
                    shortcutsInFavoritesSection.contains(webApp.id));
            tile.setIsUsingDefaultPreview(false);
            tile.setNeedFavoriteIconInEditMode(true);
            tile.setThumbnailBitmapUri(webApp.previewUri);
            tile.setTitleWasEditedByUser(webApp.nameEditedByUser);
            tile.setShortcutId(webApp.id);
            tile.setPath(webApp.path);
            // The same preview bitmap is passed to the constructor and stored as the thumbnail; it
            // may be null, in which case the default_web resource set below is available.
            tile.setThumbnailBitmap(preview);
            tile.setModifiedDate(webApp.dateModified);
            tile.setContentServiceId(webApp.contentServiceId);
            // The edit icon shows only when contentServiceId is null or empty.
            tile.setNeedEditIconInEditMode(TextUtils.isEmpty(webApp.contentServiceId));
            tile.setThumbnailResId(R.drawable.default_web);
            tile.setNeedDeleteIcon(false);
            tile.setState(State.INSTALLED);
            tile.canDelete(true);
            res.add(tile);
        }
        return res;
    }

    /**
     * @param sectionId the section where the app is added
     * @param packageName the package name of the nativeapp
     * @return the tile model, or null if the app should not be shown
     */
    public static TileModel getNativeAppTileModel(long tileId, long sectionId, Context context, String title, String packageName) {
        // Stays true for every case except the default branch, which computes it; it picks
        // INSTALLED or PENDING_INSTALL at the end.
        boolean isInstalled = true;
        // Checked before the switch, so a null package name never reaches the string switch.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        int bgColor;
        Bitmap logo;
        // Drives the delete icon and suppresses the favorite icon in edit mode for recent and
        // favorites tiles.
        boolean isFavoriteOrRecent = sectionId == DatabaseInitializer.RECENT_SECTION_ID
                || sectionId == DatabaseInitializer.FAVORITES_SECTION_ID;
        boolean isRecent = false;
        boolean isFavorite = false;
        boolean isDeletable = false;
        boolean isClickable = true;
        TileModel.TileType type;
        // Each case either returns null to hide the tile or sets logo, background, type and flags;
        // cases with a fixed label replace the caller's title.
        switch (packageName) {
            case "com.norletor.smartsensorsapp":
                if (!KappIQBoardUtils.doesBoardHaveEnvironmentalSensor()) {
                    return null;
                }
                title = context.getString(R.string.label_sensor_app_name);
                bgColor = ContextCompat.getColor(context, R.color.default_sensor_app_bg_color);
                logo = ImageUtils.drawableResToBitmap(context, R.drawable.ic_sensor_app_icon);
                type = TileModel.TileType.APP;
                isRecent = true;
                isFavorite = true;
                break;
            // Keeps the caller's title and is built as not clickable; hidden when no icon can be
            // loaded.
            case "com.norletor.iq.toolexplorer.StampCustomizer":
                logo = getApplicationIcon(context, packageName);
                if (logo == null) {
                    return null;
                }
                type = TileModel.TileType.APP;
                bgColor = ContextCompat.getColor(context, R.color.default_tool_explorer_bg_color);
                isClickable = false;
                break;
            case "com.norletor.newchanges":
                title = context.getString(R.string.label_welcome_app_name);
                bgColor = ContextCompat.getColor(context, R.color.default_welcome_app_bg_color);
                logo = ImageUtils.drawableResToBitmap(context, R.drawable.ic_welcome_app_icon);
                type = TileModel.TileType.APP;
                isRecent = true;
                isFavorite = true;
                break;
            case "com.norletor.lumio":
                logo = getApplicationIcon(context, packageName);
                if (logo == null) {
                    return null;
                }
                bgColor = ImageUtils.backgroundColorFromImage(logo,
                        ContextCompat.getColor(context, R.color.default_other_apps_bg_color));
                type = TileModel.TileType.APP;
                isRecent = true;
                isFavorite = true;
                break;
            case "com.norletor.tips":
                if (!BetaFeatureUtils.isTipsAppEnabled(context)) {
                    return null;
                }
                title = context.getString(R.string.label_smart_tips_app_name);
                bgColor = ContextCompat.getColor(context, R.color.default_welcome_app_bg_color);
                logo = getApplicationIcon(context, packageName);
                if (logo == null) {
                    return null;
                }
                type = TileModel.TileType.APP;
                isRecent = true;
                isFavorite = true;
                break;
            case "com.norletor.notebookplayer":
                title = context.getString(R.string.label_whiteboard_app_name);
                bgColor = ContextCompat.getColor(context, R.color.default_notebook_bg_color);
                logo = ImageUtils.drawableResToBitmap(context, R.drawable.ic_nbp_icon);
                type = TileModel.TileType.APP;
                isFavorite = true;
                break;
            case "com.norletor.enw.kapp":
                // Hidden on Moose boards; elsewhere it is favoritable but never deletable or
                // recent.
                if (KappIQBoardUtils.isMooseBoard()) {
                    return null;
                }
                title = context.getString(R.string.label_whiteboard_app_name_kapp);
                bgColor = ContextCompat.getColor(context, R.color.default_kapp_icon_bg_color);
                logo = ImageUtils.drawableResToBitmap(context, R.drawable.ic_kapp_logo);
                type = TileModel.TileType.APP;
                isDeletable = false;
                isFavorite = true;
                break;
            case "com.norletor.smartmirror":
                // Shown only on Moose boards or platform 811, and deletable only on platform 811.
                if (!KappIQBoardUtils.isMooseBoard() && !KappIQBoardUtils.isPlatform811()) {
                    return null;
                }
                bgColor = ContextCompat.getColor(context, R.color.default_welcome_app_bg_color);
                logo = getApplicationIcon(context, packageName);
                if (logo == null) {
                    return null;
                }
                type = TileModel.TileType.APP;
                isRecent = true;
                isFavorite = true;
                isDeletable = KappIQBoardUtils.isPlatform811();
                break;
            case "com.norletor.smartscreencast":
                // This package is never shown.
                return null;
            case "org.chromium.chrome":
                title = context.getString(R.string.label_chromium_app_name);
                bgColor = ContextCompat.getColor(context, R.color.default_chromium_icon_bg_color);
                logo = ImageUtils.drawableResToBitmap(context, R.drawable.ic_browser_icon);
                type = TileModel.TileType.APP;
                isFavorite = true;
                break;
            case "cm.aptoide.pt":
                // Both the beta flag and the app store setting must be on; if either is off, no
                // tile is built.
                if (!BetaFeatureUtils.isAptoideEnabled(context)) {
                    return null;
                }
                if (!Utils.isAllowAppStoreEnabled(context)) {
                    return null;
                }
                title = context.getString(R.string.label_app_store);
                bgColor = ContextCompat.getColor(context, R.color.default_app_store_bg_color);
                logo = ImageUtils.drawableResToBitmap(context, R.drawable.ic_app_store_icon);
                type = TileModel.TileType.APP;
                isRecent = true;
                isFavorite = true;
                break;
            default:
                // Unknown packages fall back to the generic rules below; a null icon hides the
                // tile.
                logo = getApplicationIcon(context, packageName);
                if (logo == null) {
                    return null;
                }
                bgColor = ContextCompat.getColor(context, R.color.default_other_apps_bg_color);
                bgColor = ImageUtils.backgroundColorFromImage(logo, bgColor);
                type = TileModel.TileType.APP;
                boolean isSmartWidget = SMARTPackageManagerUtils.isSmartWidgetApp(packageName);
                boolean isSmartApp = SMARTPackageManagerUtils.isSmartApp(packageName);
                boolean isSystemApp = SMARTPackageManagerUtils.isSystemApp(context, packageName);
                // SMART apps or widgets shipped as system apps
                boolean isSmartSystemApp = isSystemApp && (isSmartApp || isSmartWidget);
                boolean canBeVisibleForUsers = SMARTPackageManagerUtils.canBeVisibleForUsers(packageName);
                // Deletable only when the app is not a system app, not marked visible for users
                // and not installed by radix.
                isDeletable = !isSmartSystemApp &&
                        !canBeVisibleForUsers &&
                        !isSystemApp &&
                        !SMARTPackageManagerUtils.installedByRadix(context, packageName);
                // && binds tighter than ||, so this reads (not system) or visible for users; e.g.
                // a system app visible for users can still be recent and favorite.
                isRecent = !isSmartSystemApp && !isSystemApp || canBeVisibleForUsers;
                isFavorite = !isSmartSystemApp && !isSystemApp || canBeVisibleForUsers;
                // An app not installed and not covered by the other exceptions is marked
                // PENDING_INSTALL below.
                isInstalled = isSmartSystemApp ||
                        canBeVisibleForUsers ||
                        isSmartWidget ||
                        NativeApps.isPackageInstalled(context, packageName);
                // Example: an installed non-system app in the favorites section is not clickable,
                // because only recent and apps sections qualify.
                isClickable = isInstalled
                        && (sectionId == DatabaseInitializer.RECENT_SECTION_ID ||
                        sectionId == DatabaseInitializer.APPS_SECTION_ID)
                        && (!isSmartSystemApp && !isSystemApp || canBeVisibleForUsers);
                break;
        }
        TileModel tileModel = new TileModel(
                tileId,
                sectionId,
                title,
                packageName,
                null,
                logo,
                type,
                isClickable,
                false
        );
        tileModel.canDelete(isDeletable);
        tileModel.setState(isInstalled ? State.INSTALLED : State.PENDING_INSTALL);
        tileModel.canBeRecent(isRecent);
        tileModel.canBeFavorite(isFavorite);
        // Shown only for clickable tiles outside the recent and favorites sections.
        tileModel.setNeedFavoriteIconInEditMode(isClickable && !isFavoriteOrRecent);
        tileModel.setNeedDeleteIcon(isFavoriteOrRecent);
        tileModel.setTileBgColor(bgColor);
        return tileModel;
    }



    /**
     * Returns a list with the running apps as tiles.
     * Ignores Smart system apps.
     */
    public static List<TileModel> getTilesFromRunningApps(Context context) {
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        // No activity service or no process list yields an empty immutable list rather than null.
        if (activityManager == null) {
            return Collections.emptyList();
        }
        List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();
        if (runningApps == null) {
            return Collections.emptyList();
        }

        // Keyed by package so several processes of one app produce a single tile.
        Map<String, TileModel> result = new HashMap<>();

        PackageManager pm = context.getPackageManager();
        for (ActivityManager.RunningAppProcessInfo info : runningApps) {
            // Only the first package hosted by the process is considered.
            String pkg = info.pkgList[0];
            try {
                // Keeps processes named after their package, such as "com.x" or "com.x:remote" for
                // package "com.x"; processes with other names are skipped.
                if(!info.processName.startsWith(pkg)) {
                    continue;
                }
                ApplicationInfo appInfo = pm.getApplicationInfo(pkg, 0);
                // SMART apps and widgets are excluded before the label is read.
                if (SMARTPackageManagerUtils.isSmartApp(appInfo.packageName) ||
                        SMARTPackageManagerUtils.isSmartWidgetApp(appInfo.packageName)) {
                    continue;
                }
                // Only non-system apps for which isSmartInstaller returns true become tiles.
                if (!SMARTPackageManagerUtils.isSystemApp(appInfo)
                        && SMARTPackageManagerUtils.isSmartInstaller(pm, appInfo)) {
                    String name = pm.getApplicationLabel(appInfo).toString();
                    String packageName = appInfo.packageName;
                    if (result.containsKey(packageName)) {
                        continue;
                    }
                    // Built as a recent-section tile with the installed label; a null result
                    // (hidden package) is dropped.
                    TileModel tile = getNativeAppTileModel(0, DatabaseInitializer.RECENT_SECTION_ID, context, name, packageName);
                    if (tile != null) {
                        // Overrides the size rule so every running-app tile is large.
                        tile.setForceUseLargeTile(true);
                        result.put(packageName, tile);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package that cannot be resolved is logged and skipped, so the loop continues
                // with the next process.
                Log.e(TAG, "Cannot get ApplicationInfo for package " + pkg, e);
            }
        }
        // Order follows HashMap iteration, so it is not the order of the running-process list.
        return new ArrayList<>(result.values());
    }

    /**
     * Saves the logo of a Chromebox app to the disk
     */
    static void cacheChromeboxTileIcon(Context context, String uuid, Bitmap logo) {
        File cacheDir = new File(context.getCacheDir(), CHROMEBOX_PREVIEW_CACHE_DIR);
        // Creates the directory if it is absent; the boolean result is not checked.
        cacheDir.mkdirs();
        // Save the preview for the Chromebox to the disk
        File file = new File(cacheDir, uuid);
        // An existing file is never overwritten, so a new logo for the same uuid is not stored
        // until the old file is cleared.
        if (!file.exists()) {
            // The logo is scaled using the value 64 before it is written.
            ImageUtils.scaleAndSaveBitmapToFile(file, logo, 64);
        }
    }

    /**
     * Deletes the cached Chromebox logo with the given uuid
     */
    static void clearCachedChromeboxTileIcon(Context context, String uuid) {
        // Resolves to the same path as the file written by cacheChromeboxTileIcon.
        File file = new File(context.getCacheDir(), CHROMEBOX_PREVIEW_CACHE_DIR + "/" + uuid);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns the cached Chromebox logo from the disk, or null if there is none
     */
    private static Bitmap getCachedChrombeboxTileIcon(Context context, String uuid) {
        File file = new File(context.getCacheDir(), CHROMEBOX_PREVIEW_CACHE_DIR + "/" + uuid);
        if (file.exists()) {
            // BitmapFactory.decodeFile returns null when the file cannot be decoded, so callers
            // still have to handle null.
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return null;
    }

    /**
     * Changes the name of the native app with the given package name in the database
     */
    static void changeNativeAppNameInDb(Context context, String packageName, String name) {
        AppDatabase appDb = AppDatabase.getAppDatabase(context);
        // Linear scan of all native-app shortcuts; only the first one whose package matches is
        // renamed and saved.
        for (Shortcut app : appDb.shortcutDao().getNativeApps()) {
            if (app.appPackage.equals(packageName)) {
                app.name = name;
                // Persists the new name; without this call, the rename would affect only the
                // in-memory object.
                appDb.shortcutDao().updateShortcuts(app);
                break;
            }
        }
    }

    /**
     * Returns the icon of the given app, falling back to its default preview
     */
    private static Bitmap getApplicationIcon(Context context, String packageName) {
        // Tries the installed app icon first; when none is available, the preview manager's
        // default preview for the package is returned, and that may be null, which makes
        // getNativeAppTileModel hide the tile.
        Drawable icon = NativeApps.getIcon(context, packageName);
        if (icon != null) {
            return ImageUtils.drawableToBitmap(icon);
        }
        return PreviewManager.getPreviewFileManager(null).getDefaultPreviewFileOutStream(packageName);
    }
}
