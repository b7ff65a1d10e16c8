/*
 * Coordinates deleting a batch of tiles behind an undo window while respecting file locks held
 * through IAccessManager. The constructor copies the models and probes every local path at once: a
 * path not granted marks its model locked, and granted probes are released immediately. When the
 * undo view calls executeAction, either all items or only the unlocked ones go to
 * DeleteCallback.delete. Locked items then get a second request: grants are deleted and released
 * two seconds later, and rejections surface in an error dialog. Dialog visibility is arbitrated
 * through mDialogIsPopup under a static lock.
 */
package com.norletor.homescreen.files.delete;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.norletor.homescreen.R;
import com.norletor.homescreen.accessmanager.IAccessManager;
import com.norletor.homescreen.accessmanager.RequestLockResponse;
import com.norletor.homescreen.files.undo.UndoView;
import com.norletor.homescreen.tile.TileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteController implements UndoView.UndoViewEvents {

    private static final String TAG = "FilesDeleteController";

    /**
     * Granted locks from requestLock stay held this long after deleteAfterGranted hands their
     * paths to the callback.
     */
    private static final long RELEASE_LOCK_DELAY_MS = 2000;
    /**
     * Static, so it is shared by all instances; guards each check-and-flip of mDialogIsPopup
     * between the lock reply and the delayed UI runnables.
     */
    private static final Object sLock = new Object();

    private Handler mUiHandler;
    private final Resources mResources;
    private final ArrayList<DeleteTileModel> mDeleteTileModels;
    /**
     * Set only inside the checkLock reply. delete picks its branch from it, so the outcome depends
     * on that reply arriving before executeAction.
     */
    private boolean mHasLockedFiles = false;
    private IAccessManager mAccessManager;
    private DeleteCallback mDeleteCallback;
    /**
     * Flipped by whichever side acts first, the delayed progress-dialog runnable or the lock
     * reply, so the other side knows whether a dialog is up.
     */
    private boolean mDialogIsPopup = false;

    /**
     * Copies the list so that later changes to the caller's list do not affect which items are
     * deleted.
     */
    @UiThread
    public DeleteController(@NonNull final Context context,
                            @NonNull final List<DeleteTileModel> deleteTileModels,
                            IAccessManager accessManager) {
        mResources = context.getResources();
        mDeleteTileModels = new ArrayList<>(deleteTileModels);

        mAccessManager = accessManager;

        mUiHandler = new Handler(Looper.getMainLooper());

        // Starts the lock probe right away, so accessManager must be non-null whenever any model
        // is a local file.
        checkLock();
    }

    /**
     * Must be set before undoAction, executeAction or any lock reply runs, since those dereference
     * it without a null check.
     */
    public void setDeleteUndoCallback(@NonNull final DeleteCallback callback) {
        mDeleteCallback = callback;
    }

    @Override
    public void undoAction() {
        // Nothing has been deleted at this point, because deletion only happens in executeAction;
        // the callback just redraws.
        mDeleteCallback.refreshAfterUndo();
    }

    @Override
    public void executeAction() {
        delete();
    }

    /**
     * Ids come out in the order of the models, filtered only by lock state.
     */
    public List<Long> getTileIds(@NonNull final DeleteLockType deleteLockType) {
        ArrayList<Long> tileIds = new ArrayList<>();
        for (DeleteTileModel dtm : mDeleteTileModels) {
            if (shouldAddToListByDeleteLockType(dtm, deleteLockType)) {
                tileIds.add(dtm.getTileId());
            }
        }
        return tileIds;
    }

    private List<Long> getShortcutIds(@NonNull final DeleteLockType deleteLockType) {
        ArrayList<Long> shortcutIds = new ArrayList<>();
        for (DeleteTileModel dtm : mDeleteTileModels) {
            if (shouldAddToListByDeleteLockType(dtm, deleteLockType)) {
                shortcutIds.add(dtm.getShortcutId());
            }
        }
        return shortcutIds;
    }

    /**
     * Both filters must pass; for example, UNLOCKED with FOLDERS yields the paths of unlocked
     * folder tiles only.
     */
    private List<String> getFilePaths(@NonNull final DeleteLockType deleteLockType,
                                      @NonNull final DeletePathType deletePathType) {
        ArrayList<String> filePaths = new ArrayList<>();
        for (DeleteTileModel dtm : mDeleteTileModels) {
            boolean shouldAddToList = shouldAddToListByDeleteLockType(dtm, deleteLockType);
            shouldAddToList = shouldAddToList && shouldAddToListByDeletePathType(dtm, deletePathType);
            if (shouldAddToList) {
                filePaths.add(dtm.getPath());
            }
        }
        return filePaths;
    }

    /**
     * One item formats its label into the single-item string; three items format the count 3 into
     * the plural string.
     */
    public String getUndoToastMessage() {
        int ctDeletedFiles = mDeleteTileModels.size();
        String message;
        if (ctDeletedFiles == 1) {
            String name = mDeleteTileModels.get(0).getLabel();
            message = mResources.getString(R.string.warning_deleted_with_period, name);
        } else {
            message = mResources.getString(R.string.warning_deleted_files, ctDeletedFiles);
        }
        return message;
    }

    public String getUndoButtonText() {
        return mResources.getString(R.string.undo);
    }

    public String getLockProgressDialogTitle() {
        return mResources.getString(R.string.delete_file_locked_title);
    }

    public String getLockErrorDialogTitle() {
        return mResources.getString(R.string.delete_file_locked_error_title);
    }

    /**
     * Each path is cut down to its file name on a new line, so ["/x/a.txt", "/y/b.pdf"] fills the
     * template with "\na.txt\nb.pdf".
     */
    public String getLockErrorDialogDescription(@NonNull final List<String> lockedFiles) {
        StringBuilder builder = new StringBuilder();
        for (String lockedFile : lockedFiles) {
            File f = new File(lockedFile);
            builder.append("\n");
            builder.append(f.getName());
        }

        String template = mResources.getString(R.string.delete_file_locked_error_description);

        String description = String.format(template, builder.toString());

        return description;
    }

    private void checkLock() {
        List<String> filePathList = getFilePaths(DeleteLockType.ALL, DeletePathType.ALL_LOCAL);
        if (filePathList.isEmpty()) {
            return;
        }

        // The reply maps path to response. Models whose path has no entry keep their flags
        // unchanged.
        mAccessManager.request(filePathList, map -> {
            for (DeleteTileModel dtm : mDeleteTileModels) {
                String filePath = dtm.getPath();
                RequestLockResponse response = map.get(filePath);
                if (response != null) {
                    // Any response other than GRANTED counts as locked.
                    if (response != RequestLockResponse.GRANTED) {
                        Log.d(TAG, "The file to be deleted is locked: " + filePath);
                        dtm.setIsLocked(true);
                        mHasLockedFiles = true;
                    } else {
                        // A granted probe is released at once, so this check does not itself keep
                        // the file held until deletion.
                        mAccessManager.release(filePath);
                        Log.d(TAG, "The file granted to us in checkLock has been released: " + filePath);
                    }
                }
            }
            return null;
        });
    }

    private void requestLock() {
        // Only models marked locked by checkLock are requested again, and only local ones are
        // included.
        List<String> filePathList = getFilePaths(DeleteLockType.LOCKED, DeletePathType.ALL_LOCAL);
        if (filePathList.isEmpty()) {
            return;
        }

        // Resets the flag before the progress dialog is scheduled, so the reply and the delayed
        // show start from the same state.
        mDialogIsPopup = false;
        showLockProgressDialog();

        mAccessManager.request(filePathList, 25, map -> {
            // If the progress dialog already appeared (flag true), it is dismissed and the flag is
            // cleared. Otherwise the flag is set so that the pending 200 ms show sees it and never
            // appears.
            synchronized (sLock) {
                if (mDialogIsPopup) {
                    mDeleteCallback.dismissLockDialog();
                    mDialogIsPopup = false;
                } else {
                    mDialogIsPopup = true;
                }
            }

            final List<String> grantedPathList = new ArrayList<>();
            List<String> lockedList = new ArrayList<>();

            for (DeleteTileModel dtm : mDeleteTileModels) {
                if (dtm.getIsLocked()) {
                    String filePath = dtm.getPath();
                    RequestLockResponse response = map.get(filePath);
                    if (response != null) {
                        if (response == RequestLockResponse.GRANTED) {
                            dtm.setIsGranted(true);
                            grantedPathList.add(filePath);
                        } else {
                            Log.d(TAG, "The locked file to be deleted is rejected: " + filePath);
                            lockedList.add(filePath);
                        }
                    }
                }
            }

            if (!grantedPathList.isEmpty()) {
                // Deletes every model reporting granted, then releases the newly granted paths
                // after the delay on the main thread.
                deleteAfterGranted();
                mUiHandler.postDelayed(() -> {
                    for (String deleteFilePath : grantedPathList) {
                        mAccessManager.release(deleteFilePath);
                        Log.d(TAG, "The file granted to us in requestLock has been released: " + deleteFilePath);
                    }
                }, RELEASE_LOCK_DELAY_MS);
            }

            // Rejected paths are shown by name in the error dialog.
            if (!lockedList.isEmpty()) {
                showLockErrorDialog(lockedList);
            }

            return null;
        });
    }

    /**
     * The 200 ms delay means a lock reply arriving sooner sets the flag first, so the progress
     * dialog is skipped entirely.
     */
    private void showLockProgressDialog() {
        mUiHandler.postDelayed(() -> {
            synchronized (sLock) {
                if (!mDialogIsPopup) {
                    mDialogIsPopup = true;
                    mDeleteCallback.showLockProgressDialog();
                }
            }
        }, 200);
    }

    /**
     * Trace: the shown progress dialog sets the flag true, the reply dismisses it and clears it,
     * and this runnable then sets it true again before showing the error dialog.
     */
    private void showLockErrorDialog(@NonNull final List<String> lockedFiles) {
        mUiHandler.postDelayed(() -> {
            synchronized (sLock) {
                if (mDialogIsPopup) {
                    mDeleteCallback.dismissLockDialog();
                    mDialogIsPopup = false;
                } else {
                    mDialogIsPopup = true;
                }
            }

            mDeleteCallback.showLockErrorDialog(lockedFiles);
        }, 400);
    }

    private void delete() {
        // With no locked items, a single callback call receives all paths, the folder subset and
        // every shortcut id.
        if (!mHasLockedFiles) {
            List<String> pathList = getFilePaths(DeleteLockType.ALL, DeletePathType.ALL);
            List<String> folderList = getFilePaths(DeleteLockType.ALL, DeletePathType.FOLDERS);
            List<Long> shortcutIdList = getShortcutIds(DeleteLockType.ALL);
            mDeleteCallback.delete(pathList, folderList, shortcutIdList);
        } else {
            // Non-local items are never marked locked, so they are passed here with the other
            // unlocked items.
            List<String> filePathList = getFilePaths(DeleteLockType.UNLOCKED, DeletePathType.ALL);
            if (!filePathList.isEmpty()) {
                List<String> folderList = getFilePaths(DeleteLockType.UNLOCKED, DeletePathType.FOLDERS);
                List<Long> shortcutIdList = getShortcutIds(DeleteLockType.UNLOCKED);
                mDeleteCallback.delete(filePathList, folderList, shortcutIdList);
            }
            // The locked items are requested again even when there were no unlocked items to
            // delete first.
            requestLock();
        }
    }

    private void deleteAfterGranted() {
        List<String> pathList = getFilePaths(DeleteLockType.GRANTED, DeletePathType.ALL);
        if (!pathList.isEmpty()) {
            List<Long> shortcutIdList = getShortcutIds(DeleteLockType.GRANTED);
            // The folder list is passed as null here, unlike the other delete calls.
            mDeleteCallback.delete(pathList, null, shortcutIdList);
        }
    }

    /**
     * A null model is never included, and a lock type not handled below also yields false.
     */
    private boolean shouldAddToListByDeleteLockType(@Nullable final DeleteTileModel deleteTileModel,
                                                    @NonNull final DeleteLockType deleteLockType) {
        if (deleteTileModel == null) {
            return false;
        }

        boolean shouldAddToList = false;
        if (deleteLockType == DeleteLockType.ALL) {
            shouldAddToList = true;
        } else if (deleteLockType == DeleteLockType.LOCKED) {
            shouldAddToList = deleteTileModel.getIsLocked();
        } else if (deleteLockType == DeleteLockType.UNLOCKED) {
            shouldAddToList = !deleteTileModel.getIsLocked();
        } else if (deleteLockType == DeleteLockType.GRANTED) {
            shouldAddToList = deleteTileModel.getIsGranted();
        }
        return shouldAddToList;
    }

    /**
     * FILES means any tile whose type is not FOLDER; a type not handled below yields false.
     */
    private boolean shouldAddToListByDeletePathType(@Nullable final DeleteTileModel deleteTileModel,
                                                    @NonNull final DeletePathType deletePathType) {
        if (deleteTileModel == null) {
            return false;
        }

        boolean shouldAddToList = false;
        if (deletePathType == DeletePathType.ALL) {
            shouldAddToList = true;
        } else if (deletePathType == DeletePathType.ALL_LOCAL) {
            shouldAddToList = deleteTileModel.getIsLocalFile();
        } else if (deletePathType == DeletePathType.FILES) {
            shouldAddToList = deleteTileModel.getType() != TileModel.TileType.FOLDER;
        } else if (deletePathType == DeletePathType.FOLDERS) {
            shouldAddToList = deleteTileModel.getType() == TileModel.TileType.FOLDER;
        }
        return shouldAddToList;
    }

    /**
     * Implemented by the UI side. delete declares all three lists nullable, and deleteAfterGranted
     * passes a null folder list.
     */
    public interface DeleteCallback {

        void refreshAfterUndo();

        void showLockProgressDialog();

        void dismissLockDialog();

        void showLockErrorDialog(final List<String> lockedFiles);

        void delete(@Nullable final List<String> filePathList, @Nullable final List<String> folderList,
                    @Nullable final List<Long> shortcutIdList);
    }
}
