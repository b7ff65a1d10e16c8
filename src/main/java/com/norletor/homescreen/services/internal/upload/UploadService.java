/*
 * Finds local .notebook files in the account temp directory and uploads each one to remote
 * storage, then leaves it to a status tracker to finish or fail it. The constructor first restores
 * the stored failure counts. After that, whether it succeeded or not, a scan runs every 30
 * seconds, plus any quick scan that was asked for earlier. Each file must pass checks for
 * connectivity, exclusion, failure limit and in-process state. It then gets an access token,
 * passes an entitlement file-count check, takes a file lock and is created remotely. Its status is
 * then registered with the tracker, whose callbacks clean up or count the failure and release the
 * lock.
 */
package com.norletor.homescreen.services.internal.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.norletor.filemanager.CreateRemoteFileDescriptor;
import com.norletor.filemanager.FileIdentifier;
import com.norletor.filemanager.FileStatus;
import com.norletor.filemanager.IFileManager;
import com.norletor.filemanager.SlsFilesCount;
import com.norletor.homescreen.accessmanager.IAccessManager;
import com.norletor.homescreen.accessmanager.RequestLockResponse;
import com.norletor.homescreen.files.DeleteFilesHelper;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.services.internal.HomeScreenServiceEventBus;
import com.norletor.homescreen.services.internal.events.LocalUserFileUploadFailedEvent;
import com.norletor.homescreen.services.internal.events.LocalUserFileUploadFinishedEvent;
import com.norletor.homescreen.services.internal.events.LocalUserFileUploadStartedEvent;
import com.norletor.homescreen.utils.Constants;
import com.norletor.homescreen.utils.EntitlementUtils;
import com.norletor.homescreen.utils.ExecutorServiceHelper;
import com.norletor.homescreen.utils.FileUtils;
import com.norletor.homescreen.utils.Utils;
import com.norletor.smartid.client.SmartIdDynamicClient;
import com.norletor.userservice.UserEntitlement;
import com.norletor.userserviceclient.EntitlementProvider;
import com.norletor.userserviceclient.UserEntitlementState;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.EOFException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

public class UploadService implements CsProcessStatusHandler {
    private static final int LOCK_DELAY = 5;
    /**
     * Period in seconds between scans, and also the first delay, so the first scan runs 30 seconds
     * after the upload map is restored.
     */
    private static final int INTERVAL_DELAY = 30;

    /**
     * Static, so all instances share one listener, and the same lock also guards mUploadExclusion
     * and mUploadErrorFiles.
     */
    private static UploadErrorListener mErrorListener;
    private static final Lock sListenerLock = new ReentrantLock();

    /**
     * Files that reached their failure limit and are waiting to go to the error listener; the set
     * is emptied each time they are handed over.
     */
    private final Set<File> mUploadErrorFiles = new HashSet<>();
    private final FileUploadTracker mFileUploadTracker;

    /**
     * Static, so at most one file is excluded, and the exclusion applies to every instance.
     */
    private static File mUploadExclusion = null;

    private final IFileManager mFileManager;
    private final AppDatabase mDatabase;
    private final Context mContext;
    private final IAccessManager mAccessManager;
    private final SmartIdDynamicClient mClient;
    /**
     * A single thread, so the scan pipeline, its filters and the scheduled ticks run one at a
     * time.
     */
    private final ScheduledExecutorService mExecutor;
    private final Scheduler mScheduler;
    private final HomeScreenServiceEventBus mEventBus;
    private final CompositeDisposable mDisposable;
    private Disposable uploadMapDisposable;
    private CsProcessStatusTracker csStatusTracker;

    private EntitlementProvider entitlementProvider;

    private boolean mShouldStartFastUpload = false;
    /**
     * Set once restoration ends, so that uploadAfterStart can tell whether it must wait for it.
     */
    private boolean mUploadMapRestored = false;

    public UploadService(Context context,
                         HomeScreenServiceEventBus eventBus,
                         IAccessManager accessManager,
                         IFileManager fileManager,
                         AppDatabase appDatabase,
                         FileUploadTracker fileUploadTracker,
                         EntitlementProvider provider) {
        mContext = context;
        mEventBus = eventBus;
        mAccessManager = accessManager;
        mFileManager = fileManager;
        mDatabase = appDatabase;
        mClient = new SmartIdDynamicClient(context);
        mExecutor = Executors.newSingleThreadScheduledExecutor();
        mScheduler = Schedulers.from(mExecutor);
        mDisposable = new CompositeDisposable();
        mFileUploadTracker = fileUploadTracker;
        entitlementProvider = provider;
        // Scanning begins only from this restore's callbacks, not directly from the constructor.
        initializeUploadMap();
    }

    /**
     * Called on both success and failure of the restore, so uploads still start when stored counts
     * are lost.
     */
    private void startUploadTimer() {
        mUploadMapRestored = true;
        findAndUploadLocalUserFiles();
        if(mShouldStartFastUpload)
            uploadAfterStart();
    }

    private void initializeUploadMap() {
        // In RxJava the subscribeOn closest to the source decides the thread, so the restore runs
        // on the IO scheduler.
        uploadMapDisposable = mFileUploadTracker.restoreUploadCountMap().subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    Timber.d("Upload map restored.");
                    startUploadTimer();
                }, throwable -> {
                    Timber.e(throwable, "Cannot restore upload map.");
                    startUploadTimer();
                });
    }



    /**
     * Disposes the pending restore and all scans, then waits up to one second for the executor.
     * getCsStatusTracker creates a tracker here if none existed yet.
     */
    public void destroy() {
        if (uploadMapDisposable != null)
            uploadMapDisposable.dispose();
        mDisposable.dispose();
        ExecutorServiceHelper.shutdownAndAwaitTermination(mExecutor, 1, TimeUnit.SECONDS);
        mFileUploadTracker.destroy();
        getCsStatusTracker().destroy();
    }

    /**
     * Before restoration this only sets a flag, which startUploadTimer acts on. After it, a
     * one-off scan runs 2 seconds later, alongside the periodic scans.
     */
    public void uploadAfterStart() {
        if(mUploadMapRestored)
            subscribeAndUploadFiles(Observable.timer(2, TimeUnit.SECONDS));
        else
            mShouldStartFastUpload = true;
    }

    private void findAndUploadLocalUserFiles() {
        subscribeAndUploadFiles(Observable.interval(INTERVAL_DELAY, INTERVAL_DELAY, TimeUnit.SECONDS));
    }

    /**
     * The status is read once, before any increment. An at-limit file is queued for the listener
     * and its count raised, yet still goes on this pass if it is not over the limit. An over-limit
     * file gets a failed event and is dropped.
     */
    private boolean uploadFailedStatusCheck(File file) {
        FileUploadTracker.UploadFailStatus uploadFailCountStatus = mFileUploadTracker.isOverUploadLimit(file);
        if(uploadFailCountStatus.isAtLimit) {
            handleErrorFile(file);
            mFileUploadTracker.increaseUploadFailCount(file);
        }

        if(uploadFailCountStatus.isOverLimit) {
            mEventBus.publish(new LocalUserFileUploadFailedEvent(file.getAbsolutePath()));
        }

        return !uploadFailCountStatus.isOverLimit;
    }

    private synchronized boolean uploadProcessingStatusCheck(File file) {
        return !getCsStatusTracker().isFileUnderProcess(file);
    }

    /**
     * Created lazily with this service as its handler, so the tracker reports back through
     * fileInCsFailed and fileInCsIsReady; synchronized so only one instance is made.
     */
    private synchronized CsProcessStatusTracker getCsStatusTracker() {
        if(csStatusTracker == null)
            csStatusTracker = new CsProcessStatusTracker(mContext, mFileManager, mAccessManager, this);
        return csStatusTracker;
    }

    /**
     * A tick is skipped when offline or when there is no local file to upload. Each concatMap
     * handles one file at a time in order.
     */
    private void subscribeAndUploadFiles(Observable<Long> scheduled) {
        mDisposable.add(scheduled.subscribeOn(mScheduler)
                .observeOn(mScheduler)
                .filter(aLong -> Utils.isConnectedToInternet(mContext))
                .filter(aLong -> FileUtils.hasLocalFileInUserDirForUpload())
                .concatMap(aLong -> Observable.fromIterable(getLocalUserNotebookFiles()))
                .filter(file -> !isExcluded(file))
                .filter(this::uploadFailedStatusCheck)
                .filter(this::uploadProcessingStatusCheck)
                .concatMap(file -> Observable.zip(Observable.fromCallable(() -> file),
                        mClient.getAccessToken().observeOn(mScheduler).toObservable(), (Pair::create))
                        .onErrorResumeNext(Observable.empty()))
                .concatMap(upload -> uploadFile(upload.first, upload.second)
                        .onErrorResumeNext(throwable -> {
                                // Only an UploadThrowable names its file, so other errors are
                                // dropped without being counted. Returning empty keeps the scan
                                // subscription alive for later files and ticks.
                                if(throwable instanceof UploadThrowable) {
                                    UploadThrowable exception = (UploadThrowable) throwable;
                                    mFileUploadTracker.increaseUploadFailCount(exception.file);
                                    // When the remote parent folder no longer exists, the file is
                                    // moved to the temp root so later attempts upload it without a
                                    // parent folder.
                                    if (Utils.csFolderNotFoundException(exception.getCause())) {
                                        handleErrorFileForParentFolderNotFound(exception.file);
                                    }
                                }
                                return Observable.empty();
                        }))
                .subscribe(result -> Timber.d("Finished with local user file: %s.", result.source.getName()),
                        throwable   -> Timber.e(throwable, "Error uploading local user files.")));
    }

    /**
     * Collects .notebook files at the temp root and one directory level down. For example,
     * t/a.notebook and t/f/b.notebook are found, but t/f/g/c.notebook is not. Any exception yields
     * an empty list.
     */
    private List<File> getLocalUserNotebookFiles() {
        try {
            File tempFolder = new File(Constants.getSMARTAccountTempFilesDir());
            if (tempFolder.exists() && tempFolder.isDirectory()) {
                File[] tempFilePaths =  tempFolder.listFiles(pathname -> !pathname.isDirectory() &&
                        pathname.getName().toLowerCase().endsWith(".notebook"));
                File[] tempDirs =  tempFolder.listFiles(File::isDirectory);
                List<File> allTempFilePaths = tempFilePaths != null ? new ArrayList<>(Arrays.asList(tempFilePaths)) : new ArrayList<>();
                if (tempDirs != null && tempDirs.length > 0) {
                    for(File dir : tempDirs) {
                        if (dir != null) {
                            File[] temp = dir.listFiles(pathname -> pathname.getName().toLowerCase().endsWith(".notebook"));
                            if (temp != null && temp.length > 0) {
                                allTempFilePaths.addAll(Arrays.asList(temp));
                            }
                        }
                    }
                }
                return allTempFilePaths;
            } else {
                return Collections.emptyList();
            }
        } catch (Exception e) {
            Timber.e(e, "Error. Something went wrong when getting local user files.");
            return Collections.emptyList();
        }
    }

    /**
     * The folder id is the parent path with the temp-dir string removed. With a temp dir of "/t/"
     * and "/t/abc/x.notebook", the parent "/t/abc" gives "abc". A file at the root gives null.
     */
    private String getParentFolderId(final String filePath) {
        String folderName = getParentFolderPath(filePath);
        if(folderName != null)
            folderName = folderName.replace(Constants.getSMARTAccountTempFilesDir(), "");
        return !TextUtils.isEmpty(folderName) ? folderName : null;
    }

    /**
     * Returns null for an empty path or a file directly in the temp dir, so only files in
     * subfolders have a parent folder.
     */
    private String getParentFolderPath(final String filePath) {
        if(TextUtils.isEmpty(filePath))
            return null;
        File tempDir = new File(Constants.getSMARTAccountTempFilesDir());
        String parent = new File(filePath).getParent();
        return !Objects.equals(tempDir.getAbsolutePath(), parent) ? parent : null;
    }

    private Observable<UploadResult> uploadFile(final File file, final String token) {
        Pair<File, String> entry = Pair.create(file, token);
        // Becomes true only when the lock was granted, so the error handler releases only a lock
        // this call actually took.
        final AtomicBoolean lockHeld = new AtomicBoolean(false);
        return Observable.fromCallable(() -> entry).
                concatMap( entryTracker -> Observable.zip(
                    entitlementProvider.getEntitlement().toObservable()
                            .map(UserEntitlementState::getEntitlement),
                    mFileManager.getUserResourcesInfo(entryTracker.second)
                            .toObservable()
                            .onErrorResumeNext(throwable -> {
                                // An EOFException from the resource query counts as an account
                                // with zero files; any other error is wrapped so it counts against
                                // this file.
                                if (throwable instanceof EOFException) {
                                    SlsFilesCount emptyResourceInfo = new SlsFilesCount(0);
                                    return Observable.just(emptyResourceInfo);
                                }
                                return Observable.error(new UploadThrowable(file, throwable));
                            }),
                    Observable.fromCallable(() -> entryTracker),
                    (UserEntitlement entitlement, SlsFilesCount filesCount, Pair<File, String> entryTracked) -> Pair.create(Pair.create(entitlement, filesCount), entryTracked)))
                // check file count limit
                .filter(entryTracker -> {
                    EntitlementUtils.EntitlementState state = EntitlementUtils.getEntitlementState(entryTracker.first.first);
                    if (state == EntitlementUtils.EntitlementState.STATE_SUBSCRIPTION_VALID) {
                        return true;
                    }
                    if (state == EntitlementUtils.EntitlementState.STATE_FREEMIUM || state == EntitlementUtils.EntitlementState.STATE_SUBSCRIPTION_EXPIRED) {
                        if (entryTracker.first.second.getFilesCount() < 20) {
                            return true;
                        } else {
                            mAccessManager.release(entryTracker.second.first.getPath());
                            return false;
                        }
                    }
                    mAccessManager.release(entryTracker.second.first.getPath());
                    return false;
                })
                // get tracked file from entry
                .concatMap(s -> Observable.fromCallable(() -> s.second))
                .concatMap(s -> acquireFileLock(file.getPath()))
                .observeOn(Schedulers.io())
                .doOnNext(hasLock -> Timber.d("Local user file: %s. Lock %b.", file.getPath(), hasLock))
                .doOnNext(lockHeld::set)
                .filter(hasLock -> hasLock)
                .doOnNext(remote -> mEventBus.publish(new LocalUserFileUploadStartedEvent(file.getAbsolutePath())))
                .concatMap(hasLock -> mFileManager.createRemoteFromExistingNotebookFile(token, file.getPath(), file.getName(), getParentFolderId(file.getPath()))
                        .observeOn(mScheduler)
                        .toObservable())
                .onErrorResumeNext((Throwable throwable) -> Observable.error(new UploadThrowable(file, throwable)))
                .flatMap(descriptor -> {
                    // Registers the remote id and transaction id as QUEUED. Later status changes
                    // reach fileInCsIsReady or fileInCsFailed, which release the lock on success
                    // paths.
                    getCsStatusTracker().trackProcessStatus(file, ((FileIdentifier.Remote) descriptor.getDescriptor().getIdentifier()).getId(), descriptor.getTransactionId(), FileStatus.QUEUED);
                    // The third source calls waitOnRemoteFileStatus when subscribed, and its
                    // result becomes UploadResult.status.
                    return Observable.zip(Observable.fromCallable(() -> file), Observable.fromCallable(() -> descriptor),
                                          Observable.fromCallable(() -> mFileManager.waitOnRemoteFileStatus(token, descriptor.getTransactionId(), file.getName())),
                                          UploadResult::new);
                })
                .doOnNext(result -> Timber.d("Finished uploading local user file: %s.", result.source.getName()))
                .doOnError(throwable -> {
                    // After a granted lock with no error, the lock stays held here and is released
                    // by the tracker callbacks.
                    if (lockHeld.get())
                        mAccessManager.release(file.getPath());
                    Timber.d(throwable, "Error uploading local user file: %s.", file.getName());
                });
    }

    /**
     * Turns the callback-based lock request into a single Boolean followed by completion. The
     * emitter is serialized because the callback may arrive on another thread.
     */
    private Observable<Boolean> acquireFileLock(String filePath) {
        return Observable.create(emitter -> {
            ObservableEmitter safeEmitter = emitter.serialize();
            mAccessManager.request(
                    filePath,
                    LOCK_DELAY,
                    response -> {
                        safeEmitter.onNext(response == RequestLockResponse.GRANTED);
                        safeEmitter.onComplete();
                        return null;
                    });
        });
    }

    /**
     * The shortcut is converted using the id before the local file is deleted. The now-empty
     * subfolder is removed next, and the finished event is published last. An exception at any
     * step logs and skips the steps after it, including the event. fileInCsIsReady passes the
     * notebook id as transactionId.
     */
    private void cleanupLocalFileAndReference(File fileRemoved, String transactionId) {
        try{
            String localFilePath = fileRemoved.getAbsolutePath();
            mDatabase.shortcutDao().convertLocalToContentServicesShortcut(localFilePath, transactionId);
            DeleteFilesHelper.deleteFiles(Collections.singletonList(localFilePath), mContext);
            String parentFolderPath = getParentFolderPath(localFilePath);
            if(parentFolderPath != null) {
                DeleteFilesHelper.deleteDirectoryIfEmpty(parentFolderPath);
            }
            mEventBus.publish(new LocalUserFileUploadFinishedEvent(localFilePath, transactionId));
        } catch (Exception e) {
            Timber.e(e, "Error. Something went wrong cleaning up local user file: %s.", fileRemoved.getName());
        }
    }

    /**
     * Only files inside a subfolder are moved to the temp root. Tracking is removed and the old
     * folder deleted if empty only when the move succeeds. Files already at the root are left as
     * they are.
     */
    void handleErrorFileForParentFolderNotFound(File source) {
        if(!source.exists())
            return;
        String parentFolderPath = getParentFolderPath(source.getAbsolutePath());
        if(parentFolderPath != null) {
            boolean isRenamed = FileUtils.moveFile(source, new File(Constants.getSMARTAccountTempFilesDir(), source.getName()));
            if(isRenamed) {
                mFileUploadTracker.removeTracking(source);
                DeleteFilesHelper.deleteDirectoryIfEmpty(parentFolderPath);
            }
        }
    }

    /**
     * Without a listener the file stays in the set until notifyListener runs or a later error
     * finds a listener.
     */
    void handleErrorFile(File file) {
        sListenerLock.lock();
        try {
            mUploadErrorFiles.add(file);
            notifyListenerPrivate();
        } finally {
            sListenerLock.unlock();
        }
    }

    /**
     * Callers must hold sListenerLock, since the set is read and cleared without its own locking.
     */
    private File[] getAndClearErrorStatusFiles() {
        File[] files = new File[mUploadErrorFiles.size()];
        files = mUploadErrorFiles.toArray(files);
        mUploadErrorFiles.clear();
        return files;
    }

    /**
     * Runs under sListenerLock held by the caller. It hands over and clears the pending files only
     * when a listener exists and there is at least one file.
     */
    private void notifyListenerPrivate() {
        if (mErrorListener != null) {
            File[] files = getAndClearErrorStatusFiles();
            if (files != null && files.length != 0) {
                mErrorListener.onUploadError(files);
            }
        }
    }

    /**
     * Public way to flush pending error files, for example after a listener has been registered.
     */
    public void notifyListener() {
        sListenerLock.lock();
        try {
            notifyListenerPrivate();
        } finally {
            sListenerLock.unlock();
        }
    }

    public static void setUploadErrorListener(UploadErrorListener listener) {
        sListenerLock.lock();
        mErrorListener = listener;
        sListenerLock.unlock();
    }

    /**
     * Set or unset a file to be excluded from being uploaded
     * @param exclusion Set to null to unset, otherwise set to the file to be excluded
     */
    public static void setUploadExclusionFile(File exclusion) {
        sListenerLock.lock();
        mUploadExclusion = exclusion;
        sListenerLock.unlock();
    }

    /**
     * File.equals compares path names, so a file is excluded only when its path matches the stored
     * one exactly.
     */
    private synchronized boolean isExcluded(File file) {
        boolean isExcluded = false;
        sListenerLock.lock();
        if (mUploadExclusion != null) {
            isExcluded = mUploadExclusion.equals(file);
        }
        sListenerLock.unlock();
        return isExcluded;
    }

    /**
     * The local file stays on the board and the failure counts toward its upload limit, then it is
     * reported. The lock is released last.
     */
    @Override
    public void fileInCsFailed(File file, String notebookId) {
        Timber.d("File CS process status failed: %s", file.getPath());

        mFileUploadTracker.increaseUploadFailCount(file);
        handleErrorFile(file);
        mAccessManager.release(file.getPath());
    }

    @Override
    public void fileInCsIsReady(File file, String notebookId) {
        Timber.d("File CS process status is ready: %s", file.getPath());

        cleanupLocalFileAndReference(file, notebookId);
        mAccessManager.release(file.getPath());
    }

    @FunctionalInterface
    public interface UploadErrorListener {
        void onUploadError(File[] errorFiles);
    }

    /**
     * Only source is read, in log output; remote and status are carried along unused here.
     */
    private static class UploadResult {
        File source;
        CreateRemoteFileDescriptor remote;
        FileStatus status;

        UploadResult(File source, CreateRemoteFileDescriptor remote, FileStatus status) {
            this.source = source;
            this.remote = remote;
            this.status = status;
        }
    }
}
