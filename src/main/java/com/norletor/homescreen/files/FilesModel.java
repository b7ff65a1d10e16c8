/*
 * Loads the file listings of the current file source (board, shared, USB, cloud account or
 * recents) and turns file-manager query events into grouped tile models for display.
 * switchFileSource and switchWorkingDirectory set the source, the relative working directory and
 * the local folder monitor, and every retrieve and search method reads that state, so a source
 * must be chosen before any listing. switchFileSort and resetCloudFilesQuery drop the cached cloud
 * queries so the next cloud retrieval builds new ones. Results come back either as Singles of
 * FilesSorted, mostly shaped by retrieveFilesSingle, or through OnFilesSortedCallback, and the
 * callback queries share one serial subscription so a newer query cancels an older one. Create and
 * delete events from the monitored folder are filtered by file kind and forwarded to a
 * FileSourceUpdateListener.
 */
package com.norletor.homescreen.files;

import static com.norletor.homescreen.files.sources.SourceType.BOARD;
import static com.norletor.homescreen.files.sources.SourceType.RECENTS;
import static com.norletor.homescreen.files.sources.SourceType.SHARED;
import static com.norletor.homescreen.files.sources.SourceType.SLS;
import static com.norletor.homescreen.files.sources.SourceType.USB;

import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.norletor.commonframework.SMARTDirs;
import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.filemanager.FileDescriptor;
import com.norletor.filemanager.FileEvent;
import com.norletor.filemanager.FileIdentifier;
import com.norletor.filemanager.FileSorting;
import com.norletor.filemanager.FileType;
import com.norletor.filemanager.FilesEvent;
import com.norletor.filemanager.FilesMoveResult;
import com.norletor.filemanager.IFileManager;
import com.norletor.filemanager.IRemoteQuery;
import com.norletor.filemanager.SortedGroupEvent;
import com.norletor.filemanager.ThrowableExtensionKt;
import com.norletor.homescreen.backstack.BackStackManager;
import com.norletor.homescreen.backstack.FolderItem;
import com.norletor.homescreen.files.search.ISearchFileModel;
import com.norletor.homescreen.files.search.SearchLocalFileModel;
import com.norletor.homescreen.files.sorting.SortType;
import com.norletor.homescreen.files.sorting.SortingResult;
import com.norletor.homescreen.files.sources.FileSourceFactory;
import com.norletor.homescreen.files.sources.IFileSource;
import com.norletor.homescreen.files.sources.SourceType;
import com.norletor.homescreen.files.sources.TileModelFactory;
import com.norletor.homescreen.personalization.SmartIdClientWrapper;
import com.norletor.homescreen.provider.kapp.KappFilesHelper;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.utils.Constants;
import com.norletor.homescreen.utils.FileUtils;
import com.norletor.homescreen.utils.Utils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import timber.log.Timber;

/*********************************************************************************************************************
 *  Manages loading the collection of files of the current file source.
 *
 ********************************************************************************************************************/
public class FilesModel implements ISearchFileModel {

    private static final String TAG = "FilesModel";
    /**
     * Passed as the limit to both cloud file queries built in retrieveCloudFilesSingle.
     */
    private static final int CLOUD_QUERY_TILE_LIMIT = 28;
    /**
     * Passed as the limit to every remote folder query, both the cached top-level one and the
     * per-parent sub-folder ones.
     */
    private static final int CLOUD_QUERY_MAX = 100;
    /**
     * Caps the recents listing twice: it is the limit handed to the combined remote and local
     * recents query, and the tile count at which retrieveFilesSingle stops adding tiles for
     * RECENTS.
     */
    private static final int RECENTS_LIMIT = 100;
    /**
     * Relative working directory that stands for the root of the current file source;
     * switchFileSource resets to it whenever the source type changes.
     */
    public static final String BASE_SOURCE_DIR = "";
    private final IFileManager mFileManager;
    private final SmartIdClientWrapper mSmartIdClient;
    /**
     * Built by mFileSourceFactory in switchFileSource and read by nearly every retrieve method, so
     * it must be set before any listing or search is requested.
     */
    private IFileSource mFileSource = null;
    private SortType mFileSortType = null;
    private SourceType mFileSourceType = null;
    /**
     * Path relative to the file source root; the local query paths are formed by appending it to a
     * root path, so it is expected to start with a separator when not at the base.
     */
    private String mWorkingDirectory = "";
    /**
     * Reused list that retrieveSearchableFiles clears and refills on each search-suggestion load
     * and then hands to the local search model.
     */
    private final List<TileModel> mSearchableFiles = new ArrayList<>();
    /**
     * Cached cloud file query; kept across calls so the same query object is reused, and reset to
     * null when the source type or sort changes or resetCloudFilesQuery is called.
     */
    private IRemoteQuery mCloudFilesQuery = null;
    private IRemoteQuery mCloudFoldersQuery = null;
    private final CompositeDisposable mMoveFilesDisposable = new CompositeDisposable();
    /**
     * Each set() disposes the previous subscription, so starting a new callback-based listing or a
     * search-suggestion load cancels any that is still running.
     */
    private final SerialDisposable mQueryFilesDisposable = new SerialDisposable();
    /**
     * Subscription of the current folder monitor; null means no monitor, which
     * startLocalFileMonitor requires before it starts one.
     */
    private Disposable mMonitorDisposable = null;
    private FileSourceUpdateListener mFileSourceUpdateListener;
    private final FileCount mFileCount = new FileCount();
    private final FileSourceFactory mFileSourceFactory;
    private final TileModelFactory mTileModelFactory;
    private static final int MASK_EVENTS = FileObserver.MOVED_FROM | FileObserver.MOVED_TO
            | FileObserver.CREATE | FileObserver.DELETE;

    /**
     * Holds the tiles for local search suggestions, filled by retrieveNonCloudFilesForSearch and
     * queried by search.
     */
    private final SearchLocalFileModel mSearchLocalFileModel = new SearchLocalFileModel();

    /*****************************************************************************************************************
     * Description: Holds the sorted file groups, the folders and the source type of a query
     ****************************************************************************************************************/
    public static class FilesSorted {
        /**
         * Defaults are empty immutable lists and BOARD, which is what retrieveNonCloudFilesSingle
         * returns when there is no root or working directory.
         */
        public List<SortingResult> sortingResults = Collections.emptyList();
        public List<Pair<String, String>> folders = Collections.emptyList();
        public SourceType sourceType = SourceType.BOARD;
    }

    public FilesModel(final IFileManager fileManager, final SmartIdClientWrapper smartIdClientWrapper,
                      final FileSourceFactory fileSourceFactory, final TileModelFactory tileModelFactory) {
        // All four collaborators are required; a null argument fails here with a
        // NullPointerException rather than later during a query.
        mFileManager = Objects.requireNonNull(fileManager);
        mSmartIdClient = Objects.requireNonNull(smartIdClientWrapper);
        mFileSourceFactory = Objects.requireNonNull(fileSourceFactory);
        mTileModelFactory = Objects.requireNonNull(tileModelFactory);
        // Starts without a listener, so handleFileEvent drops every file event until the presenter
        // registers one.
        setFileSourceUpdateListener(null);
    }

    @Override
    public Single<List<TileModel>> search(String s, boolean displayCloudFiles) {
        // Deferred: the local suggestion list is only searched when the returned Single is
        // subscribed.
        Single<List<TileModel>> localSearch = Single.fromCallable(() -> mSearchLocalFileModel.searchFiles(s));
        // A fresh token is fetched per subscription, so the single retry on an HTTP unauthorized
        // error re-runs the token fetch as well as the search; if it still fails unauthorized, the
        // user is asked to sign back in.
        Single<List<TileModel>> remoteSearch = mSmartIdClient.getTokenSource()
                .flatMap(token -> mFileManager.search(token, s))
                .retry(1, ThrowableExtensionKt::isHttpUnauthorized)
                .doOnError(throwable -> {
                    if (ThrowableExtensionKt.isHttpUnauthorized(throwable)) {
                        mSmartIdClient.showSignBackIn(null);
                    }
                    Log.e(TAG, "Error searching CS file.", throwable);
                })
                .map(files -> {
                    final List<TileModel> tileModels = new ArrayList<>(files.size());
                    for (int i = 0; i < files.size(); i++) {
                        // The position in the server result becomes the tile sequence, and
                        // cloudSearch=true makes remote folder tiles point at the cloud root
                        // rather than under the working directory.
                        TileModel tileModel = createTileModel(files.get(i), i, true);
                        tileModels.add(tileModel);
                    }
                    return tileModels;
                });
        // The default user never gets cloud results, whatever displayCloudFiles says.
        boolean cloudSearchEnabled = !SMARTUserHandle.isDefaultUser() && displayCloudFiles;
        // SLS with cloud search returns only remote results; RECENTS with cloud search runs both
        // and returns the remote list with the local matches appended after it; every other case
        // searches only locally.
        return mFileSourceType.ID == SLS.ID && cloudSearchEnabled ? remoteSearch :
                mFileSourceType.ID == RECENTS.ID && cloudSearchEnabled ?
                Single.zip(remoteSearch, localSearch, (remoteFiles, localFiles) -> {
                    remoteFiles.addAll(localFiles);
                    return remoteFiles;
                }) : localSearch;
    }

    String getCloudProvider() { return mFileManager.getCloudProvider(); }

    //region Lifecycle
    /*********************************************************************************************
     * Description: @return where the user is navigating in the active File Source(can include child directories)
     ********************************************************************************************/
    public String getWorkingDirectory() {
        return mWorkingDirectory;
    }

    /*********************************************************************************************
     * Description: @return Returns the root directory of current working source/module
     ********************************************************************************************/
    public String getParentWorkingDir() {
        // Null until a file source has been created by switchFileSource.
        return mFileSource != null ? mFileSource.getRootDir() : null;
    }

    /*********************************************************************************************
     * Description: @return Fully qualified base directory of the current file source
     ********************************************************************************************/
    public String getBaseWorkingDir() {
        // Resolves the base directory through the same lookup as any other relative path, so it
        // falls back to the user files directory when the source yields no folder.
        return getFullyQualifiedLocalFolderPath(BASE_SOURCE_DIR);
    }


    void setFileSourceUpdateListener(FileSourceUpdateListener listener) {
        mFileSourceUpdateListener = listener;
    }
    //endregion

    //region MVP

    SourceType currentFileSource() { return mFileSourceType; }
    IFileSource createdFileSource() { return mFileSource; }
    /*********************************************************************************************
     * Description: changes the file source(the location where user will be navigating)
     ********************************************************************************************/
    void switchFileSource(final SourceType sourceType) {
        // Only a change of type resets the working directory and cached cloud queries; switching
        // again to the same type keeps the current folder but still builds a new source from the
        // factory.
        if (mFileSourceType != sourceType) {
            mWorkingDirectory = BASE_SOURCE_DIR;
            mCloudFilesQuery = null;
            mCloudFoldersQuery = null;
        }
        final IFileSource source = mFileSourceFactory.create(sourceType);
        mFileSourceType = sourceType;
        mFileSource = source;
        // Only BOARD, SHARED, SLS and RECENTS watch a local folder; other types such as USB stop
        // the monitor. startLocalFileMonitor does nothing while a monitor is already running, so
        // any running monitor is stopped first and restarted on the new source's folder.
        if (mFileSourceType.ID == BOARD.ID || mFileSourceType.ID == SHARED.ID
                || mFileSourceType.ID == SLS.ID || mFileSourceType.ID == RECENTS.ID) {
            stopLocalFileMonitor();
            startLocalFileMonitor();
        } else {
            stopLocalFileMonitor();
        }
    }

    /*********************************************************************************************
     * Description: changes the sort file type to use
     ********************************************************************************************/
    void switchFileSort(final SortType sortType) {
        // Local queries read mFileSortType on every call, but the cloud queries are cached with
        // the sort they were built with, so they are dropped here to be rebuilt with the new sort.
        if (mFileSortType != sortType) {
            mFileSortType = sortType;
            mCloudFilesQuery = null;
            mCloudFoldersQuery = null;
        }
    }

    /*********************************************************************************************
     * Description: @return Returns the local working directory path for the current file source
     ********************************************************************************************/
    String getFullyQualifiedWorkingDirectory() {
        return getFullyQualifiedLocalFolderPath(mWorkingDirectory);
    }

    /*********************************************************************************************
     * Description: Switches to the base directory of the file source
     ********************************************************************************************/
    void switchToBaseWorkingDirectory() {
        switchWorkingDirectory(BASE_SOURCE_DIR);
    }

    /*********************************************************************************************
     * Description: Changes the working directory to the "path" parameter which must be a relative path within the current file source
     ********************************************************************************************/
    void switchWorkingDirectory(final String path) {
        switchWorkingDirectory(path, false);
    }

    void switchWorkingDirectory(final String path, boolean isGoBackTriggered) {
        // A null path is ignored and leaves the working directory unchanged.
        if (path != null) {
            final String oldPath = mWorkingDirectory;
            if (switchDirectory(path)) {
                final boolean isNotRecents = mFileSourceType != SourceType.RECENTS;
                // The previous folder is pushed on the back stack only when the folder really
                // changed, the source is not RECENTS and the move is not itself a go-back; for
                // example moving from the base to "/Math" pushes a FolderItem for the base, while
                // going back from "/Math" pushes nothing.
                if (isNotRecents && !isGoBackTriggered) {
                    BackStackManager.getInstance().goForward(new FolderItem(oldPath));
                }
            }
        }
    }

    /*********************************************************************************************
     * Description: changes the working directory to the path parameter
     ********************************************************************************************/
    private boolean switchDirectory(final String path) {
        // The new path is stored even when it is equal, and the result tells the caller whether a
        // back-stack entry is needed.
        boolean isChanged = !mWorkingDirectory.equals(path);
        mWorkingDirectory = path;

        // Only BOARD re-targets the folder monitor when navigating into another folder; other
        // sources keep watching the folder chosen in switchFileSource. Exceptions from
        // monitorDirectory are not caught here.
        if (mFileSourceType != null && mFileSourceType.ID == BOARD.ID && isChanged)
            monitorDirectory(getFullyQualifiedLocalFolderPath(mWorkingDirectory));
        return isChanged;
    }

    /*********************************************************************************************
     * Description: Setting a monitor point on a file directory, then receiving notification when files in it change and then performing resultant rx actions on that.
     * When a given file event occurs - it does different operations depending on the file extension
     ********************************************************************************************/
    private void monitorDirectory(String path) {
        File dir = new File(path);
        // A missing folder is created first, so the check below fails only when the path exists as
        // something other than a directory, such as a plain file.
        if (!dir.exists()) dir.mkdirs();
        if (!dir.isDirectory()) {
            throw new IllegalArgumentException("Path " + path + " must be to a directory.");
        }
        // Only one folder monitor runs at a time; the previous one is disposed before the new
        // subscription is stored.
        if (mMonitorDisposable != null) mMonitorDisposable.dispose();
        mMonitorDisposable = mFileManager.monitorLocalPathForFileChanges(path, EnumSet.of(
                FileType.DIRECTORY, FileType.NOTEBOOK, FileType.PDF, FileType.WHITEBOARD, FileType.ACETATE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileEvent -> {
                    if (fileEvent instanceof FileEvent.Create) {
                        FileDescriptor addedFile = ((FileEvent.Create) fileEvent).getDescriptor();
                        String displayName = addedFile.getDisplayName();
                        // Created entries without a display name are skipped entirely.
                        if (TextUtils.isEmpty(displayName)) return;
                        String filePath = fileIdentifierToString(addedFile.getIdentifier());
                        if (filePath != null) {
                            handleFileEvent(FileObserver.CREATE, filePath, displayName);
                        }
                    } else if (fileEvent instanceof FileEvent.Delete) {
                        String path1 = fileIdentifierToString(((FileEvent.Delete) fileEvent).getIdentifier());
                        if (path1 != null) {
                            // A delete event carries no descriptor, so the display name is the
                            // text after the last slash, for example "Lesson.notebook" from
                            // "/files/Lesson.notebook".
                            String displayName = path1.substring(path1.lastIndexOf("/") + 1);
                            handleFileEvent(FileObserver.DELETE, path1, displayName);
                        }

                    }
                }, err -> Log.e(TAG, err.toString()));

    }
    //endregion

    //region Retrieve Files

    /*********************************************************************************************
     * Description: Retrieve Cloud File and launch singular event
     ********************************************************************************************/
    Single<FilesSorted> retrieveCloudFilesSingle(Boolean isFeatureEnabled, String lumioRemoteFolderId, String localCacheFolder) {
        // The default user has no cloud account, so the Single fails at once with a plain
        // Throwable instead of querying.
        if (!SMARTUserHandle.isDefaultUser()) {
            final FileSorting fileSorting = toFileSorting(mFileSortType);
            // Directories are requested only when the folder feature is on, because only then can
            // the cloud listing show folders.
            final EnumSet<FileType> fileTypes = isFeatureEnabled ? FileType.KNOWN_FILE_TYPES : FileType.KNOWN_FILE_TYPES_WITHOUT_DIRECTORIES;  // folders only with the folder feature
            // The query is built once with the arguments of that call; later calls reuse it and
            // ignore new argument values until the cache is cleared.
            if (mCloudFilesQuery == null) {
                mCloudFilesQuery = isFeatureEnabled ?      // lumio folder feature
                        mFileManager.queryLocalFolderAndRemoteWithFolder(CLOUD_QUERY_TILE_LIMIT, fileSorting, fileTypes, localCacheFolder, lumioRemoteFolderId) :
                        mFileManager.queryUserLocalFolderAndRemote(CLOUD_QUERY_TILE_LIMIT, fileSorting, fileTypes, mFileSource.getRootDir());
            }
            // The token fetch is followed by a switch to the io scheduler, so the query and the
            // conversion into FilesSorted run off the caller's thread; the refreshToken callback
            // lets the query renew the token.
            return mSmartIdClient.getAccessToken().observeOn(Schedulers.io())
                    .flatMap(accessToken -> mCloudFilesQuery.query(accessToken, mSmartIdClient::refreshToken))
                    .flatMap(events -> retrieveFilesSingle(events, SLS));
        }
        return Single.error(new Throwable("Retrieve cloud files cancelled. Current user is guest.")); // error handled as this is not really an exception
    }

    Single<FilesSorted> retrieveCloudFoldersSingle(String lumioRemoteFolderId) {
        if (!SMARTUserHandle.isDefaultUser()) {
            final EnumSet<FileType> fileTypes = FileType.KNOWN_FILE_TYPES;
            // The top-level folder query is cached in mCloudFoldersQuery and only built when that
            // field is empty.
            if (mCloudFoldersQuery == null) {
                mCloudFoldersQuery = mFileManager.queryRemoteFolders(CLOUD_QUERY_MAX, FileSorting.NAME_GROUPED,
                        fileTypes, lumioRemoteFolderId);
            } else {
                return null;
            }
            return mSmartIdClient.getAccessToken().observeOn(Schedulers.io())
                    .flatMap(accessToken -> mCloudFoldersQuery.query(accessToken, mSmartIdClient::refreshToken))
                    .flatMap(events -> retrieveFilesSingle(events, SLS));
        }
        return Single.error(new Throwable("Retrieve cloud files cancelled. Current user is guest.")); // error handled as this is not really an exception
    }

    /*********************************************************************************************
     * Description: Return the list of sub-folders for the given parent folder
     * csId is the string of the cloud sub-folders id from cloud
     ********************************************************************************************/
    Single<FilesSorted> retrieveCloudFolderSubFoldersSingle(String cloudIdOfParent) {
        if (!SMARTUserHandle.isDefaultUser()) {
            final EnumSet<FileType> fileTypes = FileType.KNOWN_FILE_TYPES;
            // Unlike the top-level folder query this one is built fresh on every call, since each
            // call can name a different parent folder.
            IRemoteQuery remoteFolderQuery =
                    mFileManager.queryRemoteFolders(CLOUD_QUERY_MAX, FileSorting.NAME_GROUPED,
                            fileTypes, cloudIdOfParent);

            return mSmartIdClient.getAccessToken().observeOn(Schedulers.io())
                    .flatMap(accessToken -> remoteFolderQuery.query
                            (accessToken, mSmartIdClient::refreshToken))
                    .flatMap(events -> retrieveCloudFolderSubFolders(cloudIdOfParent, events));
        }
        return Single.error(new Throwable("Retrieving cloud folder sub-folders cancelled. Current user is guest.")); // error handled as this is not really an exception
    }

    Single<Map<String, String>> retrieveCloudFoldersData(List<String> foldersIds) {
        if (!SMARTUserHandle.isDefaultUser()) {
            // Fetches data for the given folder ids and then checks that every requested id came
            // back with a value.
            return mSmartIdClient.getAccessToken().observeOn(Schedulers.io())
                    .flatMap(accessToken -> mFileManager.queryFoldersData(accessToken,
                            mSmartIdClient::refreshToken, foldersIds))
                    .flatMap(folders -> retrieveFoldersIdAndTitle(foldersIds, folders));
        }
        return Single.error(new Throwable("Retrieve cloud folders data cancelled. Current user is guest.")); // error handled as this is not really an exception
    }

    private Single<Map<String, String>> retrieveFoldersIdAndTitle(List<String> friendlyIdsInOrder, Map<String, String> foldersDataMap) {
        // An empty response is reported as NotExistThrowable so callers can tell it apart from a
        // partial response.
        if (foldersDataMap.isEmpty()) {
            return Single.error(new NotExistThrowable());
        }
        Map<String, String> orderAwareMap = new HashMap<>();
        // All or nothing: a single requested id that is absent or has an empty value fails the
        // whole call; for ids [a, b] with a response {a: "Math", b: ""} the result is an error.
        for (String id : friendlyIdsInOrder) {
            if (foldersDataMap.containsKey(id) && !TextUtils.isEmpty(foldersDataMap.get(id))) {
                orderAwareMap.put(id, foldersDataMap.get(id));
            } else {
                return Single.error(new Throwable("Retrieve cloud folders data cancelled. " +
                        "Response doesn't have enough data!"));
            }
        }
        return Single.just(orderAwareMap);
    }
    /*********************************************************************************************
     * Description: Retrieves the files of the local paths, or for recents of the local paths and the cloud
     ********************************************************************************************/
    Single<FilesSorted> retrieveNonCloudFilesSingle(SourceType srcType, final boolean isNetworkAvailable,
                                                    final boolean shouldHaveCloudFiles,
                                                    final boolean shouldShowSlsFilesInRecent,
                                                    String localCacheFolder) {
        final String rootDir = mFileSource.getRootDir();
        // Without a root or working directory the result is an empty default FilesSorted rather
        // than an error.
        if (mWorkingDirectory == null || rootDir == null) return Single.just(new FilesSorted());
        final List<String> rootPaths = mFileSource.getRootPaths();
        // Sources with more than one root path are listed by merging the matching folder from
        // every root.
        final boolean isFromMultiplePaths = rootPaths != null && rootPaths.size() > 1;
        final boolean isRecent = srcType.ID == RECENTS.ID;
        final EnumSet<FileType> fileTypes = getFileTypesToRetrieve(isRecent);

        // For RECENTS: with network and cloud files wanted, either a combined remote and local
        // recursive query by last-modified without directories (when cloud files may show in
        // recents) or a recursive local query over all roots; without them, a recursive query over
        // all roots or over the single root. For other sources: the working folder in each root,
        // the local cache folder for SLS, or the root plus working directory.
        Single<List<SortedGroupEvent>> filesObservable =
                (isRecent ? (isNetworkAvailable && shouldHaveCloudFiles) ?
                        (shouldShowSlsFilesInRecent ? mSmartIdClient.getAccessToken().flatMap(token -> mFileManager.queryRemoteAndLocalPathsRecursively(token,
                                RECENTS_LIMIT, rootPaths, toFileSorting(SortType.LAST_MODIFIED),
                                FileType.ALL_FILE_TYPES_WITHOUT_DIRECTORIES, mSmartIdClient::refreshToken))
                                : mFileManager.queryLocalPathsRecursively(rootPaths, toFileSorting(mFileSortType), fileTypes))
                        : isFromMultiplePaths ? mFileManager.queryLocalPathsRecursively(rootPaths, toFileSorting(mFileSortType), fileTypes)
                        : mFileManager.queryLocalPathRecursively(rootDir, toFileSorting(mFileSortType), fileTypes)
                        : isFromMultiplePaths ? mFileManager.queryLocalPaths(getWorkingDirectoryFullPaths(), toFileSorting(mFileSortType), fileTypes)
                        : srcType.ID == SLS.ID ? mFileManager.queryLocalPathForLumio(localCacheFolder, toFileSorting(mFileSortType), fileTypes)
                        : mFileManager.queryLocalPath(rootDir + mWorkingDirectory, toFileSorting(mFileSortType), fileTypes)
        ).observeOn(Schedulers.io());

        // The raw group events are shaped by retrieveFilesSingle, which flattens RECENTS into one
        // capped group.
        return filesObservable.flatMap(events -> retrieveFilesSingle(events, srcType));
    }

    /*********************************************************************************************
     * Description: toFileSorting - maps the sort type to the file manager sorting
     ********************************************************************************************/
    private FileSorting toFileSorting(SortType sortType) {
        // No sort chosen yet maps to name grouping, the same as any unlisted sort type.
        if (sortType == null) {
            return FileSorting.NAME_GROUPED;
        }
        switch (sortType) {
            case FILE_TYPE: {
                return FileSorting.TYPE_GROUPED;
            }
            // RECENT maps to the ungrouped last-modified order, while LAST_MODIFIED maps to the
            // grouped one.
            case RECENT: {
                return FileSorting.LAST_MODIFIED;
            }
            case LAST_MODIFIED: {
                return FileSorting.LAST_MODIFIED_GROUPED;
            }
            default: {
                return FileSorting.NAME_GROUPED;
            }
        }
    }

    /*********************************************************************************************
     * Description: Creates tiles for display from returned from filesystem event, then assign it to a callback to update view.
     ********************************************************************************************/
    private void retrieveFiles(final List<SortedGroupEvent> sortedGroupEvents,
                               final OnFilesSortedCallback onFilesSortedCallback) {
        List<SortingResult> newFilesSorted = new ArrayList<>();
        List<String> folders = new ArrayList<>();

        // One sequence counter runs across all groups, and it advances even when a tile cannot be
        // built; for groups of 3 and 2 files the second group gets sequences 3 and 4.
        long sequence = 0;
        for (SortedGroupEvent sortedGroupEvent : sortedGroupEvents) {

            String groupTitle = "";
            // Remove events and any other kind keep an empty title, and getFileDescriptors gives
            // them no files, so they still add an empty group to the result.
            if (sortedGroupEvent instanceof SortedGroupEvent.Add) {
                groupTitle = ((SortedGroupEvent.Add) sortedGroupEvent).getName();
            } else if (sortedGroupEvent instanceof SortedGroupEvent.Update) {
                groupTitle = ((SortedGroupEvent.Update) sortedGroupEvent).getName();
            }
            final SortingResult sortingResult = new SortingResult(groupTitle);
            for (FileDescriptor descriptor : getFileDescriptors(sortedGroupEvent)) {
                TileModel tileModel = createTileModel(descriptor, sequence++, false);
                if (tileModel != null) {
                    sortingResult.addTile(tileModel);
                    // Only directories whose tile was actually built are listed as folders, by
                    // display name.
                    if (descriptor.getType() == FileType.DIRECTORY) {
                        folders.add(descriptor.getDisplayName());
                    }
                }
            }
            newFilesSorted.add(sortingResult);
        }
        onFilesSortedCallback.onFilesRetrieved(newFilesSorted, folders);
    }

    private Single<FilesSorted> retrieveFilesSingle(List<SortedGroupEvent> sortedGroupEvents, SourceType srcType) {
        List<SortingResult> newFilesSorted = new ArrayList<>();
        List<Pair<String, String>> folders = new ArrayList<>();

        long sequence = 0;
        // RECENTS ignores the grouping of the events and merges every file into one untitled
        // group.
        if (srcType.ID == RECENTS.ID) {
            // no groups in RECENTS - tile limit applies
            final SortingResult sortingResult = new SortingResult("");
            int tilesNumber = 0;
            for (SortedGroupEvent sortedGroupEvent : sortedGroupEvents) {
                List<FileDescriptor> fileDescriptors = getFileDescriptors(sortedGroupEvent);
                for (FileDescriptor descriptor : fileDescriptors) {
                    // Once the cap is reached each inner loop stops at once, so later groups add
                    // nothing; descriptors whose tile cannot be built do not count towards the cap
                    // but do use a sequence number.
                    if (tilesNumber == RECENTS_LIMIT) break;
                    TileModel tileModel = createTileModel(descriptor, sequence++, false);
                    if (tileModel != null) {
                        sortingResult.addTile(tileModel);
                        tilesNumber++;
                        if (descriptor.getType() == FileType.DIRECTORY) {
                            // Recents folders get an empty path in the pair, unlike the other
                            // branch which uses the tile path.
                            folders.add(new Pair<>(descriptor.getDisplayName(), ""));
                        }
                    }
                }
            }
            newFilesSorted.add(sortingResult);
        } else {
            for (SortedGroupEvent sortedGroupEvent : sortedGroupEvents) {
                String groupTitle = "";
                String groupedAfter = "";
                // Events that are neither Add nor Remove are treated as updates of an existing
                // group.
                SortingResult.GroupingAction action = SortingResult.GroupingAction.UPDATE;
                final SortedGroupEvent.Add addEvent;
                final SortedGroupEvent.Remove removeEvent;
                if (sortedGroupEvent instanceof SortedGroupEvent.Add) {
                    addEvent = (SortedGroupEvent.Add) sortedGroupEvent;
                    groupTitle = addEvent.getName();
                    // For an added group, getAfter names the group it follows, which SortingResult
                    // keeps for placing it.
                    groupedAfter = addEvent.getAfter();
                    action = SortingResult.GroupingAction.ADD;
                } else if (sortedGroupEvent instanceof SortedGroupEvent.Remove) {
                    removeEvent = (SortedGroupEvent.Remove) sortedGroupEvent;
                    groupTitle = removeEvent.getName();
                    action = SortingResult.GroupingAction.REMOVE;
                } else if (sortedGroupEvent instanceof SortedGroupEvent.Update) {
                    groupTitle = ((SortedGroupEvent.Update) sortedGroupEvent).getName();
                }

                final SortingResult sortingResult = new SortingResult(groupTitle, groupedAfter, action);
                for (FileDescriptor descriptor : getFileDescriptors(sortedGroupEvent)) {
                    TileModel tileModel = createTileModel(descriptor, sequence++, false);
                    if (tileModel != null) {
                        sortingResult.addTile(tileModel);
                        if (descriptor.getType() == FileType.DIRECTORY) {
                            folders.add(new Pair<>(descriptor.getDisplayName(), tileModel.getPath()));
                        }
                    }
                }
                newFilesSorted.add(sortingResult);
            }
        }
        final FilesSorted filesSorted = new FilesSorted();
        filesSorted.sortingResults = newFilesSorted;
        filesSorted.folders = folders;
        filesSorted.sourceType = srcType;
        return Single.just(filesSorted);
    }

    /*********************************************************************************************
     * Description: Collects the sub-folders of a cloud folder with their paths
     ********************************************************************************************/
    private Single<FilesSorted>
    retrieveCloudFolderSubFolders(String cloudIdOfParent, List<SortedGroupEvent> sortedGroupEvents) {
        List<Pair<String, String>> folders = new ArrayList<>();
        for (SortedGroupEvent sortedGroupEvent : sortedGroupEvents) {
            for (FileDescriptor descriptor : getFileDescriptors(sortedGroupEvent)) {
                FileIdentifier identifier = descriptor.getIdentifier();
                // Only remote directories are kept; local entries and non-folder files are
                // skipped.
                if (!(identifier instanceof FileIdentifier.Remote)
                        || descriptor.getType() != FileType.DIRECTORY) {
                    continue;
                }
                String cloudId = fileIdentifierToString(identifier);
                if (cloudId != null) {
                    // The child path is built under the current working directory when the parent
                    // is part of it, otherwise from the cloud root; see getChildFolderPath.
                    String fullPath = getChildFolderPath(cloudIdOfParent, cloudId);
                    folders.add(new Pair<>(descriptor.getDisplayName(), fullPath));
                }
            }
        }

        final FilesSorted filesSorted = new FilesSorted();
        filesSorted.folders = folders;
        // Only the folders list is filled; sortingResults stays at its empty default.
        filesSorted.sourceType = SLS;
        return Single.just(filesSorted);
    }

    //endregion

    //region Leading New Folder

    /*********************************************************************************************
     * Description: Retrieves the files of the working directory with a leading 'new folder' tile and passes them to the callback
     ********************************************************************************************/
    void retrieveFilesWithLeadingNewFolder(final String newFolderTileLabel,
                                           final String todayFolderLabel, final String folderLabel,
                                           final OnFilesSortedCallback onFilesSortedCallback) {
        final String rootDir = mFileSource.getRootDir();
        // Without a root directory the method returns without calling the callback.
        if (rootDir == null) return;
        // The sort type is captured at call time, so a sort change while the query runs does not
        // alter how the header is placed.
        final SortType sortType = mFileSortType;
        Single<Pair<List<SortingResult>, List<String>>> sortingResults = mFileManager
                .queryLocalPath(rootDir + mWorkingDirectory, toFileSorting(sortType), FileType.ALL_FILE_TYPES)
                .map(sortedGroupEvents -> {
                    long sequence = 0;
                    final List<SortingResult> newFilesSorted = new ArrayList<>();
                    final List<String> folders = new ArrayList<>();
                    for (SortedGroupEvent sortedGroupEvent : sortedGroupEvents) {
                        // Only Add events are used here; update and remove events are dropped from
                        // this listing.
                        if (sortedGroupEvent instanceof SortedGroupEvent.Add) {
                            SortedGroupEvent.Add add = (SortedGroupEvent.Add) sortedGroupEvent;
                            SortingResult sortingResult = new SortingResult(add.getName(),
                                    add.getAfter(), SortingResult.GroupingAction.ADD);
                            for (FileDescriptor descriptor : add.getFiles()) {
                                TileModel tileModel = createTileModel(descriptor, sequence++, false);
                                if (tileModel != null) {
                                    sortingResult.addTile(tileModel);
                                    if (descriptor.getType() == FileType.DIRECTORY) {
                                        folders.add(descriptor.getDisplayName());
                                    }
                                }
                            }
                            newFilesSorted.add(sortingResult);
                        }
                    }
                    return new Pair<>(newFilesSorted, folders);
                }).map(pair -> {  // create label header if it's needed
                    List<SortingResult> sortingFiles = pair.first;
                    List<String> sortingFolders = pair.second;
                    TileModel tileModel = Utils.getTileModelFromFolder(
                            getFullyQualifiedWorkingDirectory(), newFolderTileLabel);
                    boolean createGroupingResult = true;
                    // With type or last-modified sorting, the new-folder tile joins the first
                    // group when that group already has the expected title, compared ignoring
                    // case: the today label for last-modified, the folder label for file type.
                    if (!sortingFiles.isEmpty()
                            && (sortType == SortType.FILE_TYPE || sortType == SortType.LAST_MODIFIED)) {
                        SortingResult sortingResult = sortingFiles.get(0);
                        String sortingTitle = null;
                        if (sortingResult != null) {
                            sortingTitle = sortingResult.getTitle();
                        }
                        String proposedTitle = sortType == SortType.LAST_MODIFIED ?
                                todayFolderLabel : folderLabel;
                        if (sortingTitle == null || !sortingTitle.equalsIgnoreCase(proposedTitle)) {
                            createGroupingResult = true;
                        } else {
                            sortingResult.addFolderTileAtStart(tileModel);
                            createGroupingResult = false;
                        }
                    }
                    if (createGroupingResult) {
                        // Otherwise a new group is put first: titled with the today label for
                        // last-modified, with the folder label when there are no other groups, and
                        // untitled otherwise; for name sorting with existing groups the new-folder
                        // tile sits in its own untitled group at the front.
                        String groupingName = sortType == SortType.LAST_MODIFIED ? todayFolderLabel
                                : sortingFiles.isEmpty() ? folderLabel : "";
                        SortingResult foldersGroup = new SortingResult(groupingName);
                        foldersGroup.addTile(tileModel);
                        sortingFiles.add(0, foldersGroup);
                    }
                    return new Pair<>(sortingFiles, sortingFolders);
                });
        // Results are delivered on the main thread; an error is only logged and the callback is
        // not called. The subscription replaces any running query.
        mQueryFilesDisposable.set(sortingResults.observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(res -> onFilesSortedCallback.onFilesRetrieved(res.first, res.second))
                .doOnError(e -> Log.e(TAG, "Retrieve files with leading new folder failed.", e))
                .subscribe((res, e) -> { }));
    }

    void retrieveFilesWithSortedNewFolder(boolean isRecentMode, final OnFilesSortedCallback onFilesSortedCallback) {
        final String rootDir = mFileSource.getRootDir();
        // Returns without calling the callback when there is no working or root directory.
        if (mWorkingDirectory == null || rootDir == null) return;
        final List<String> rootPaths = mFileSource.getRootPaths();
        final boolean isFromMultiplePaths = rootPaths != null && rootPaths.size() > 1;
        final EnumSet<FileType> fileTypes = getFileTypesToRetrieve(isRecentMode);
        // A single-root source lists root plus working directory; a multi-root source lists the
        // working folder of every root where it exists. No scheduler switch happens here, so the
        // callback runs on the thread the query emits on.
        if (!isFromMultiplePaths) {
            mQueryFilesDisposable.set(mFileManager
                    .queryLocalPath(rootDir + mWorkingDirectory, toFileSorting(mFileSortType), fileTypes)
                    .subscribe(sortedGroupEvents -> retrieveFiles(sortedGroupEvents, onFilesSortedCallback),
                            e -> Log.e(TAG, "Retrieve files with new folder failed.", e)));
        } else {
            mQueryFilesDisposable.set(mFileManager
                    .queryLocalPaths(getWorkingDirectoryFullPaths(), toFileSorting(mFileSortType), fileTypes)
                    .subscribe(sortedGroupEvents -> retrieveFiles(sortedGroupEvents, onFilesSortedCallback),
                            e -> Log.e(TAG, "Retrieve files with new folder failed.", e)));
        }
    }

    //endregion

    private void startLocalFileMonitor() {
        // Does nothing while a monitor is running, which is why switchFileSource stops the monitor
        // first.
        if (mMonitorDisposable == null) {
            String remoteId = mWorkingDirectory;
            if (mFileSourceType.ID == SLS.ID) {
                // For SLS the working directory is mapped through FileUtils.getCsIdFromPath before
                // it is resolved to a local folder path.
                remoteId = FileUtils.getCsIdFromPath(mWorkingDirectory);
            }
            String path = getFullyQualifiedLocalFolderPath(remoteId);
            try
            {
                monitorDirectory(path);
            }
            catch(Exception ex)
            {
                // A folder that cannot be monitored, for example a path that exists as a plain
                // file, is logged and leaves the source without a monitor.
                Log.e(TAG, "Exception while monitoring directory.", ex);
            }
        }
    }

    void cancelMovingFiles() {
        // Only the moving-files disposable is affected; a disposed CompositeDisposable also
        // disposes anything added to it later.
        if (!mMoveFilesDisposable.isDisposed()) mMoveFilesDisposable.dispose();
    }

    void stopLocalFileMonitor() {
        if (mMonitorDisposable != null) {
            mMonitorDisposable.dispose();
            // Clearing the field lets startLocalFileMonitor start a new monitor.
            mMonitorDisposable = null;
        }
    }

    /*********************************************************************************************
     * Description: Returns the first fully qualified local folder path for the given relative path,
     * or the default files directory of the current user if there is none
     ********************************************************************************************/
    String getFullyQualifiedLocalFolderPath(final String path) {
        if (mFileSource != null) {
            // The source may map one relative path to several absolute folders; the first
            // non-empty one wins.
            List<String> directories = mFileSource.getFullyQualifiedFolderPaths(path);
            if (directories != null) {
                for (String dir : directories) {
                    if (!TextUtils.isEmpty(dir)) {
                        return dir;
                    }
                }
            }
        }
        // With no source or no usable folder, the shared files directory is used for the default
        // user and the account files directory for everyone else.
        return SMARTUserHandle.isDefaultUser() ? Constants.getSMARTSharedFilesDir() :
                Constants.getSMARTAccountFilesDir();
    }

    private void handleFileEvent(final int event, final String path, final String displayName) {
        if (mFileSourceUpdateListener == null)
            return;
        // The suffix check ignores case, so "Math.PDF" counts as a PDF.
        final String endPath = path.toLowerCase();
        if (endPath.endsWith(".notebook") || endPath.endsWith(".pdf") ||
                Pattern.matches("\\.\\d+", displayName)) {
            switch (event) {
                // Creations and move-ins are reported as additions, deletions and move-outs as
                // removals; any other event code is ignored.
                case FileObserver.CREATE:
                case FileObserver.MOVED_TO: {
                    mFileSourceUpdateListener.onFileAdded(path);
                    break;
                }
                case FileObserver.DELETE:
                case FileObserver.MOVED_FROM:
                    mFileSourceUpdateListener.onFileRemoved(path);
                    break;
            }
        }
    }

    /*********************************************************************************************
     * Description: Gets list of files to use for search suggestions
     ********************************************************************************************/
    void retrieveNonCloudFilesForSearch() {
        List<String> roots = Collections.emptyList();
        // SLS suggestions come from the board temp directory; other sources use their root paths,
        // or the single root directory when there are none.
        if (mFileSourceType.ID == SLS.ID) {
            roots = Collections.singletonList(SMARTDirs.getSMARTBoardTempDir());
        } else {
            final String rootDir = mFileSource.getRootDir();
            final List<String> rootPaths = mFileSource.getRootPaths();
            if (rootPaths != null && !rootPaths.isEmpty()) {
                roots = rootPaths;
            } else if (rootDir != null) {
                roots = Collections.singletonList(rootDir);
            }
        }
        // With no folder to scan, the previous suggestions stay in place.
        if (roots.isEmpty()) return;
        // This shares mQueryFilesDisposable with the callback listings, so starting it cancels a
        // running listing and the other way round.
        mQueryFilesDisposable.set(mFileManager
                .queryLocalPathsRecursively(roots, FileSorting.NAME, FileType.ALL_FILE_TYPES)
                .map(events -> retrieveSearchableFiles(getFileDescriptors(events)))
                .subscribe(list -> mSearchLocalFileModel.setSearchableFiles(list), Throwable::printStackTrace));
    }

    private List<TileModel> retrieveSearchableFiles(List<FileDescriptor> fileDescriptors) {
        List<TileModel> folderTiles = new ArrayList<>();
        List<TileModel> fileTiles = new ArrayList<>();
        long sequence = 0;
        for (FileDescriptor descriptor : fileDescriptors) {
            TileModel tileModel = createTileModel(descriptor, sequence++, false);
            if (tileModel != null) {
                // Folders are placed before files, each kept in query order; the sequence numbers
                // follow the query order, not this final order.
                if (descriptor.getType() == FileType.DIRECTORY) {
                    folderTiles.add(tileModel);
                } else {
                    fileTiles.add(tileModel);
                }
            }
        }
        mSearchableFiles.clear();
        mSearchableFiles.addAll(folderTiles);
        mSearchableFiles.addAll(fileTiles);
        return mSearchableFiles;
    }

    //region Tile Model Creation
    private TileModel createTileModel(FileDescriptor fileDescriptor, long sequence, boolean cloudSearch) {
        FileIdentifier id = fileDescriptor.getIdentifier();
        if (id instanceof FileIdentifier.Local) {
            File file = new File(fileIdentifierToString(id));
            // A whiteboard or acetate file gets a tile only when its meta file exists; without one
            // the method falls through to the null return at the end.
            if (fileDescriptor.getType() == FileType.WHITEBOARD ||
                    fileDescriptor.getType() == FileType.ACETATE) {
                File metaFile = KappFilesHelper.getMetaFile(file);
                if (metaFile != null) {
                    return mTileModelFactory.getTileModelFromKappFile(file, metaFile, sequence);
                }
            } else if (fileDescriptor.getType() == FileType.DIRECTORY) {
                TileModel tileModel = mTileModelFactory.tileModelFromLocalFile(file, sequence);
                // Folder tiles get a content URI relative to the source root, so navigation can
                // pass it straight to switchWorkingDirectory.
                String contentUri = relativePathFromFullyQualifiedPath(tileModel.getContentUri());
                tileModel.setContentUri(contentUri);
                return tileModel;
            } else if (fileDescriptor.getType() == FileType.NOTEBOOK ||
                    fileDescriptor.getType() == FileType.PDF) {
                return mTileModelFactory.tileModelFromLocalFile(file, sequence);
            } else {
                // File types other than notebook, PDF, whiteboard, acetate and directory get the
                // generic local tile.
                return mTileModelFactory.tileModelFromOtherLocalFile(file, sequence);
            }
            // remote files(cloud)
        } else if (id instanceof FileIdentifier.Remote &&
                (fileDescriptor.getType() == FileType.NOTEBOOK ||
                        fileDescriptor.getType() == FileType.DIRECTORY)) {
            String remoteId = fileIdentifierToString(id);
            if (remoteId == null)
                return null;
            String path = "";
            if (fileDescriptor.getType() == FileType.NOTEBOOK) {
                // Notebooks use a cloud content URI built from the remote id, prefixed only when
                // the id is not already a URI.
                path = getCsFilePath(remoteId);
            } else if (fileDescriptor.getType() == FileType.DIRECTORY) {
                path = getCsFolderFullPath(cloudSearch, remoteId);
            }
            long modified = fileDescriptor.getModified();
            return mTileModelFactory.tileModelFromRemoteFile(remoteId, fileDescriptor.getDisplayName(),
                    path, modified, sequence, fileDescriptor.getPreviewFile(), fileDescriptor.getType());
        }
        return null;
    }

    /**
     * This method returns the path of a remote folder for the current working directory
     *
     * @param searchInCloud is the search in cloud or local
     * @param csId          id of the remote folder
     * @return full/relative path to desired remote folder
     */
    public String getCsFolderFullPath(boolean searchInCloud, String csId) {
        String workingDir = "";
        // Search results and folders at the source base get a path from the cloud root; otherwise
        // the id is appended to the working directory, so working directory "/abc" and id "def"
        // give "/abc/def".
        if (searchInCloud) {
            workingDir = "content://vnd.smart.notebookplayer.cs/" + csId;
        } else if (!mWorkingDirectory.isEmpty()) {
            workingDir = mWorkingDirectory + "/" + csId;
        } else {
            workingDir = "content://vnd.smart.notebookplayer.cs/" + csId;
        }
        return workingDir;
    }

    public String getChildFolderPath(String parentId, String childId) {
        String childPath = "";
        // An empty parent id means the listing was of the cloud root, so the child path starts
        // from the cloud root URI.
        if (parentId.isEmpty()) { // Working directory is the CS root
            childPath = "content://vnd.smart.notebookplayer.cs/" + childId;
        } else {
            // Check if it's a sub-folder of the current working directory
            if (mWorkingDirectory.contains(parentId)) {
                // The working directory is cut just after the first occurrence of the parent id
                // and the child appended; for working directory "/p1/p2/p3", parent "p2" and child
                // "c" the result is "/p1/p2/c".
                String parentIdFullPath = mWorkingDirectory.substring(0, mWorkingDirectory.
                        indexOf(parentId)) + parentId;
                childPath = parentIdFullPath + "/" + childId;
            } else { // A parent folder that doesn't belong to the current working directory
                childPath = "content://vnd.smart.notebookplayer.cs/" + childId;
            }
        }
        return childPath;
    }

    private String getCsFilePath(String csId) {
        String path = csId;
        if (!path.startsWith("content://vnd.smart.notebookplayer.cs")) {
            return "content://vnd.smart.notebookplayer.cs/" + csId;
        }
        return path;
    }

    private String relativePathFromFullyQualifiedPath(String fullyQualifiedPath) {
        // The root paths list is expected to be non-null, since isEmpty is called on it before any
        // other check.
        List<String> rootPaths = mFileSource.getRootPaths();
        if (!rootPaths.isEmpty()) {
            for (String rootPath : rootPaths) {
                // The first root path that is a prefix is stripped; for root "/data/files" and
                // path "/data/files/Math" the result is "/Math".
                if (fullyQualifiedPath.startsWith(rootPath)) {
                    return fullyQualifiedPath.substring(rootPath.length());
                }
            }
        }
        String path = null;
        final String rootDir = mFileSource.getRootDir();
        if (rootDir != null) {
            if (fullyQualifiedPath.startsWith(rootDir)) {
                path = fullyQualifiedPath.substring(rootDir.length());
            }
        }
        // Null when neither a root path nor the root directory is a prefix of the given path.
        return path;
    }
    //endregion

    /*********************************************************************************************
     * Description: Convenience methods for retrieving the descriptors of sorted group events
     ********************************************************************************************/
    private List<FileDescriptor> getFileDescriptors(SortedGroupEvent sortedGroupEvent) {
        if (sortedGroupEvent instanceof SortedGroupEvent.Add) {
            return ((SortedGroupEvent.Add) sortedGroupEvent).getFiles();
        } else if (sortedGroupEvent instanceof SortedGroupEvent.Update) {
            return ((SortedGroupEvent.Update) sortedGroupEvent).getFiles();
        }
        // Remove events and any other kind carry no files here, so they yield an empty list.
        return new ArrayList<>();
    }

    /**
     * Flattens the files of all events in order, ignoring group boundaries.
     */
    private List<FileDescriptor> getFileDescriptors(List<SortedGroupEvent> sortedGroupEvents) {
        List<FileDescriptor> fileDescriptors = new ArrayList<>();
        for (SortedGroupEvent sortedGroupEvent : sortedGroupEvents) {
            fileDescriptors.addAll(getFileDescriptors(sortedGroupEvent));
        }
        return fileDescriptors;
    }

    boolean isWorkingDirectoryIsBaseDir() {
        // True only at the base of the source; a null working directory gives false.
        return BASE_SOURCE_DIR.equals(mWorkingDirectory);
    }

    //region util
    private String fileIdentifierToString(FileIdentifier id) {
        // Local identifiers yield their path, remote ones their cloud id, anything else null.
        if (id instanceof FileIdentifier.Local) {
            return ((FileIdentifier.Local) id).getPath();
        } else if (id instanceof FileIdentifier.Remote) {
            return ((FileIdentifier.Remote) id).getId();
        }
        return null;
    }

    /**
     * This returns the list of file types that will be retrieved by a query
     *
     * @param isRecent if the query will be applied for the recent files tile tab (no folders retrieval)
     * @return a set of file types to be retrieved
     */
    private EnumSet<FileType> getFileTypesToRetrieve(final boolean isRecent) {
        // Recents never list directories, while every other listing includes them.
        return isRecent ? FileType.ALL_FILE_TYPES_WITHOUT_DIRECTORIES
                : FileType.ALL_FILE_TYPES;
    }

    /**
     * Get working directory full paths for the current file source
     *
     * @return list of working directory paths
     */
    private List<String> getWorkingDirectoryFullPaths() {
        final List<String> rootPaths = mFileSource.getRootPaths();
        // Return root path if working directory is base directory
        if (mWorkingDirectory == null || mWorkingDirectory.isEmpty()) {
            // At the base directory the roots themselves are listed, returned as a new list.
            return new ArrayList<>(rootPaths);
        }
        // Return working directory path for each root path
        List<String> paths = new ArrayList<>();
        String wDirectory = null;
        // Only roots that really contain the working folder are kept, so the result can be empty;
        // for roots ["/a", "/b"] and working directory "/X" where only "/b/X" exists, the result
        // is ["/b/X"].
        for (String rootPath : rootPaths) {
            wDirectory = rootPath + mWorkingDirectory;
            File directoryFile = new File(wDirectory);
            if (directoryFile.exists() && directoryFile.isDirectory()) {
                paths.add(wDirectory);
            }
        }
        return paths;
    }
    //endregion

    //region FilesCount
    static class FileCount {
        int boardFileCount = 0;
        int usbFileCount = 0;
        int accountFileCount = 0;
        int recentFileCount = 0;
    }

    FileCount getFileCount() {
        return mFileCount;
    }

    void setFileCount(int size) {
        // The count is stored for BOARD, USB, SLS or RECENTS only; for any other source type, such
        // as SHARED, the value is dropped.
        if (mFileSourceType.ID == BOARD.ID) {
            mFileCount.boardFileCount = size;
        } else if (mFileSourceType.ID == USB.ID) {
            mFileCount.usbFileCount = size;
        } else if (mFileSourceType.ID == SLS.ID) {
            mFileCount.accountFileCount = size;
        } else if (mFileSourceType.ID == RECENTS.ID) {
            mFileCount.recentFileCount = size;
        }
    }
    //endregion

    void resetCloudFilesQuery() {
        // Forces the next cloud file and folder retrievals to build new queries with the arguments
        // they are given.
        mCloudFilesQuery = null;
        mCloudFoldersQuery = null;
    }

    @FunctionalInterface
    public interface OnFilesSortedCallback {
        /**
         * Receives the sorted groups and the display names of the folders that got tiles.
         */
        void onFilesRetrieved(final List<SortingResult> groupedFiles, final List<String> folders);
    }

    @FunctionalInterface
    protected interface onFolderCreationSuccess {
        void created(String folderId);
    }

    @FunctionalInterface
    protected interface onFolderCreationFailed {
        void failed(Throwable error);
    }

    public void releaseClientWrapper() {
        mSmartIdClient.releaseClientWrapper();
    }

    public Boolean isClientWrapperReleased() {
        return mSmartIdClient.isClientReleased();
    }

    Single<FilesMoveResult> copyFiles(List<File> files, String targetPath, EnumSet<FileType> fileTypes, boolean preserveFolderStructure) {
        // With preserveFolderStructure the folder layout is copied as is; otherwise the files are
        // placed directly in the target folder.
        return preserveFolderStructure
                ? mFileManager.copyFiles(files, targetPath, fileTypes)
                : mFileManager.copyFilesFlattened(files, targetPath, fileTypes);
    }

    Single<FilesMoveResult> moveFiles(List<File> files, String targetPath, EnumSet<FileType> fileTypes, boolean preserveFolderStructure) {
        // Same choice as copyFiles, but the sources are moved rather than copied.
        return preserveFolderStructure
                ? mFileManager.moveFiles(files, targetPath, fileTypes)
                : mFileManager.moveFilesFlattened(files, targetPath, fileTypes);
    }

    Single<FilesMoveResult> transferFiles(FilesEvent filesEvent, String to, EnumSet<FileType> mFileTypes) {
        return mFileManager.transferFiles(filesEvent, to, mFileTypes);
    }

    public Single<Boolean> deleteSLSFile(String id) {
        // Errors never reach the caller: the delete is retried once after an unauthorized error, a
        // still-unauthorized failure asks the user to sign back in, and the outcome is mapped to
        // true on success and false on any error.
        return mSmartIdClient.getTokenSource()
                .flatMapCompletable(token -> mFileManager.deleteSLSFile(token, id))
                .retry(1, ThrowableExtensionKt::isHttpUnauthorized)
                .doOnError(e -> {
                    if (ThrowableExtensionKt.isHttpUnauthorized(e)) {
                        mSmartIdClient.showSignBackIn(null);
                    }
                    Log.e(TAG, "Cannot delete SLS File: " + id, e);
                })
                .toSingleDefault(true)
                .onErrorReturnItem(false);
    }

    public Single<Boolean> moveSLSFiles(String srcFolderId, String dstFolderId, List<String> fileIds) {
        // The file manager takes the destination folder before the file ids and the source folder
        // last; like deleteSLSFile, the result is true on success and false after any failure,
        // with one retry on an unauthorized error.
        return mSmartIdClient.getTokenSource()
                .flatMapCompletable(token -> mFileManager.moveContents(token, dstFolderId, fileIds, srcFolderId))
                .retry(1, ThrowableExtensionKt::isHttpUnauthorized)
                .doOnError(e -> {
                    if (ThrowableExtensionKt.isHttpUnauthorized(e)) {
                        mSmartIdClient.showSignBackIn(null);
                    }
                    Timber.e(e, "Error returned from moving Lumio contents.");
                })
                .toSingleDefault(true)
                .onErrorReturnItem(false);
    }

    /**
     * Create a new folder in SLS
     *
     * @param destFolderCsIdOrNull id of the parent folder
     */
    public void createSLSFolder(String destFolderCsIdOrNull, String folderName, final onFolderCreationSuccess onSuccess, final onFolderCreationFailed onError) {
        // The five-second timeout covers both the token fetch and the folder creation; the
        // callbacks run on the main thread, success passes the new folder id, and any error
        // including the timeout reaches onError. The subscription is not kept, so the request
        // cannot be cancelled from here.
        mSmartIdClient.getTokenSource().subscribeOn(Schedulers.io())
                .doOnError(e -> Log.e(TAG, "Cannot get token for SLS folder creation: ", e))
                .flatMap(token -> mFileManager.createSLSFolder(token, destFolderCsIdOrNull, folderName))
                .timeout(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(onSuccess::created)
                .doOnError(onError::failed)
                .subscribe((folderId, e) -> { });
    }

    /**
     * Marks a folder data response that came back empty, so callers can tell it apart from one
     * that lacks a requested id.
     */
    public static class NotExistThrowable extends Throwable {
        public NotExistThrowable() {
            super(new Throwable());
        }
    }

    /**
     * Notified from handleFileEvent on the main thread with the full path of a matching notebook,
     * PDF or numbered file.
     */
    public interface FileSourceUpdateListener {
        void onFileAdded(final String path);

        void onFileRemoved(final String path);
    }
}
