package com.norletor.homescreen.services.internal.removablestorage;

import android.content.Context;
import android.util.Pair;

import com.norletor.filemanager.FileDescriptor;
import com.norletor.filemanager.FileSorting;
import com.norletor.filemanager.FileType;
import com.norletor.filemanager.IFileManager;
import com.norletor.filemanager.SortedGroupEvent;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.provider.database.DatabaseWriter;
import com.norletor.homescreen.provider.database.Shortcut;
import com.norletor.homescreen.utils.Utils;
import com.norletor.storagemanager.IRemovableStorageManager;
import com.norletor.storagemanager.StorageDevice;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Responsible for:
 * -Removing Shortcuts that were stored from a USB that has since been removed.
 */
public class StorageDatabaseModel {

    /**
     * Emits a bare Object for each removal batch, so subscribers get the signal but no ids. As a
     * PublishSubject, it loses emissions made before anyone subscribes.
     */
    private PublishSubject<Object> mDatabaseWriterPublisher = PublishSubject.create();

    private Disposable mReconciliationDisposable;

    private Context mContext;

    private DatabaseWriter mDatabaseWriter;
    private DatabaseWriter.Listener mDatabaseListener;

    private IRemovableStorageManager mStorageManager;

    //To get the files from storage devices, for reconciling.
    private IFileManager mFileManager;

    public StorageDatabaseModel(Context context, IRemovableStorageManager storageManager, IFileManager fileManager) {
        mContext = context;
        mStorageManager = storageManager;
        mFileManager = fileManager;

        mDatabaseWriter = new DatabaseWriter(AppDatabase.getAppDatabase(context));
        mDatabaseListener = new DatabaseWriter.Listener() {
            //Only file removals are of interest here.
            @Override
            public void onRemoveFiles(List<Long> ids) {
                mDatabaseWriterPublisher.onNext(new Object());
            }
        };
        mDatabaseWriter.addListener(mDatabaseListener);
        // The writer runs from construction on, so destroy() must be called to stop it.
        mDatabaseWriter.start();
    }

    /**
     * Database Writers don't notify anyone except through Listener interface, so we publish when this listener indicates
     * DB entries are removed.
     * @return Subscribe to this to get notified when database entries for a removable storage is removed, therefore
     * prompting a refresh.
     */
    public Observable<Object> getRemovableStorageEntriesDeleted(){
        return mDatabaseWriterPublisher;
    }

    public void destroy() {
        disposeReconciliation();
        // The listener is removed before the writer stops, so the subject emits nothing after
        // destroy.
        mDatabaseWriter.removeListener(mDatabaseListener);
        mDatabaseWriter.stop();
    }

    public void removeShortcutsFromPath(String pathPrefix) {
        mDatabaseWriter.removeShortcutsByUriPart(pathPrefix);
    }

    // For all USB Shortcuts that don't exist (or exist with a different path) in storage, delete them.
    public void reconcileMountedWithDatabase() {
        // A new reconciliation cancels any that is still running, so only the latest mount
        // snapshot is applied.
        disposeReconciliation();
        List<StorageDevice> mountedStorageDevices = mStorageManager.getMountedStorageDevices();
        // With nothing mounted, every USB shortcut is deleted at once and no files are queried.
        if (mountedStorageDevices.isEmpty()) {
            mDatabaseWriter.deleteAllFromUSBShortcuts();
        } else {
            AppDatabase db = AppDatabase.getAppDatabase(mContext);

            Single<List<Shortcut>> shortcutsInDatabaseSingle =
                    //Fetches the *fresh* USB Section Items. Doing this every time instead of
                    //getting LiveData because parameters change every call and don't have a nice way of updating them.
                    //Also, live data doesn't make sense, since the LiveData will be disposed of immediately, and
                    //reconciliation will not occur.
                    Single.fromCallable(() ->
                            db.sectionDao().getAllItemsWithSectionOrderedByShortcutName(DatabaseInitializer.USB_SECTION_ID));

            // One query per mounted device. zip waits for all of them, so a single failing query
            // fails the whole reconciliation and only logs the error.
            List<Single<?>> sortedGroupEventSingleList = new ArrayList<>();
            for (StorageDevice storageDevice : mountedStorageDevices) {
                String path = storageDevice.getPath();
                sortedGroupEventSingleList.add(mFileManager.queryLocalPath(path, FileSorting.NAME, FileType.ALL_FILE_TYPES));
            }
            //Very stupid, but using all the files inside will eliminate the chances of a side-effect by filtering to
            //just directories or just files.
            Single<List<FileDescriptor>> fileDescriptorsFromStorageSingle =
                    Single.zip(sortedGroupEventSingleList, this::listFilesFromSortedGroupEvents);

            // subscribeOn moves the database read off the calling thread. The pair arrives only
            // when both the read and the file queries succeed.
            mReconciliationDisposable = Single.zip(shortcutsInDatabaseSingle, fileDescriptorsFromStorageSingle, (shortcutsInDatabase, fileDescriptorsFromStorage) ->
                    new Pair<List<Shortcut>, List<FileDescriptor>>(shortcutsInDatabase, fileDescriptorsFromStorage)
            ).subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.computation())
                    .subscribe(pair -> {
                        removeShortcutsForMissingStorageDevices(pair.first, pair.second);
                    }, e -> {Timber.e(e, "Error reconciling storage with database."); });
        }
    }

    private void removeShortcutsForMissingStorageDevices(List<Shortcut> shortcuts, List<FileDescriptor> fileDescriptors_ofAllMountedDevices) {
        // Reset after each shortcut so that a hit for one shortcut never counts for the next.
        FileDescriptor matchedFile = null;
        //Stupid copy to avoid mutating the variable being passed in.
        List<FileDescriptor> missingFileDescriptors = new ArrayList<>(fileDescriptors_ofAllMountedDevices);
        List<Long> shortcutIdsToRemove = new ArrayList<>();
        // Each matched descriptor is taken out of the copy, so shortcuts with duplicate paths need
        // one file each. For example, shortcuts A and B both at "/usb/x" with one file "/usb/x": A
        // matches and B is removed.
        for (Shortcut shortcut : shortcuts) {
            //See if shortcut's path exists in filedescriptors. If not, then add onto shortcutsToRemove.
            for (FileDescriptor fd : missingFileDescriptors) {
                // Shortcuts store plain paths, so the identifier is converted before the
                // comparison. Objects.equals also lets a null path match a null path.
                String path = Utils.pathFromFileIdentifier(fd.getIdentifier());
                if (Objects.equals(shortcut.path, path)) {
                    matchedFile = fd;
                    break;
                }
            }
            if(matchedFile != null) {
                missingFileDescriptors.remove(matchedFile);
                matchedFile = null;
            }
            else
                shortcutIdsToRemove.add(shortcut.id);
        }
        // Skips the writer call when every shortcut found its file.
        if (!shortcutIdsToRemove.isEmpty()) {
            mDatabaseWriter.removeFiles(shortcutIdsToRemove);
        }
    }

    private void disposeReconciliation() {
        if (mReconciliationDisposable != null) mReconciliationDisposable.dispose();
        mReconciliationDisposable = null;
    }


    /**
     * Single.zip over a list yields an untyped Object[]. Its order follows mountedStorageDevices.
     */
    private List<FileDescriptor> listFilesFromSortedGroupEvents(Object[] sortedGroupEvents) {
        List<FileDescriptor> resultList = new ArrayList<>();
        for (Object sortedGroupEvent : sortedGroupEvents) {
            resultList.addAll(listFilesFromSortedGroupEvent(sortedGroupEvent));
        }
        return resultList;
    }

    /**
     * Only Add and Update carry files. Any other event kind contributes nothing rather than
     * failing.
     */
    private List<FileDescriptor> listFilesFromSortedGroupEvent(Object sortedGroupEvent) {
        if (sortedGroupEvent instanceof SortedGroupEvent.Add) {
            return ((SortedGroupEvent.Add) sortedGroupEvent).getFiles();
        } else if (sortedGroupEvent instanceof SortedGroupEvent.Update) {
            return ((SortedGroupEvent.Update) sortedGroupEvent).getFiles();
        }

        return Collections.emptyList();
    }
}
