/*
 * Turns home-screen database rows into tile models, turns tiles and file descriptors back into
 * Shortcut rows, and launches content through intents and broadcasts. getUiShortcutsFromSection
 * reads a section's rows, resolves each Shortcut and dispatches on its shortcut type to builders
 * such as shortcutToShortcutOrWebApp and createNBPTileModel, which layer colours, favicons,
 * thumbnails and upload state onto each TileModel. createShortcutFromTile runs the reverse path
 * through getDefaultShortcut and getConfiguredShortcut. openSupportedContent chooses between a
 * broadcast, a notebook player intent, the certificate installer and a FileProvider share, based
 * on URI and mime type. The class keeps no mutable state; upload status comes from the static
 * HomeScreenService instance and feature switches from system settings.
 */
package com.norletor.homescreen.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.norletor.commonframework.provider.AdvancedSettings;
import com.norletor.filemanager.FileDescriptor;
import com.norletor.filemanager.FileIdentifier;
import com.norletor.filemanager.NotebookType;
import com.norletor.homescreen.R;
import com.norletor.homescreen.accessmanager.IAccessManager;
import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.homescreen.files.delete.DeleteTileModel;
import com.norletor.homescreen.files.newfiles.NewFilesUtil;
import com.norletor.homescreen.files.sources.SourceType;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.provider.database.DbOperations;
import com.norletor.homescreen.provider.database.Preview;
import com.norletor.homescreen.provider.database.Section;
import com.norletor.homescreen.provider.database.Shortcut;
import com.norletor.homescreen.provider.kapp.KappFilesHelper;
import com.norletor.homescreen.services.internal.HomeScreenService;
import com.norletor.homescreen.services.internal.upload.FileUploadTracker;
import com.norletor.homescreen.smartboard.KappIQBoardUtils;
import com.norletor.homescreen.tile.TileContract;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TilePresenter;
import com.norletor.homescreen.ui.commondialogs.filters.KeyFilter;
import com.norletor.homescreen.utils.apps.AppsTilesHelper;
import com.norletor.homescreen.utils.apps.CoreNativeApps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.HttpException;

/**
 * Holds only static helpers and constants; the private constructor keeps it from being
 * instantiated, and no field changes after class loading.
 */
public final class Utils {
    private Utils() {}
    /**
     * Authority passed to FileProvider.getUriForFile in tryOpenContentFile; it has to match the
     * provider authority declared for this app, or getUriForFile can't resolve the file.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.norletor.homescreen.fileprovider";
    /**
     * Global settings key read by isFeaturedContentEnabled; a missing value counts as enabled
     * because the read defaults to 1.
     */
    public static final String FIELD_ID_FEATURED_CONTENT = "com.norletor.featured_content";
    public static final String EXTERNAL_STORAGE = "/mnt/media_rw/";
    /**
     * Extra key and, on the next line, action for the broadcast openSupportedContent sends for
     * whiteboard kapp URIs; the lobby entry id travels as a long.
     */
    private static final String SMARTINK_LOBBY_ENTRY_ID = "lobbyEntryId";
    private static final String SMARTINK_SHOW_LOBBY_ENTRY = "com.norletor.smartink.showLobbyEntry";
    private static final String TAG = "Utils";

    /**
     * Uses the device's default time zone through Calendar.getInstance(); hours 4 through 11 count
     * as morning, so 11:59 returns true while 12:00 or 3:59 return false.
     */
    public static boolean isMorningNow(){
        Calendar calendar = Calendar.getInstance();
        final int hourOfTheDay = calendar.get(Calendar.HOUR_OF_DAY);
        return hourOfTheDay >= 4 && hourOfTheDay < 12;
    }

    /**
     * Null and empty URIs both fail; getUiShortcutsFromSection drops shortcut and web app rows
     * that fail this check.
     */
    private static boolean isUriValid(Shortcut shortcut) {
        return shortcut.uri != null && shortcut.uri.length() != 0;
    }

    /**
     * A null or empty path never counts as a missing kapp path, so such rows are never deleted by
     * the caller. Otherwise only the last path segment is tested with isKappDir, and the file must
     * also be absent for a true result.
     */
    private static boolean isKappPathButNotExist(Shortcut shortcut) {
        if (shortcut.path == null) {
            return false;
        }

        if (shortcut.path.length() == 0) {
            return false;
        }

        File file = new File(shortcut.path);
        return KappFilesHelper.isKappDir(file.getName()) && !file.exists();
    }

    /**
     * Builds the tiles for one section in the order the DAO returns them: the recent section uses
     * getAllDesc capped at RECENT_MAX_ROWS, the apps section an unordered query, every other
     * section getAll. Each row's srefid is resolved to a Shortcut, whose shortcutType picks the
     * builder. previewManager may be null; then no bitmap previews load and notebook shortcuts are
     * left out.
     */
    public static List<TileModel> getUiShortcutsFromSection(Context context, AppDatabase db, IAccessManager accessManager,
            long sectionId, PreviewManager previewManager) {
        final List<TileModel> tileModels = new ArrayList<>();
        final boolean isRecentSection = sectionId == DatabaseInitializer.RECENT_SECTION_ID;
        final boolean isAppsSection = sectionId == DatabaseInitializer.APPS_SECTION_ID;
        final int nativeAppType = HomeScreenContract.ShortcutType.ST_APPLICATION.getValue();
        final int webAppType = HomeScreenContract.ShortcutType.ST_WEB_APPLICATION.getValue();
        final int folderType = HomeScreenContract.ShortcutType.ST_FOLDER.getValue();
        final int shortcutType = HomeScreenContract.ShortcutType.ST_SHORTCUT.getValue();
        final int createNewType = HomeScreenContract.ShortcutType.ST_CREATE_NEW.getValue();
        final int inputType = HomeScreenContract.ShortcutType.ST_INPUT.getValue();
        final int chromeboxAppType = HomeScreenContract.ShortcutType.ST_CHROMEBOX_APP.getValue();
        try {
            List<Section> shortcutEntries;
            if (isRecentSection) {
                shortcutEntries = db.sectionDao().getAllDesc(sectionId, AppDatabase.RECENT_MAX_ROWS);
            } else if (isAppsSection) {
                shortcutEntries = db.sectionDao().getAllNoOrder(sectionId);
            } else {
                shortcutEntries = db.sectionDao().getAll(sectionId);
            }
            for (Section section : shortcutEntries) {
                final Shortcut shortcut = db.shortcutDao().getWithId(section.srefid);
                // Equals isRecentSection and is what each builder receives as its recent-section
                // argument, which among other things turns off label editing for shortcut tiles.
                boolean isSectionRecentOrUnknown = isRecentSection;
                // Recent section only: the favorite icon shows when the DAO says the shortcut may
                // have one or its URI passes FileUtils.isFileFromCS; outside the recent section
                // this is always false.
                final boolean needFavoriteIcon = (db.shortcutDao().canHaveFavoriteIcon(shortcut.id)
                        || FileUtils.isFileFromCS(shortcut.uri)) && isSectionRecentOrUnknown;

                // The bitmap is loaded before the type check, so every row triggers a lookup when
                // previewManager is set, though only input tiles and the shortcut/web app builder
                // use it.
                Bitmap preview = null;
                if (previewManager != null) {
                    preview = previewManager.getImageForShortcut(context, db, shortcut.id);
                }
                if (shortcut.shortcutType == nativeAppType) {
                    // Rows without a package are skipped, and so is any row for which the helper
                    // returns null.
                    if (TextUtils.isEmpty(shortcut.appPackage)) {
                        continue;
                    }
                    TileModel appTileModel = AppsTilesHelper.getNativeAppTileModel(shortcut.id, sectionId,
                            context, shortcut.name,
                            shortcut.appPackage);
                    if (appTileModel != null) {
                        // App tiles show the favorite icon whenever the section is the recent one,
                        // regardless of the DAO result used for needFavoriteIcon.
                        appTileModel.setNeedFavoriteIcon(isRecentSection);
                        tileModels.add(appTileModel);
                    }
                } else if (shortcut.shortcutType == chromeboxAppType) {
                    // Chromebox rows with an empty package are skipped; the helper's result is
                    // added without a null check.
                    if (!TextUtils.isEmpty(shortcut.appPackage)) {
                        tileModels.add(
                                AppsTilesHelper.getChromeboxAppTileModel(shortcut.id, sectionId, shortcut.name,
                                        shortcut.appPackage, context));
                    }
                } else if (shortcut.shortcutType == inputType) {
                    // Input tiles are never label-editable and are enabled only when
                    // KappIQBoardUtils reports inputs available; disabled ones are still added to
                    // the list.
                    TileModel tileModel = new TileModel(shortcut.id, sectionId,
                            shortcut.name,
                            shortcut.appPackage,
                            shortcut.uri,
                            preview,
                            TileModel.TileType.INPUT,
                            isSectionRecentOrUnknown,
                            false);
                    tileModel.setNeedFavoriteIconInEditMode(false);
                    tileModel.setCanEditLabel(false);
                    tileModel.setTileEnabled(KappIQBoardUtils.isBsqInputsAvailable(context));
                    tileModel.setTileBgColor(ContextCompat.getColor(context, R.color.default_input_apps_bg_color));
                    tileModel.setFaviconRes(R.drawable.ic_any_input);
                    tileModels.add(tileModel);
                } else if (shortcut.shortcutType == shortcutType || shortcut.shortcutType == webAppType) {
                    // Web apps and shortcuts both need a non-empty URI; a bad row is logged and
                    // skipped, not deleted.
                    if (!isUriValid(shortcut)) {
                        Log.e(TAG, "Shortcut entry contains invalid data.");
                        continue;
                    }

                    // Substring match on the package name, so any package containing the kapp
                    // prefix counts.
                    boolean isKapp = shortcut.appPackage != null && shortcut.appPackage.contains("com.norletor.enw.kapp");
                    if (isKapp) {
                        if (isKappPathButNotExist(shortcut)) {
                            // A kapp shortcut whose directory has vanished is removed from the
                            // shortcuts table here, so building a section can change the database
                            // as a side effect.
                            DbOperations.deleteFromShortcutsTable(db, shortcut.id);
                            continue;
                        }
                    }

                    TileModel shortcutModel;
                    // Notebook-mime rows go through createNBPTileModel with a preview file path
                    // instead of a bitmap; they need previewManager for that path and are skipped
                    // without it.
                    if ("application/x-norletor-notebook".equals(shortcut.mimeType)) {
                        if (previewManager == null) {
                            continue;
                        }
                        String previewUri = previewManager.getPreviewPathForNBPFile(db, shortcut.id);
                        // A null path is sent to the access manager as an empty string; the result
                        // decides between UPLOAD_IN_PROGRESS and UPLOAD_PENDING for temp-dir
                        // files.
                        Boolean isFileLocked = accessManager.isOwnedOrRequestedLock(shortcut.path != null ? shortcut.path : "");
                        shortcutModel = createNBPTileModel(context, shortcut, previewUri, isFileLocked, sectionId, isSectionRecentOrUnknown, needFavoriteIcon);
                    } else {
                        shortcutModel = shortcutToShortcutOrWebApp(context, shortcut, preview, sectionId,
                                isSectionRecentOrUnknown, needFavoriteIcon);
                        // Tiles whose app URI equals the recent browser marker take their favicon
                        // path from the preview row with the shortcut's id; a missing row leaves
                        // the favicon URI null.
                        if ("org.chromium.chrome/recent".equals(shortcutModel.getAppUri())) {
                            Preview previewById = db.previewDao().getPreviewById(shortcut.id);
                            String faviconUri = previewById == null ? null : previewById.faviconPath;
                            shortcutModel.setFaviconUri(faviconUri);
                        }

                    }

                    tileModels.add(shortcutModel);
                } else if(shortcut.shortcutType == folderType) {
                    // Folder tiles never carry a bitmap preview; their favicon changes only for
                    // URIs that isFileFromCS accepts.
                    TileModel tile = new TileModel(shortcut.id, sectionId,
                            shortcut.name,
                            shortcut.appPackage,
                            shortcut.uri,
                            null,
                            TileModel.TileType.FOLDER,
                            isSectionRecentOrUnknown,
                            false);
                    tile.setNeedFavoriteIconInEditMode(false);
                    tile.setNeedFavoriteIcon(needFavoriteIcon);
                    tile.setCanEditLabel(true);
                    tile.setPath(shortcut.path);
                    tile.setShortcutId(shortcut.id);
                    if(FileUtils.isFileFromCS(shortcut.uri)) {
                        tile.setFaviconRes(R.drawable.ic_lumio_file_favicon);
                    }
                    tileModels.add(tile);
                } else if(shortcut.shortcutType == createNewType) {
                    // With the player app enabled every create-new tile is added. Otherwise
                    // SHOUT_IT_OUT_NEW, READY_MADE_ACTIVITIES and WHITEBOARD_SHARED tiles are
                    // dropped, and WHITEBOARD_NEW is dropped only in EDU mode; for example, player
                    // disabled and EDU mode off still keeps WHITEBOARD_NEW.
                    boolean isNativePlayerAppEnabled = CoreNativeApps.isPlayerEnabled(context);
                    if(isNativePlayerAppEnabled ||
                            !("SHOUT_IT_OUT_NEW".equals(shortcut.uri) ||
                                    "READY_MADE_ACTIVITIES".equals(shortcut.uri) ||
                                    "WHITEBOARD_SHARED".equals(shortcut.uri))){
                        if(isNativePlayerAppEnabled || !"WHITEBOARD_NEW".equals(shortcut.uri)
                                || !KappIQBoardUtils.isInEDUMode(context)) {
                            tileModels.add(NewFilesUtil.buildTileModelFromShortcut(context, shortcut, sectionId));
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception from a DAO call or helper ends the whole loop at that row; tiles built
            // up to then are still returned, so a failure yields a shorter list, not an error.
            Log.e(TAG, "Exception while getting shortcuts: ", e);
        }

        // Runs after the loop and after any caught exception, so every tile returned for the
        // favorites section is marked favorited.
        if (sectionId == DatabaseInitializer.FAVORITES_SECTION_ID) {
            // if model from favorites table, mark it as favorite.
            for (TileModel model : tileModels) {
                model.setFavorited(true);
            }
        }

        return tileModels;
    }

    /**
     * Serves both ST_SHORTCUT and ST_WEB_APPLICATION rows, mapping them to SHORTCUT or WEBAPP
     * tiles. Settings are applied in a fixed order and later blocks override earlier ones; the
     * browser and kapp blocks run last, so their colour and favicon win over the default file icon
     * and web app thumbnail.
     */
    private static TileModel shortcutToShortcutOrWebApp(Context context, Shortcut shortcut, Bitmap preview, long sectionId,
                                                        boolean isSectionRecent, boolean needFavoriteIcon) {
        boolean isShortcut = shortcut.shortcutType == HomeScreenContract.ShortcutType.ST_SHORTCUT.getValue();
        boolean isChromium = "org.chromium.chrome".equals(shortcut.appPackage);
        boolean isKapp = shortcut.appPackage != null && shortcut.appPackage.contains("com.norletor.enw.kapp");
        TileModel.TileType tileType = isShortcut ? TileModel.TileType.SHORTCUT : TileModel.TileType.WEBAPP;
        final boolean isWebApp = tileType == TileModel.TileType.WEBAPP;

        // viewActionUri, when set, replaces uri as the tile's content URI.
        String contentUri = shortcut.viewActionUri == null ? shortcut.uri : shortcut.viewActionUri;
        TileModel shortcutModel = new TileModel(shortcut.id, sectionId, shortcut.name, shortcut.mimeType, contentUri,
                preview, tileType,
                isSectionRecent, false);
        // At first only browser shortcuts without a bitmap are marked as using the default
        // preview; the no-preview block below can also set it for other files.
        shortcutModel.setIsUsingDefaultPreview(preview == null && isShortcut && isChromium);
        shortcutModel.setNeedFavoriteIconInEditMode(false);

        if (isChromium) {
            // Browser shortcuts show the favorite icon only in the recent section.
            shortcutModel.setNeedFavoriteIcon(isSectionRecent);
        } else {
            // use normal handling for other shortcuts.
            shortcutModel.setNeedFavoriteIcon(needFavoriteIcon);
        }
        shortcutModel.setThumbnailBitmapUri(shortcut.previewUri);
        shortcutModel.setTitleWasEditedByUser(shortcut.nameEditedByUser);
        shortcutModel.setShortcutId(shortcut.id);
        shortcutModel.setPath(shortcut.path);
        shortcutModel.setThumbnailBitmap(preview);
        // Only ST_SHORTCUT tiles outside the recent section can be renamed; web app tiles never
        // can.
        shortcutModel.setCanEditLabel(isShortcut && !isSectionRecent);
        shortcutModel.setModifiedDate(shortcut.dateModified);

        // Example: a shortcut with mime "image/jpeg" and no bitmap first gets the generic file
        // colour and favicon, then the image colour and favicon, ending with
        // isUsingDefaultFileIcon false but the empty-tile thumbnail and default preview still set.
        if (preview == null && !isWebApp && !isChromium) {
            shortcutModel.setIsUsingDefaultFileIcon(true);
            shortcutModel.setThumbnailResId(R.drawable.ic_empty_tile);
            shortcutModel.setFaviconRes(R.drawable.ic_no_thumbnail_small_white);
            shortcutModel.setTileBgColorRes(R.color.file_icon_fill_color);
            shortcutModel.setIsUsingDefaultPreview(true);
            if (shortcut.mimeType != null && shortcut.mimeType.contains("image/")) {
                shortcutModel.setTileBgColorRes(R.color.default_image_app_bg_color);
                shortcutModel.setFaviconRes(R.drawable.ic_imagefile_icon);
                shortcutModel.setIsUsingDefaultFileIcon(false);
            }
        }

        // Web apps always get the default web thumbnail resource, even when a bitmap was also set
        // above.
        if(isWebApp){
            shortcutModel.setContentServiceId(shortcut.contentServiceId);
            shortcutModel.setThumbnailResId(R.drawable.default_web);
        }

        if (isChromium){
            shortcutModel.setTileBgColor(ContextCompat.getColor(context, R.color.default_chromium_icon_bg_color));
            // The resource colour is set to -1 alongside the explicit colour, here and in the kapp
            // block below.
            shortcutModel.setTileBgColorRes(-1);
            shortcutModel.setFaviconRes(R.drawable.ic_browser_favicon);
        }

        // Runs after the browser block, so for kapp packages these colours and favicon are the
        // final ones.
        if (isKapp) {
            shortcutModel.setTileBgColor(ContextCompat.getColor(context, R.color.default_kapp_icon_bg_color));
            shortcutModel.setTileBgColorRes(-1);
            shortcutModel.setFaviconRes(R.drawable.ic_kapp_favicon);
        }
        return shortcutModel;
    }

    /**
     * Checks to see if the file upload failed and reached the maximum retry limit which could be
     * associated with the tile item on the home screen.
     *
     * @return True if upload failed; false otherwise
     */
    public static boolean isFileUploadFailed(final File f) {
        // Reads upload state from the static service instance; when that instance is null the
        // answer is false, so the file is treated as not failed. Reaching the retry limit counts
        // as failed just like exceeding it.
        if (HomeScreenService.sHomeScreenService != null) {
            final FileUploadTracker.UploadFailStatus fileUploadStatus = HomeScreenService.sHomeScreenService.getFileUploadTracker()
                    .isOverUploadLimit(f);
            return fileUploadStatus.isAtLimit || fileUploadStatus.isOverLimit;
        } else {
            return false;
        }
    }

    /**
     * Builds a notebook or PDF tile whose thumbnail is a file path, not a bitmap. Temp-dir files
     * get an upload state from isFileUploadFailed and isLocked and keep the constructor's
     * favorite-icon default; other files take needFavoriteIcon from the caller.
     */
    private static TileModel createNBPTileModel(Context context, Shortcut shortcut, String preview, Boolean isLocked, long sectionId,
            boolean isSectionRecentOrUnknown, boolean needFavoriteIcon) {
        String contentUri = shortcut.viewActionUri == null ? shortcut.uri : shortcut.viewActionUri;
        TileModel shortcutModel = new TileModel(shortcut.id, sectionId, shortcut.name, shortcut.mimeType, contentUri,
                null, TileModel.TileType.SHORTCUT, isSectionRecentOrUnknown, false);
        shortcutModel.setNeedFavoriteIconInEditMode(false);

        // files in the user temp dir take their content services state from the upload status
        if (FileUtils.isFileFromUserTempDir(shortcutModel.getContentUri())) {
            // Strips the local notebook player URI prefix to get a filesystem path; for example,
            // that prefix followed by /sdcard/a.notebook becomes /sdcard/a.notebook.
            String localPath = shortcutModel.getContentUri().replace("content://vnd.smart.notebookplayer.local", "").trim();
            File localFile = new File(localPath);
            // Failed uploads show no state; otherwise a true isLocked means upload in progress and
            // false means pending.
            if (Utils.isFileUploadFailed(localFile)) {
                shortcutModel.setContentServicesState(TileModel.ContentServicesState.NONE);
            } else {
                if (isLocked) {
                    shortcutModel.setContentServicesState(TileModel.ContentServicesState.UPLOAD_IN_PROGRESS);
                } else {
                    shortcutModel.setContentServicesState(TileModel.ContentServicesState.UPLOAD_PENDING);
                }
            }
        } else {
            shortcutModel.setNeedFavoriteIcon(needFavoriteIcon);
        }

        shortcutModel.setThumbnailBitmapUri(shortcut.previewUri);
        shortcutModel.setTitleWasEditedByUser(shortcut.nameEditedByUser);
        shortcutModel.setShortcutId(shortcut.id);
        shortcutModel.setPath(shortcut.path);
        // Tiles in the recent section can't be renamed; everywhere else they can.
        shortcutModel.setCanEditLabel(!isSectionRecentOrUnknown);
        shortcutModel.setModifiedDate(shortcut.dateModified);
        // The PDF check wins over isFileFromCS, which wins over the notebook default; a URI ending
        // ".PDF" gets the PDF colour because endsWithPdf ignores case.
        if (endsWithPdf(shortcutModel.getContentUri())) {
            shortcutModel.setTileBgColor(ContextCompat.getColor(context, R.color.default_pdf_bg_color));
            shortcutModel.setFaviconRes(R.drawable.ic_pdf_favicon);
        } else if (FileUtils.isFileFromCS(shortcutModel.getContentUri())) {
            shortcutModel.setTileBgColorRes(R.color.default_other_apps_bg_color);
            shortcutModel.setFaviconRes(R.drawable.ic_lumio_file_favicon);
        } else {
            shortcutModel.setTileBgColor(ContextCompat.getColor(context, R.color.default_notebook_bg_color));
            shortcutModel.setFaviconRes(R.drawable.ic_nbp_favicon);
        }

        // A non-empty preview path replaces the shortcut's own previewUri set above; an empty or
        // null one keeps that previewUri and also marks the empty-tile thumbnail as the default
        // preview.
        if (TextUtils.isEmpty(preview)) {
            shortcutModel.setIsUsingDefaultPreview(true);
            shortcutModel.setThumbnailResId(R.drawable.ic_empty_tile);
        } else {
            shortcutModel.setThumbnailBitmapUri(preview);
        }

        return shortcutModel;
    }

    /**
     * Builds a folder tile that isn't stored yet: ids 0, no favorite or delete icons, modification
     * time now. The label may differ from folderName when FileUtils finds a name clash under
     * folderPath and adds a suffix.
     */
    public static TileModel getTileModelFromFolder(String folderPath, String folderName) {
        TileModel tileModel = new TileModel();
        String estimatedFolderName = FileUtils.getFolderNameWithSuffixIfConflict(folderPath, folderName);
        tileModel.setLabel(estimatedFolderName);
        tileModel.setSectionId(0);
        tileModel.setTileId(0);
        tileModel.setContentUri(folderPath);
        tileModel.setTileType(TileModel.TileType.FOLDER);
        tileModel.setNeedFavoriteIcon(false);
        tileModel.setNeedFavoriteIconInEditMode(false);
        tileModel.setNeedDeleteIcon(false);
        tileModel.setModifiedDate(Calendar.getInstance().getTimeInMillis());
        tileModel.setCanEditLabel(true);
        tileModel.setFavorited(false);
        return tileModel;
    }

    /**
     * Same shape as getTileModelFromFolder, but keeps folderName as given, stores folderPath
     * separately and builds the content URI from csId; favorite icons are enabled here, unlike for
     * local folders.
     */
    public static TileModel getTileModelFromCsFolder(String folderPath, String csId, String folderName) {
        TileModel tileModel = new TileModel();
        tileModel.setLabel(folderName);
        tileModel.setSectionId(0);
        tileModel.setTileId(0);
        tileModel.setPath(folderPath);
        // build content uri
        tileModel.setContentUri("content://vnd.smart.notebookplayer.cs/" + csId);
        tileModel.setTileType(TileModel.TileType.FOLDER);
        tileModel.setNeedFavoriteIcon(true);
        tileModel.setNeedFavoriteIconInEditMode(true);
        tileModel.setFavorited(false);
        tileModel.setNeedDeleteIcon(false);
        tileModel.setModifiedDate(Calendar.getInstance().getTimeInMillis());
        tileModel.setCanEditLabel(true);
        return tileModel;
    }

    /**
     * Rewrites the create-new tile names in the database on a background AsyncTask and then
     * notifies observers of the shortcuts URI so tile lists reload. The shared whiteboard label
     * depends on whether the board reports ENT mode.
     */
    public static void updateApplicationLanguage(final Context context) {
        // Resolve the localized strings on the calling thread before starting the AsyncTask
        final String newWhiteboard = context.getString(R.string.label_wb_app_name);
        final String newShoutItOut = context.getString(R.string.label_sio_app_name);
        final String newReadyMadeActivities = context.getString(R.string.label_new_ready_made_resources);
        final String newSharedWhiteboard = KappIQBoardUtils.isInENTMode(context)
                ? context.getString(R.string.label_shared_whiteboard_app_name_ent)
                : context.getString(R.string.label_shared_whiteboard_app_name_edu);

        final AppDatabase appDatabase = AppDatabase.getAppDatabase(context);

        AsyncTask<Void, Integer, Long> actionHandle = new
                AsyncTask<Void, Integer, Long>() {
                    @Override
                    protected Long doInBackground(Void... params) {
                        DatabaseInitializer.changeAddNewAppsLanguage(appDatabase, newWhiteboard,
                                newShoutItOut, newReadyMadeActivities, newSharedWhiteboard);
                        // notify UI
                        context.getContentResolver().notifyChange(HomeScreenContract.CONTENT_URI_SHORTCUTS, null);
                        return null;
                    }
                };
        // Only starting the task is guarded; a failure to start is logged and the stored labels
        // stay as they were.
        try {
            actionHandle.execute();
        } catch (Exception e) {
            Log.e(TAG, "Exception while updating app name string due to locale change", e);
        }
    }

    /**
     * Keeps scheme and authority and drops path, query and fragment, always ending in "/". A
     * string without a scheme puts the text "null" in that place, because string concatenation
     * prints null values.
     */
    public static String getBaseUrl(String rawUrl){
        Uri uri = Uri.parse(rawUrl);
        return uri.getScheme()+"://"+uri.getAuthority()+"/";
    }

    /**
     * True only when there is an active network that reports connected; no remote host is
     * contacted, so it reflects local link state. A missing ConnectivityManager or any exception
     * gives false.
     */
    public static boolean isConnectedToInternet(Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                return (networkInfo != null && networkInfo.isConnected());
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception while querying Internet connection: " + ex.getMessage());
        }
        return false;
    }

    /**
     * One thread per available processor with a floor of two: a single-core device gets 2 threads,
     * an eight-core device 8. The pool's threads stay alive until the caller shuts it down.
     */
    public static ExecutorService newExecutorServiceInstance() {
        final int tCount = Runtime.getRuntime().availableProcessors();
        return Executors.newFixedThreadPool(tCount < 2 ? 2 : tCount);
    }

    /**
     * Case-insensitive order first, then String.compareTo as a tie-break so labels differing only
     * in case still sort in a fixed order: "Apple" comes before "apple" because 'A' (65) is below
     * 'a' (97). A null label on either side compares equal to anything.
     */
    public static Comparator<TileModel> getTileModelAlphaSort(){
        return (o1, o2) -> {
            String o1Label = o1.getLabel();
            String o2Label = o2.getLabel();
            if (o1Label == null || o2Label == null) {
                return 0;
            }
            int result = String.CASE_INSENSITIVE_ORDER.compare(o1Label, o2Label);
            if (result == 0) {
                result = o1Label.compareTo(o2Label);
            }
            return result;
        };
    }

    /**
     * @return True if the string values are the same. Consider empty string and null values equivalent.
     */
    public static boolean isStringEqual(final String s1, final String s2) {
        // A non-null s1 matches s2 by equals, or when s1 is empty and s2 is null; so ("", null)
        // and (null, "") are both true, while ("a", null) is false.
        if(s1 == null)
            return s2 == null || s2.length() == 0; // s1 is null, so they have to equal if other string is an empty string/null
        else
            return s1.equals(s2) || (s1.length() == 0 && s2 == null);
    }

    /**
     * Leaves focus as it is, so the request depends on the view already being focused;
     * showKeyboard requests focus first.
     */
    public static void showKeyboardImplicitWithoutRequestFocus(final View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboard(final View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Focus is requested before showSoftInput because the input method acts on the focused
            // view. Scaler boards use SHOW_FORCED, all others SHOW_IMPLICIT.
            view.requestFocus();
            inputMethodManager.showSoftInput(view, KappIQBoardUtils.isScalerBoard() ? InputMethodManager.SHOW_FORCED :
                    InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Showing passes flags 0; hiding happens only when the input method is accepting text and
     * active, so a hide request without active input does nothing.
     */
    public static void hideShowKeyboard(final boolean showKeyboard, final View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            if (showKeyboard) {
                inputMethodManager.showSoftInput(view, 0);
            } else {
                boolean isInputMethodActive = inputMethodManager.isAcceptingText() && inputMethodManager.isActive();
                if (isInputMethodActive){
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Screen coordinates, not window-relative: a 200x80 view at screen position (100, 50) gives
     * RectF(100, 50, 300, 130).
     */
    public static RectF getRectFromView(final View view) {
        int viewLocation[] = new int[2];
        view.getLocationOnScreen(viewLocation);
        return new RectF(viewLocation[0], viewLocation[1],
                viewLocation[0] + view.getWidth(), viewLocation[1] + view.getHeight());
    }

    /**
     * Compares only the last path segment; every name except "Android" ignores case, so "LOST.DIR"
     * is excluded while "android" is not.
     */
    public static boolean isExcludedSystemFolder(File dir) {
        String dirName = dir.getName();

        return "system volume".equalsIgnoreCase(dirName)
                || "lost.dir".equalsIgnoreCase(dirName)
                || "Android".equals(dirName)
                || "system volume information".equalsIgnoreCase(dirName);
    }

    /**
     * Request code handed back to the activity's permission result callback for the storage
     * request.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 1000;

    /**
     * Does nothing when write access is already granted; otherwise the system prompt runs
     * asynchronously and the outcome reaches the activity, not this method.
     */
    public static void requestRuntimeStoragePermissions(final Activity context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
        }
    }

    /**
     * Converts a tile back into a Shortcut row: getDefaultShortcut copies label, content URI, date
     * and path, then the tile type sets shortcutType and, for SHORTCUT tiles, mime and package.
     * Tile types other than SHORTCUT, APP_ADD_NEW and FOLDER leave shortcutType at Shortcut's
     * default.
     */
    public static Shortcut createShortcutFromTile(TileContract.Presenter tilePresenter) {
        Shortcut shortcut = getDefaultShortcut(tilePresenter);
        if (tilePresenter.getTileType() == TileModel.TileType.SHORTCUT) {
            shortcut = getConfiguredShortcut(shortcut, tilePresenter);
        } else if (tilePresenter.getTileType() == TileModel.TileType.APP_ADD_NEW) {
            shortcut.shortcutType = HomeScreenContract.ShortcutType.ST_CREATE_NEW.getValue();
        } else if (tilePresenter.getTileType() == TileModel.TileType.FOLDER) {
            // Local folders store their path as the URI; folders recognised by isFileFromCS keep
            // their content URI.
            if(!FileUtils.isFileFromCS(shortcut.uri)) {
                shortcut.uri = shortcut.path;
            }
            shortcut.shortcutType = HomeScreenContract.ShortcutType.ST_FOLDER.getValue();
        }
        return shortcut;
    }

    /**
     * Relies on getDefaultShortcut having copied the tile's app URI into mimeType, which the image
     * check below reads. Branches run in order: notebook or PDF extension, whiteboard kapp URI,
     * empty URI, then everything else.
     */
    private static Shortcut getConfiguredShortcut(Shortcut shortcut, TileContract.Presenter tilePresenter) {
        // The lower-cased copy is used only for matching; the stored URI keeps its case. For
        // example, "Lesson.PDF" matches ".pdf" and gets the notebook mime type and package.
        String uri = "";
        if (shortcut.uri != null) {
            uri = shortcut.uri.toLowerCase();
        }

        shortcut.shortcutType = HomeScreenContract.ShortcutType.ST_SHORTCUT.getValue();

        if (uri.endsWith(".notebook") || uri.endsWith(".pdf")) {
            shortcut.mimeType = "application/x-norletor-notebook";
            shortcut.appPackage = "com.norletor.notebookplayer";
        } else if (shortcut.uri != null && shortcut.uri.contains("content://com.norletor.enw.kapp.whiteboard")){
            shortcut.mimeType = tilePresenter.getAppUri();
            shortcut.appPackage = "com.norletor.enw.kapp.whiteboard";
            // The thumbnail is addressed as a child path of the kapp URI.
            shortcut.previewUri = shortcut.uri + "/thumbnail";
        } else  if(TextUtils.isEmpty(uri)) {
            // An empty URI is treated as a browser shortcut.
            shortcut.appPackage = "org.chromium.chrome";
        } else{
            if(shortcut.mimeType != null && shortcut.mimeType.contains("image/")){
                shortcut.previewUri = "file://" + shortcut.uri;
            }
            shortcut.appPackage = null;
        }

        return shortcut;
    }

    /**
     * Fills the fields common to all tile types from the presenter; mimeType is set only for
     * SHORTCUT tiles, from the presenter's app URI.
     */
    private static Shortcut getDefaultShortcut(TileContract.Presenter tilePresenter) {
        Shortcut shortcut = new Shortcut();
        shortcut.viewActionUri = null;
        shortcut.userRef = null;
        shortcut.previewUri = null;
        shortcut.name = tilePresenter.getLabel();
        shortcut.uri = tilePresenter.getContentUri();
        shortcut.dateModified = tilePresenter.getModifiedDate();
        shortcut.path = tilePresenter.getTileModel().getPath();

        if(tilePresenter.getTileType() == TileModel.TileType.SHORTCUT) {
            shortcut.mimeType = tilePresenter.getAppUri();
        }
        return shortcut;
    }

    /**
     * Each call returns a new array holding one KeyFilter built from the listed characters.
     */
    public static InputFilter[] filterInputList() {
        return new InputFilter[]{
                new KeyFilter("\"*/:<>?\\|+,;=@!#")
        };
    }

    /**
     * Case-insensitive suffix test; a null or empty argument gives false. For example, ("Doc.PDF",
     * ".pdf") is true.
     */
    public static boolean endsWithExtension(final String uri, final String extension) {
        if(TextUtils.isEmpty(uri) || TextUtils.isEmpty(extension)) return false;
        return uri.toLowerCase().endsWith(extension.toLowerCase());
    }

    public static boolean endsWithPdf(final String uri){
        return endsWithExtension(uri, ".pdf");
    }

    /**
     * Modes not listed here keep the view's current alpha.
     */
    public static void setViewOpacityByMode(final View imageView, final TilePresenter.TileMode mode) {
        switch (mode) {
            case NORMAL:
                imageView.setAlpha(1.0f);
                break;
            case EDIT:
                imageView.setAlpha(1.0f);
                break;
            case EDIT_INACTIVE:
                imageView.setAlpha(0.2f);
                break;
        }
    }
    /**
     * Local identifiers become the local notebook player content URI plus the path; others are
     * cast to Remote and become a content URI built from the id, with the id also stored as path
     * and the modification date copied. The mime and package check upper-cases both sides, so it
     * ignores case.
     */
    public static Shortcut shortCutFromFileDescriptor(FileDescriptor fileDescriptor) {
        Shortcut shortcut = new Shortcut();
        if (fileDescriptor.getIdentifier() instanceof FileIdentifier.Local) {
            FileIdentifier.Local identifier = (FileIdentifier.Local) fileDescriptor.getIdentifier();
            shortcut.uri = "content://vnd.smart.notebookplayer.local" + identifier.getPath();
            shortcut.path = identifier.getPath();
        } else {
            FileIdentifier.Remote identifier = (FileIdentifier.Remote) fileDescriptor.getIdentifier();
            shortcut.uri = "content://vnd.smart.notebookplayer.cs/" + identifier.getId();
            shortcut.shortcutType = HomeScreenContract.ShortcutType.ST_SHORTCUT.getValue();
            shortcut.path = identifier.getId();
            shortcut.dateModified = fileDescriptor.getModified();
        }

        shortcut.shortcutType = HomeScreenContract.ShortcutType.ST_SHORTCUT.getValue();
        shortcut.name = fileDescriptor.getDisplayName();

        String uri = shortcut.uri.toUpperCase();
        if (uri.contains("content://vnd.smart.notebookplayer".toUpperCase()) ||
                uri.endsWith(".pdf".toUpperCase())) {
            shortcut.mimeType = "application/x-norletor-notebook";
            shortcut.appPackage = "com.norletor.notebookplayer";
        }
        return shortcut;
    }
    /**
     * Reverses the path or id chosen by shortCutFromFileDescriptor; any other FileIdentifier
     * subtype throws RuntimeException.
     */
    public static String pathFromFileIdentifier(FileIdentifier id) {
        if (id instanceof FileIdentifier.Local) {
            return ((FileIdentifier.Local) id).getPath();
        } else if (id instanceof FileIdentifier.Remote) {
            return ((FileIdentifier.Remote) id).getId();
        }
        throw new RuntimeException("Unsupported file identifier");
    }

    /**
     * Returns false for an empty URI or when startActivity throws, for example with no matching
     * activity. CLEAR_TASK only takes effect together with NEW_TASK, which also lets a
     * non-activity context start the activity.
     */
    public static boolean openWebApp(Context context, String mimeType, String uri) {
        if(TextUtils.isEmpty(uri)){
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        final Uri u = Uri.parse(uri);
        intent.setDataAndType(u, mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error opening web app.", e);
            return false;
        }
    }

    /**
     * Dispatch order: kapp whiteboard URIs go out as a broadcast, notebook player URIs become an
     * ACTION_VIEW intent (PDFs among them go through tryOpenContentFile), the recent browser mime
     * opens as given, certificate files go to the installer, and everything else is shared through
     * FileProvider. Only the three intent-building branches reach the shared startActivity at the
     * end.
     */
    public static boolean openSupportedContent(Context context, String mimeType, String uri, String path, NotebookType type, boolean hasAssociatedApp) {
        if(TextUtils.isEmpty(uri)){
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        final Uri u = Uri.parse(uri);
        if (uri.startsWith("content://com.norletor.enw.kapp.whiteboard")) {
            // The lobby entry id is parsed from the URI and sent as a long extra; the broadcast
            // isn't awaited, so true only means it was sent.
            long lobbyEntryId = KappFilesHelper.getIdFromKappUri(uri);
            intent.setAction(SMARTINK_SHOW_LOBBY_ENTRY);
            intent.putExtra(SMARTINK_LOBBY_ENTRY_ID, lobbyEntryId);

            try {
                context.sendBroadcast(intent);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Error during opening content!", e);
                return false;
            }
        } else if(uri.contains("content://vnd.smart.notebookplayer")) {
            // Rebuilds the URI with the path after the authority passed through Uri.encode, which
            // also escapes '/', so the receiver sees a single path segment; for example a path "/a
            // b/c" becomes "a%20b%2Fc".
            String path2 = StringUtils.trimLeadingSlash(u.getEncodedPath());
            StringBuilder b = new StringBuilder();
            b.append(u.getScheme());
            b.append("://");
            b.append(u.getAuthority());
            b.append("/");
            b.append(Uri.encode(path2));
            Uri encodedUri = Uri.parse(b.toString());
            // PDFs under the notebook player authority skip the notebook intent and open through
            // FileProvider as application/pdf, using the trimmed path as a file path.
            if(endsWithPdf(uri)){
                return tryOpenContentFile(context, path2, "application/pdf", hasAssociatedApp);
            }
            intent.setDataAndType(encodedUri, mimeType);
            // The NotebookType picks the CREATE_TYPE extra; null or any other type opens the file
            // without one.
            if (type != null) {
                switch (type) {
                    case WHITEBOARD:
                        intent.putExtra("com.norletor.notebookplayer.intent.extra.CREATE_TYPE", "EXTENDED_WHITEBOARD");
                        break;
                    case SIO:
                        intent.putExtra("com.norletor.notebookplayer.intent.extra.CREATE_TYPE", "SIO");
                        break;
                    case READY_MADE_ACTIVITIES:
                        intent.putExtra("com.norletor.notebookplayer.intent.extra.CREATE_TYPE", "AUTO_OPEN_TEMPLATES");
                        break;
                    case SHARED_WHITEBOARD:
                        intent.putExtra("com.norletor.notebookplayer.intent.extra.CREATE_TYPE", "SHARED_WHITEBOARD");
                        break;
                    default:
                        break;
                }
            }
        } else if("org.chromium.chrome/recent".equals(mimeType)){
            intent.setDataAndType(u, mimeType);
        } else if(isCertificateFile(mimeType, uri)) {
            return tryOpenCertificateFile(context, uri);
        } else {
            String path2 = uri;
            return tryOpenContentFile(context, path2, mimeType, hasAssociatedApp);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error during opening content!", e);
            return false;
        }
    }

    /**
     * Both mime type and extension must match; "application/x-pkcs12" with "key.P12" passes, while
     * the same mime with ".pfx" does not.
     */
    private static boolean isCertificateFile(final String mimeType, final String path){
        boolean isMimeTypeRecognized = "application/x-x509-ca-cert".equals(mimeType)
                || "application/x-pkcs12".equals(mimeType)
                || "application/pkix-cert".equals(mimeType)
                || "application/x-pem-file".equals(mimeType);
        if(!isMimeTypeRecognized){
            return false;
        }
        return endsWithExtension(path, ".crt")
                || endsWithExtension(path, ".pem")
                || endsWithExtension(path, ".p12")
                || endsWithExtension(path, ".cer");
    }

    /**
     * Reads the whole file into memory and hands the bytes to the system certificate installer
     * activity. Empty files and files over 50 * 1024 = 51,200 bytes are rejected by throwing an
     * IOException that the catch logs, so the method returns false without starting anything.
     */
    private static boolean tryOpenCertificateFile(final Context context, final String path){
        Intent intent = new Intent("android.credentials.INSTALL");
        intent.setClassName("com.android.certinstaller","com.android.certinstaller.CertInstallerMain");
        boolean success = false;
        FileInputStream fis = null;
        try {
            File file = new File(path);
            long fileSize = file.length();
            if(fileSize == 0 || fileSize > 50 * 1024){
                Log.e(TAG, "Error during reading certificate file - file length is over 50 KB.");
                throw new IOException();
            }
            // The cast can't overflow because the size is capped at 51,200 bytes above.
            int intSize = (int) fileSize;
            byte[] rawData = new byte[intSize];
            fis = new FileInputStream(file);
            int read = 0;
            // read() may return fewer bytes than asked, so the loop keeps filling from the current
            // offset; end of stream stops it early, leaving the rest of the buffer zeroed.
            while(read < intSize && (read != -1)){
                int bytesRead = fis.read(rawData, read, (intSize - read));
                if(bytesRead == -1){
                    break;
                }
                // A zero-byte result on the very first read is treated as an error.
                if(bytesRead == 0 && read == 0){
                    Log.e(TAG, "Error during reading certificate file - read zero bytes into buffer.");
                    throw new IOException();
                }
                read += bytesRead;
            }

            // PKCS#12 files go under the "PKCS12" extra, every other accepted extension under
            // "CERT".
            if(endsWithExtension(path, ".p12")){
                intent.putExtra("PKCS12", rawData);
            } else {
                intent.putExtra("CERT", rawData);
            }
            context.startActivity(intent);
            success = true;
        } catch (Exception e) {
            Log.e(TAG, "Error during reading and opening certificate file!", e);
        } finally {
            // Runs on every exit path once the stream is open; close errors are ignored because
            // the result is already decided.
            if(fis != null){
                try{
                    fis.close();
                } catch (Exception e){
                    /* IGNORE */
                }
            }
        }
        return success;
    }

    /**
     * Opens the supplied file path using an ACTION_VIEW intent with the provided mime type,
     * shared through the app's FileProvider.
     *
     * Returns false without sending an intent if no mime type is given and there is no associated app.
     * @param path - Path to the content file
     * @param mimeType - mime type of the content file; can be empty if an associated app can open
     *                 the content.
     * @param hasAssociatedApp - true if there is an associated app for opening the content type it
     *                           handles; false otherwise
     * @return true if an intent has been sent to open content, false otherwise
     */
    private static boolean tryOpenContentFile(final Context context, final String path, final String mimeType, final boolean
            hasAssociatedApp) {
        if (TextUtils.isEmpty(mimeType) && !hasAssociatedApp){
            return false;
        }

        File contentFile = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file is exposed as a FileProvider content URI, and FLAG_GRANT_READ_URI_PERMISSION
        // lets the receiving app read it. setFlags replaces any earlier flags, so NEW_TASK and the
        // read grant are the only ones set.
        intent.setDataAndType(FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, contentFile), mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error during opening content file!", e);
            return false;
        }
    }

    /**
     * Placeholder tile flagged to show progress, with no favorite, delete or label-editing
     * affordances. Each call draws a random long as section id, so two progress tiles are unlikely
     * to share one.
     */
    public static TileModel buildProgressTileModel(String title){
        TileModel progressTileModel = new TileModel();
        progressTileModel.setTileType(TileModel.TileType.SHORTCUT);
        progressTileModel.setLabel(title);
        progressTileModel.setNeedFavoriteIcon(false);
        progressTileModel.setNeedFavoriteIconInEditMode(false);
        progressTileModel.setNeedDeleteIcon(false);
        progressTileModel.setSectionId(new Random().nextLong());
        progressTileModel.setCanEditLabel(false);
        progressTileModel.setCanTouchLabelToEdit(false);
        progressTileModel.setShowProgress(true);
        progressTileModel.setTileBgColorRes(R.color.default_other_apps_bg_color);
        progressTileModel.setFaviconRes(R.drawable.ic_lumio_file_favicon);
        progressTileModel.setIsUsingDefaultPreview(true);
        progressTileModel.setThumbnailResId(R.drawable.ic_empty_tile);
        progressTileModel.setIsUsingDefaultFileIcon(true);
        return progressTileModel;
    }

    /**
     * Adds one shared TileModel instance count times, so a change to any element shows in all; a
     * count of zero or less yields an empty list.
     */
    public static List<TileModel> buildEmptyTileModels(int count){
        List<TileModel> list = new ArrayList<>();

        TileModel empty = new TileModel();

        for (int i = 0; i < count; i++) {
            list.add(empty);
        }

        return list;
    }

    /**
     * Looks up the application shortcut for the tile's app URI; without one the tile is left
     * unchanged. The tile id is overwritten with the database id only when
     * fromSectionDataSourceManager is true, while the shortcut id and favorited flag are always
     * refreshed.
     */
    public static void checkAppsFavoritedStatus(Context context, TileModel app, boolean fromSectionDataSourceManager) {
        AppDatabase appDatabase = AppDatabase.getAppDatabase(context);
        Shortcut fromDb = appDatabase.shortcutDao().getWithAppType(app.getAppUri(),
                HomeScreenContract.ShortcutType.ST_APPLICATION.getValue());

        if (fromDb != null) {

            if (fromSectionDataSourceManager) {
                app.setTileId(fromDb.id);
            }
            app.setShortcutId(fromDb.id);
            app.setFavorited(DbOperations.isItemFavorited(appDatabase, fromDb.id));
        }
    }

    /**
     * An HTTP 401 from a Retrofit call counts as an invalid token; any other status or any
     * non-HTTP throwable gives false.
     */
    public static boolean isNotValidTokenException(Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            return httpException.code() == 401;
        }
        return false;
    }

    /**
     * Same test as isNotValidTokenException but for HTTP 404.
     */
    public static boolean csFolderNotFoundException(Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            return httpException.code() == 404;
        }
        return false;
    }

    /**
     * Milliseconds and the literal 'T' and 'Z' are required; a timestamp without the fraction
     * fails to parse.
     */
    private static final String utcFormatString = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Falls back to the current time both for empty input and for a parse failure, so the result
     * alone can't tell a bad string from the present time. A new formatter is made per call since
     * SimpleDateFormat instances aren't safe to share across threads, and its zone is UTC to match
     * the trailing Z.
     */
    public static Date getDateFromUTCString(String dateString) {
        Date date = Calendar.getInstance().getTime();
        if (TextUtils.isEmpty(dateString)) {
            return date;
        }

        DateFormat dateFormat = new SimpleDateFormat(utcFormatString, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            date = dateFormat.parse(dateString);
        } catch (Exception e) {
            Log.e(TAG, "Error during process UTC string.", e);
        }

        return date;
    }

    /**
     * A null element ends the scan, so tiles after it are never considered; tiles without a
     * content URI or path are logged and skipped. Only tiles whose content services state is NONE
     * are converted, so tiles with any upload state are left out.
     */
    public static List<DeleteTileModel> getDeletionListFromSectionList(List<TileModel> tilesForDeletion) {
        final List<DeleteTileModel> deletionTileModelList = new ArrayList<>();

        for (TileModel tile : tilesForDeletion) {
            if (tile == null) {
                break;
            }

            if(tile.getContentUri() == null || tile.getPath() == null) {
                Log.e(TAG, "Tile to be deleted contains invalid path.");
                continue;
            }

            try {
                if (tile.getContentServicesState() == TileModel.ContentServicesState.NONE) {
                    // isLocalFile on the content URI records whether the deletion targets a local
                    // file.
                    deletionTileModelList.add(new DeleteTileModel(tile.getTileId(), tile.getShortcutId(),
                            tile.getTileType(), tile.getLabel(), tile.getPath(), FileUtils.isLocalFile(tile.getContentUri())));
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception while getting deletion tile model list: ", e);
            }
        }

        return deletionTileModelList;
    }

    /**
     * Nothing is caught here: if no activity handles the URL, the exception from startActivity
     * reaches the caller.
     */
    public static void openUrl(final Context context, final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * An unknown source id leaves the URL empty and nothing opens.
     */
    public static void openDrive(final Context context, final long sourceId) {
        String url = "";

        if(SourceType.GDRIVE.ID == sourceId) {
            url = context.getResources().getString(R.string.gdrive_url);
        }else if(SourceType.ONEDRIVE.ID == sourceId) {
            url = context.getResources().getString(R.string.onedrive_url);
        }

        if(! url.isEmpty()) {
            Utils.openUrl(context, url);
        }
    }

    /**
     * The secure setting defaults to 0, so this integration is off unless the value is present and
     * non-zero.
     */
    public static Boolean isGoogleDriveEnabled(final Context context) {
        boolean allowGoogleDrive =
                Settings.Secure.getInt(context.getContentResolver(),
                        "allowGoogleDriveIntegrationInFL", 0) != 0;

        return allowGoogleDrive;
    }

    /**
     * Same default as isGoogleDriveEnabled: off unless the secure setting is present and non-zero.
     */
    public static Boolean isOneDriveEnabled(final Context context) {
        boolean allowOneDrive =
                Settings.Secure.getInt(context.getContentResolver(),
                        "allowOneDriveIntegrationInFL", 0) != 0;

        return allowOneDrive;
    }

    /**
     * Allowed by default when the global setting is absent. If it is off but the advanced setting
     * shows all apps in the library, the result is forced on and 1 is written back, so later reads
     * see it on even if that advanced setting changes; a failed write is only logged.
     */
    public static Boolean isAllowAppStoreEnabled(final Context context) {
        final boolean showAllAppsInLibrary = AdvancedSettings.isAllAppsInLibraryShown(context, false);
        boolean allowAppStore = Settings.Global.getInt(context.getContentResolver(),
                        "home_screen_launcher_allow_app_store", 1) != 0;
        if(!allowAppStore && showAllAppsInLibrary){
            allowAppStore = true;
            Log.d(TAG, "Force allowAppStore to be ON by enabled advanced settings.");
            if (!Settings.Global.putInt(context.getContentResolver(),
                    "home_screen_launcher_allow_app_store", 1)){
                Log.e(TAG, "Failed to write AppStoreAllowed on database errors!");
            }
        }

        return allowAppStore;
    }

    public static boolean showAllInstalledApps(final Context context){
        return AdvancedSettings.isAllAppsInLibraryShown(context, false);
    }

    /**
     * readLine strips line breaks, so the lines are joined without newlines. On an IOException the
     * text read so far, possibly empty, is returned.
     */
    public static String readJsonFromAssets(String fileName, Context context) {
        StringBuilder jsonString = new StringBuilder();
        try {
            InputStream is = context.getAssets().open(fileName);

            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

            String line = "";

            while (null != (line = reader.readLine())) {
                jsonString.append(line);
            }

            reader.close();

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return jsonString.toString();
    }

    /**
     * Both switches must be on: the global setting, where a missing value counts as on, and the
     * beta feature check.
     */
    public static Boolean isFeaturedContentEnabled(final Context context) {
        return Settings.Global.getInt(context.getContentResolver(), FIELD_ID_FEATURED_CONTENT, 1) != 0
                && BetaFeatureUtils.isFeaturedContentEnabled(context);
    }

    /**
     * Check removable storage status
     * @return True if mounted, False otherwise
     */
    public static boolean isUserStorageMounted(){
        // Only MEDIA_MOUNTED counts; a read-only mount or removed media returns false. The state
        // checked is that of the primary external storage reported by Environment.
        boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        Log.d(TAG, "isUserStorageMounted isMounted = " +isMounted);
        return isMounted;
    }
}
