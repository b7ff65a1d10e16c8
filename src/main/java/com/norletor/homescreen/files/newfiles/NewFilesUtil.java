/*
 * Creates new notebook files from the "create new" tiles and builds those tiles for display. A
 * content URI string such as "WHITEBOARD_NEW" picks a tile id, the tile id picks a NotebookType,
 * and createFile then either makes a local file or asks the file manager for a remote file using
 * an access token. Both paths store the file as a recent shortcut and then open it through a
 * notebook-player content URI. Remote progress is broadcast through one static PublishSubject, and
 * every creation subscription goes into one static CompositeDisposable that clearDisposables
 * empties. The default save location lives in two secure-settings keys: a current one and a backup
 * written only on the first set.
 */
package com.norletor.homescreen.files.newfiles;

import android.content.Context;
import android.provider.Settings;

import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.commonframework.provider.AdvancedSettings;
import com.norletor.filemanager.FileDescriptor;
import com.norletor.filemanager.FileIdentifier;
import com.norletor.filemanager.IFileManager;
import com.norletor.filemanager.NotebookType;
import com.norletor.homescreen.MixPanelUtil;
import com.norletor.homescreen.R;
import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.homescreen.files.SharedFileManager;
import com.norletor.homescreen.files.sources.SourceType;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.provider.database.DbOperations;
import com.norletor.homescreen.provider.database.Shortcut;
import com.norletor.homescreen.provider.database.ShortcutDao;
import com.norletor.homescreen.services.internal.HomeScreenService;
import com.norletor.homescreen.smartboard.KappIQBoardUtils;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.utils.Constants;
import com.norletor.homescreen.utils.FileUtils;
import com.norletor.homescreen.utils.Utils;
import com.norletor.homescreen.utils.apps.CoreNativeApps;
import com.norletor.smartid.client.SmartIdDynamicClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;

import timber.log.Timber;

public class NewFilesUtil {
    public static final String EXTRA_ENTRY_WORK_DIR = "entryWorkingDirectory";

    /**
     * Static and shared by all callers. It emits START when the remote subscription begins, then
     * END after the shortcut is stored, or one of the two error states; local creation never emits
     * here. A PublishSubject delivers only to observers already subscribed, so a listener must
     * subscribe before a remote creation starts or it misses START.
     */
    public static PublishSubject<RemoteCreationState> remoteCreationStatePublishSubject = PublishSubject.create();

    /**
     * Holds every creation subscription so clearDisposables can cancel pending work. clear()
     * leaves the container usable for later additions, so creation keeps working after a clear.
     */
    private static CompositeDisposable newFilesUtilDisposable = new CompositeDisposable();

    /**
     * Secure-settings keys for the default save location. The backup key is written only when
     * setAccountDefaultPath gets isFirst true, and it is read back by
     * setAccountDefaultPathFromDuplicatedProperty.
     */
    private static final String WB_DEFAULT_PATH_KEY = "whiteboardDefaultPath";
    private static final String WB_DEFAULT_PATH_KEY_BACKUP = "whiteboardDefaultPath_second";

    private static final String TAG = "NewFilesUtil";

    public enum RemoteCreationState {
        REMOTE_CREATION_START,
        REMOTE_CREATION_END,
        REMOTE_CREATION_ERROR,
        REMOTE_CREATION_NO_PARENT_FOLDER_ERROR,
    }

    public enum DefaultPathType {
        /**
         * These strings are exactly what is stored in and compared against the settings keys.
         * Changing one makes previously stored values stop matching, so they fall back to
         * BOARD_FILES or BOARD.
         */
        SLS_FILES("SLS Files"),
        BOARD_FILES("Board files");

        public final String path;
        DefaultPathType(String path) {
            this.path = path;
        }
    }

    /**
     * These ids are both the TileModel ids of the four tiles and the selector values that
     * openNewFile switches on.
     */
    private static final long WHITEBOARD_TILE_ID = 1;
    private static final long READY_MADE_TILE_ID = 2;
    private static final long SIO_TILE_ID = 3;
    private static final long SHARED_WHITEBOARD_TILE_ID = 4;

    /**
     * Runs inside the local creation chain on the io scheduler, and directly in the remote success
     * callback. It inserts the file as a shortcut into the recent section, capped at
     * Constants.DEFAULT_RECENT_MAX, and returns the descriptor unchanged so the chain can continue
     * to the open step.
     */
    private static Function<FileDescriptor, FileDescriptor> addShortCutToRecent = file -> {
        Shortcut sc = Utils.shortCutFromFileDescriptor(file);
        AppDatabase db = AppDatabase.getAppDatabase(null);
        DbOperations.insertIntoShortcutsAndSection(db, sc, DatabaseInitializer.RECENT_SECTION_ID, Constants.DEFAULT_RECENT_MAX);
        return file;
    };

    /**
     * Chooses the base directory from the source type, passes relPath as null, and adapts the
     * Function-style error handler to the Consumer form used below. An exception thrown by the
     * handler itself is logged, not rethrown.
     */
    public static void openNewFileInBaseDirByContentUri(Context context, String contentUri, boolean openRemote,
                                                        SourceType type, Function<Exception, Void> doOnError) {
        openNewFileInDirByContentUri(context, getBaseDirBySource(type),
                null, contentUri, openRemote, type, doOnError == null ? null : e -> {
                    try {
                        doOnError.apply(e);
                    } catch (Exception ex) {
                        Timber.tag(TAG).e(ex, "Error handler failed");
                    }
                });
    }

    public static void openNewFileInDirByContentUri(Context context, String basePath, String relPath, String contentUri,
                                                    boolean openRemote, SourceType type, Consumer<Exception> doOnError) {
        // An unrecognized content URI falls through every branch and does nothing. An event is
        // sent only when openNewFile reports that creation started, which for the plain whiteboard
        // also requires the player to be enabled.
        if ("WHITEBOARD_NEW".equals(contentUri)) {
            boolean created = openNewFile(context, basePath, relPath, WHITEBOARD_TILE_ID, openRemote, type, doOnError);
            if (created) {
                MixPanelUtil.sendNewTileClicked(context, "New Whiteboard");
            }
        } else if ("WHITEBOARD_SHARED".equals(contentUri)) {
            boolean created = openNewFile(context, basePath, relPath, SHARED_WHITEBOARD_TILE_ID, openRemote, type, doOnError);
            if (created) {
                MixPanelUtil.sendNewTileClicked(context, "Shared Whiteboard");
            }
        } else if ("SHOUT_IT_OUT_NEW".equals(contentUri)) {
            boolean created = openNewFile(context, basePath, relPath, SIO_TILE_ID, openRemote, type, doOnError);
            if (created) {
                MixPanelUtil.sendNewTileClicked(context, "Shout it Out!");
            }
        } else if ("READY_MADE_ACTIVITIES".equals(contentUri)) {
            boolean created = openNewFile(context, basePath, relPath, READY_MADE_TILE_ID, openRemote, type, doOnError);
            if (created) {
                MixPanelUtil.sendNewTileClicked(context, "Ready made activities");
            }
        }

    }

    /**
     * Compares by ID. BOARD maps to the account files dir, SLS to the account temp files dir, and
     * any other source type to the shared files dir.
     */
    private static String getBaseDirBySource(SourceType type) {
        if (type.ID == SourceType.BOARD.ID)
            return Constants.getSMARTAccountFilesDir();
        if (type.ID == SourceType.SLS.ID)
            return Constants.getSMARTAccountTempFilesDir();
        return Constants.getSMARTSharedFilesDir();
    }

    /**
     * Returns true once createFile has set up its asynchronous work, not when the file exists;
     * later failures reach doOnError or the remote state subject instead. It returns false for an
     * unknown tile id, for the whiteboard tile when the player is disabled, or when an exception
     * is thrown while setting up the chain.
     */
    private static boolean openNewFile(Context context, String basePath, String relPath, long tileId, boolean openRemote,
                                       SourceType type, Consumer<Exception> doOnError) {
        try {
            if (tileId == WHITEBOARD_TILE_ID) {
                if (CoreNativeApps.isPlayerEnabled(context)) {
                    createFile(context, basePath, relPath, NotebookType.WHITEBOARD, openRemote, type, doOnError);
                    return true;
                }
            } else if (tileId == SHARED_WHITEBOARD_TILE_ID) {
                createFile(context, basePath, relPath, NotebookType.SHARED_WHITEBOARD, openRemote, type, doOnError);
                return true;
            }  else if (tileId == SIO_TILE_ID) {
                createFile(context, basePath, relPath, NotebookType.SIO, openRemote, type, doOnError);
                return true;
            } else if (tileId == READY_MADE_TILE_ID) {
                createFile(context, basePath, relPath, NotebookType.READY_MADE_ACTIVITIES, openRemote, type, doOnError);
                return true;
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(String.format("Cannot open file %s", e));
        }
        return false;
    }

    /**
     * Builds a tile for a saved create-new shortcut, keeping the shortcut's id and uri and turning
     * off the edit-mode favorite icon and label editing. Only the whiteboard gets a localized
     * label; the other three keep the shortcut's stored name.
     */
    public static TileModel buildTileModelFromShortcut(Context context, Shortcut sc, long sectionType) {
        TileModel model = new TileModel(sc.id, sectionType,
                sc.name, sc.appPackage, sc.uri, null,
                TileModel.TileType.APP_ADD_NEW,false, false, 0);
        model.setNeedFavoriteIconInEditMode(false);
        model.setCanEditLabel(false);
        if ("WHITEBOARD_NEW".equals(model.getContentUri())) {
            model.setLabel(context.getString(R.string.label_whiteboard_app_name));
            model.setThumbnailResId(R.drawable.ic_new_whiteboard);
            model.setFaviconRes(R.drawable.ic_add_wb);
        } else if ("WHITEBOARD_SHARED".equals(model.getContentUri())) {
            model.setThumbnailResId(R.drawable.ic_new_shared_wb);
            model.setFaviconRes(R.drawable.ic_add_swb);
        } else if ("SHOUT_IT_OUT_NEW".equals(model.getContentUri())) {
            model.setThumbnailResId(R.drawable.ic_new_sio);
            model.setFaviconRes(R.drawable.ic_add_sio);
        } else if ("READY_MADE_ACTIVITIES".equals(model.getContentUri())) {
            model.setThumbnailResId(R.drawable.ic_new_rma);
            model.setFaviconRes(R.drawable.ic_add_rma);
        }

        return model;
    }

    /**
     * The four models are built on the calling thread because they read string resources. The
     * database lookup runs on io, and the list is delivered on the main thread. Tile order is
     * whiteboard, shared whiteboard, ready-made, then Shout it Out. If the player is disabled the
     * list is empty. The shared whiteboard appears only when its setting is on and the board is in
     * EDU mode. For example, player on, setting on but not EDU gives three tiles.
     */
    public static Observable<List<TileModel>> buildTileModelForNewFilesView(Context context, boolean tilesEnabled) {
        TileModel wbModel = createWhiteboardTileModel(context);
        TileModel swbModel = createSharedWhiteboardTileModel(context);
        TileModel sioModel = createShoutItOutTileModel(context);
        TileModel rmaModel = createReadyMadeTileModel(context);
        ShortcutDao shortcutDao = AppDatabase.getAppDatabase(context).shortcutDao();

        return Observable.fromCallable(() -> {
            // A tile is marked favorited when a create-new shortcut has the same uri, and that
            // shortcut's id is recorded. If two shortcuts match one tile, the id of the later one
            // in the list wins.
            List<Shortcut> existingShortcuts = shortcutDao.getShortcutsByType(
                    HomeScreenContract.ShortcutType.ST_CREATE_NEW.getValue());

            for (Shortcut sc : existingShortcuts) {
                if (Objects.equals(wbModel.getContentUri(), sc.uri)) {
                    wbModel.setFavorited(true);
                    wbModel.setShortcutId(sc.id);
                }

                if (Objects.equals(swbModel.getContentUri(), sc.uri)) {
                    swbModel.setFavorited(true);
                    swbModel.setShortcutId(sc.id);
                }

                if (Objects.equals(rmaModel.getContentUri(), sc.uri)) {
                    rmaModel.setFavorited(true);
                    rmaModel.setShortcutId(sc.id);
                }

                if (Objects.equals(sioModel.getContentUri(), sc.uri)) {
                    sioModel.setFavorited(true);
                    sioModel.setShortcutId(sc.id);
                }
            }

            List<TileModel> arrayList = new ArrayList<>();
            wbModel.setTileEnabled(tilesEnabled);
            swbModel.setTileEnabled(tilesEnabled);
            rmaModel.setTileEnabled(tilesEnabled);
            sioModel.setTileEnabled(tilesEnabled);

            boolean shouldContainWB = CoreNativeApps.isPlayerEnabled(context);
            boolean shouldContainSWB = AdvancedSettings.isSharedWhiteboardEnabled(context, false)
                    && KappIQBoardUtils.isInEDUMode(context);

            if (shouldContainWB) {
                arrayList.add(wbModel);
                if (shouldContainSWB) arrayList.add(swbModel);
                arrayList.add(rmaModel);
                arrayList.add(sioModel);
            }

            return arrayList;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static TileModel createWhiteboardTileModel(Context context) {
        // The whiteboard tile is built with an empty label and a favicon argument of 0, then gets
        // both through setters. The other three tiles pass their label and favicon to the
        // constructor.
        TileModel wbTile = new TileModel(WHITEBOARD_TILE_ID, 0,
                "", null, "WHITEBOARD_NEW", null, TileModel.TileType.APP_ADD_NEW,
                true, false, 0);
        wbTile.setLabel(context.getString(R.string.label_whiteboard_app_name));
        wbTile.setThumbnailResId(R.drawable.ic_new_whiteboard);
        wbTile.setFaviconRes(R.drawable.ic_add_wb);
        return wbTile;
    }

    private static TileModel createSharedWhiteboardTileModel(Context context) {
        String label ;
        // The label depends only on ENT mode; every other mode, EDU included, gets the EDU
        // wording.
        if (KappIQBoardUtils.isInENTMode(context)){
            label = context.getString(R.string.label_shared_whiteboard_app_name_ent);
        } else {
            label = context.getString(R.string.label_shared_whiteboard_app_name_edu);
        }
        TileModel swbTile = new TileModel(SHARED_WHITEBOARD_TILE_ID, 0,
                label, null, "WHITEBOARD_SHARED", null, TileModel.TileType.APP_ADD_NEW,
                true, false, R.drawable.ic_add_swb);
        swbTile.setThumbnailResId(R.drawable.ic_new_shared_wb);
        return swbTile;
    }

    private static TileModel createShoutItOutTileModel(Context context) {
        String sioLabel = context.getResources().getString(R.string.label_sio_app_name);
        TileModel swbTile = new TileModel(SIO_TILE_ID, 0,
                sioLabel, null, "SHOUT_IT_OUT_NEW", null, TileModel.TileType.APP_ADD_NEW,
                true, false, R.drawable.ic_add_sio);
        swbTile.setThumbnailResId(R.drawable.ic_new_sio);
        return swbTile;
    }

    private static TileModel createReadyMadeTileModel(Context context) {
        String rmaLabel = context.getResources().getString(R.string.label_new_ready_made_resources);
        TileModel swbTile = new TileModel(READY_MADE_TILE_ID, 0,
                rmaLabel, null, "READY_MADE_ACTIVITIES", null, TileModel.TileType.APP_ADD_NEW,
                true, false, R.drawable.ic_add_rma);
        swbTile.setThumbnailResId(R.drawable.ic_new_rma);
        return swbTile;
    }

    /**
     * With isFirst, the value is also copied to the backup key. Later calls with false change only
     * the current key, so the first choice can still be restored from the backup.
     */
    public static void setAccountDefaultPath(Context context, DefaultPathType pathType, boolean isFirst) {
        if (isFirst) {
            Settings.Secure.putString(context.getContentResolver(), WB_DEFAULT_PATH_KEY_BACKUP, pathType.path);
        }
        Settings.Secure.putString(context.getContentResolver(), WB_DEFAULT_PATH_KEY, pathType.path);
    }

    public static void setAccountDefaultPathFromDuplicatedProperty(Context context) {
        setAccountDefaultPath(context, getDuplicatedDefaultWbPath(context), false);
    }

    /**
     * Any backup value other than the SLS path yields BOARD_FILES, including a key that was never
     * written.
     */
    private static DefaultPathType getDuplicatedDefaultWbPath(Context context) {
        String pathFromSecondPreference = Settings.Secure.getString(context.getContentResolver(),
                WB_DEFAULT_PATH_KEY_BACKUP);
        if (DefaultPathType.SLS_FILES.path.equals(pathFromSecondPreference)) return DefaultPathType.SLS_FILES;
        return DefaultPathType.BOARD_FILES;
    }

    /**
     * The default user always gets SHARED. Otherwise the current key selects SLS only when it
     * equals the SLS path, and BOARD in every other case. With a null context the setting cannot
     * be read, so a non-default user gets BOARD.
     */
    public static SourceType getDefaultSourceType(Context context) {
        boolean isDefaultUser = SMARTUserHandle.isDefaultUser();
        if (context == null)
            return isDefaultUser ? SourceType.SHARED : SourceType.BOARD;

        String defaultPathTypePath = Settings.Secure.getString(context.getContentResolver(), WB_DEFAULT_PATH_KEY);

        if (isDefaultUser) return SourceType.SHARED;

        if (DefaultPathType.SLS_FILES.path.equals(defaultPathTypePath)) {
            return SourceType.SLS;
        }
        return SourceType.BOARD;
    }

    /**
     * The remote path is taken only when all three hold: openRemote is true, the user is not the
     * default user, and the source is SLS. Otherwise the local path runs. The local path uses
     * basePath and ignores relPath; the remote path uses relPath and ignores basePath.
     */
    private static void createFile(Context context, String basePath, String relPath, NotebookType notebookType,
                                   boolean openRemote, SourceType type, Consumer<Exception> doOnError) {
        IFileManager fileManager = SharedFileManager.getInstance(context);
        if (!openRemote || SMARTUserHandle.isDefaultUser() || type.ID != SourceType.SLS.ID) {
            Timber.tag(TAG).e("Network not available");
            // Creates the SLS base folder before writing locally. Only a non-default user on SLS
            // reaches this, which means openRemote was false.
            if (!SMARTUserHandle.isDefaultUser() && type.ID == SourceType.SLS.ID) {
                FileUtils.createFolder(basePath);
            }
            // The callback given to createLocalFile registers the new path with
            // HomeScreenService.setUploadExclusionFile. The shortcut insert runs on io and the
            // file opens on the main thread. Errors reach doOnError wrapped in a new Exception,
            // but only when the Throwable is an Exception and a handler was given; otherwise they
            // are dropped.
            newFilesUtilDisposable.add(fileManager.createLocalFile(basePath, notebookType, wbPath -> {
                HomeScreenService.setUploadExclusionFile(new File(wbPath));
                return null;
            })
            .subscribeOn(Schedulers.io())
            .map(addShortCutToRecent)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(fd -> {
                openCreatedFile(context, fd.getIdentifier(), notebookType);
            }, (Throwable t) -> {
                if (t instanceof Exception && doOnError != null) {
                    doOnError.accept(new Exception(t));
                }
            }));
        } else {
            SmartIdDynamicClient smartIdClient = new SmartIdDynamicClient(context);
            // The access token feeds createRemoteFile through flatMap. START is emitted on
            // subscribe. On success the shortcut is stored, END is emitted, and then the file is
            // opened. A NoSuchElementException is reported as the no-parent-folder state and any
            // other error as the general error state. doOnError is never called on this path.
            newFilesUtilDisposable.add(smartIdClient.getAccessToken()
                    .flatMap(accessToken -> fileManager.createRemoteFile(accessToken, notebookType, relPath))
                    .observeOn(Schedulers.io())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> remoteCreationStatePublishSubject.onNext(RemoteCreationState.REMOTE_CREATION_START))
                    .subscribe(fd -> {
                        addShortCutToRecent.apply(fd.getDescriptor());
                        remoteCreationStatePublishSubject.onNext(RemoteCreationState.REMOTE_CREATION_END);
                        openCreatedFile(context, fd.getDescriptor().getIdentifier(), notebookType);
                    }, (Throwable t) -> {
                        if (t instanceof NoSuchElementException) {
                            remoteCreationStatePublishSubject.onNext(RemoteCreationState.REMOTE_CREATION_NO_PARENT_FOLDER_ERROR);
                        } else {
                            remoteCreationStatePublishSubject.onNext(RemoteCreationState.REMOTE_CREATION_ERROR);
                        }
                        Timber.tag(TAG).e(t, String.format("Error: %s", t));
                    })
            );
        }
    }

    private static void openCreatedFile(Context ctx, FileIdentifier fileId, NotebookType notebooType) {
        // A Local identifier becomes the local player URI prefix followed by its file path. Any
        // other identifier is cast to Remote, and its id is appended after the second prefix.
        String contentUri = fileId instanceof FileIdentifier.Local ? "content://vnd.smart.notebookplayer.local"
                + ( (FileIdentifier.Local) fileId ).getPath() : "content://vnd.smart.notebookplayer.cs/"
                + ( (FileIdentifier.Remote) fileId ).getId();
        Utils.openSupportedContent(ctx, "application/x-norletor-notebook", contentUri, null, notebooType, false);
    }

    /**
     * Cancels pending creations. Their callbacks, including shortcut storage and opening the file,
     * then never run.
     */
    public static void clearDisposables() {
        newFilesUtilDisposable.clear();
    }
}
