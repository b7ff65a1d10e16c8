package com.norletor.homescreen.files;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.norletor.filemanager.FileDescriptor;
import com.norletor.filemanager.FileOperation;
import com.norletor.filemanager.FileType;
import com.norletor.filemanager.FilesEvent;
import com.norletor.filemanager.FilesMoveResult;
import com.norletor.filemanager.KappFileUtils;
import com.norletor.homescreen.R;
import com.norletor.homescreen.dialog.IDialogService;
import com.norletor.homescreen.files.sources.SourceType;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.DbOperations;
import com.norletor.homescreen.provider.database.ShortcutDao;
import com.norletor.homescreen.provider.kapp.KappFilesHelper;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.ui.commondialogs.callbacks.DialogCallback;
import com.norletor.homescreen.ui.commondialogs.parameters.AlertDialogParameters;
import com.norletor.homescreen.ui.commondialogs.parameters.OptionDialogParameters;
import com.norletor.homescreen.ui.commondialogs.parameters.ProgressDialogParameters;
import com.norletor.homescreen.ui.commondialogs.types.AlignmentType;
import com.norletor.homescreen.ui.commondialogs.types.ChoiceType;
import com.norletor.homescreen.utils.FileUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Runs tile copies and moves in the background, resolves duplicate names through dialogs, shows
 * progress and warnings, and reports state changes to the listener.
 */
final class TilesMoveResolver {
    /**
     * Used both as the delay after a transfer and, in seconds, as the time a finished progress
     * dialog stays up.
     */
    private static final int DISPLAY_PROGRESS_DIALOG_TIME_MS = 3000;
    private static final int DELAY_SHOW_DIALOG_TIME_MS = 60;
    private static final String KEY_APPLY_TO_ALL = "APPLY_TO_ALL";

    /**
     * Newer delayed dialogs and pending hides share this single slot, so each call to set()
     * disposes whatever timer was still pending. A hide scheduled just before a delayed dialog may
     * therefore never run.
     */
    private final SerialDisposable mDelayedDialogsDisposable = new SerialDisposable();
    private final CompositeDisposable mMoveFilesDisposable = new CompositeDisposable();
    private final CompositeDisposable mFileResolverDisposable = new CompositeDisposable();
    private final ConflictsDialogCallback mConflictDialogCallback = new ConflictsDialogCallback();

    private final Context mContext;
    private IDialogService mDialogService;
    private Callback mCallback;
    private FilesModel mFilesModel;
    private DialogServiceRetriever mDialogServiceRetriever;

    /**
     * Transfers the files once all conflicts are resolved, otherwise shows the conflict dialog
     * for the remaining ones.
     */
    private final ResultCallback mConflictResolverCallback = (Conflict resolveEvent) -> {
        if (resolveEvent instanceof Conflict.Resolved) {
           final Conflict.Resolved resolved = (Conflict.Resolved) resolveEvent;
            // Nothing is left to transfer, for example when every duplicate was skipped. The flow
            // ends with MOVE_SKIPPED instead of calling transferFiles.
            if (resolved.event.getCountOfCopiedFiles() == 0) {
                hideMovingFilesProgressDialog(false);
                if (mCallback != null) {
                    mCallback.onTilesMoveEvent(Callback.Event.MOVE_SKIPPED, null);
                }
            } else {
                // The transfer goes through the same pipeline as the first attempt, so its result
                // is handled again by handleFileMoveResult.
                final Single<FilesMoveResult> moveOrCopySingle = mFilesModel
                        .transferFiles(resolved.event, resolved.dstPath, resolved.filter);
                subscribeForMoveResults(moveOrCopySingle,
                        () -> showMovingFilesProgressDialog(resolveEvent),
                        this::handleFileMoveResult);
            }
        } else {
            // One shared dialog callback serves every conflict dialog. Storing the conflict here
            // ties the next button click to this conflict and replaces any earlier one.
            mConflictDialogCallback.result = resolveEvent;
            buildConflictDialog(resolveEvent, mConflictDialogCallback);
        }
    };

    /**
     * Closes the end-of-flow warning dialogs and releases the UI the progress dialog blocked.
     */
    private final DialogCallback mDismissDialogCallback = new DialogCallback() {
        @Override
        public void onButtonClicked(int buttonId, SparseArray<String> actionParameters) {
            if (mDialogService != null) {
                mDialogService.dismiss();
            }
            if (mCallback != null) {
                mCallback.onTilesMoveEvent(Callback.Event.UNBLOCK_UI, null);
            }
        }
    };

    /**
     * The dialog service may be absent at first. renewDialogServiceIfNeeded() can fetch one later
     * through the retriever.
     */
    TilesMoveResolver(@NonNull Context context, FilesModel filesModel, IDialogService dialogService) {
        mContext = context;
        mFilesModel = filesModel;
        mDialogService = dialogService;
    }

    void setListener(final Callback listener) {
        mCallback = listener;
    }

    public void setFilesModel(FilesModel filesModel) {
        this.mFilesModel = filesModel;
    }

    void setDialogServiceRetriever(DialogServiceRetriever retriever) {
        mDialogServiceRetriever = retriever;
    }

    /**
     * Clear all dependency and dispose all Rx flows.
     */
    void terminate() {
        mCallback = null;
        mDialogServiceRetriever = null;
        // Disposed composites and the serial slot dispose any disposable added later at once.
        // After terminate() this instance cannot run new moves, copies or delayed dialogs.
        mDelayedDialogsDisposable.dispose();
        mFileResolverDisposable.dispose();
        mFileResolverDisposable.clear();
        mMoveFilesDisposable.dispose();
        mMoveFilesDisposable.clear();
        if (mDialogService != null) {
            mDialogService.dismiss();
        }
    }

    /**
     * Copies selected tiles to destination path and the keep file structure of folders
     *
     * @param tiles Tiles to copy.
     * @param dstPath Destination's path for {@code tiles}.
     * @param fileTypes File types to copy.
     */
    void copyTiles(@NonNull Set<TileModel> tiles, @NonNull String dstPath,
                   @NonNull EnumSet<FileType> fileTypes) {
        copyTiles(tiles, dstPath, fileTypes, true);
    }

    /**
     * Copies selected tiles to destination path with folders flattened
     *
     * @param tiles Tiles to copy.
     * @param dstPath Destination's path for {@code tiles}.
     * @param fileTypes File types to copy.
     */
    void copyTilesFlattened(@NonNull Set<TileModel> tiles, @NonNull String dstPath,
                            @NonNull EnumSet<FileType> fileTypes) {
        if (containsAnyFolder(tiles)) {
            final String warningMessage = mContext.getString(R.string.dialog_msg_sls_does_not_support_folders_copy);
            // The flattened copy starts only if the user confirms the warning about folders.
            showWarningFoldersFlattenedInSls(() -> copyTiles(tiles, dstPath, fileTypes, false), warningMessage);
        } else {
            copyTiles(tiles, dstPath, fileTypes, false);
        }
    }

    /**
     * Copies selected tiles to destination path
     *
     * @param tiles Tiles to copy.
     * @param dstPath Destination's path for {@code tiles}.
     * @param fileTypes File types to copy.
     * @param keepFilePathStructure keep path structure of folders if this value is true.
     */
    private void copyTiles(@NonNull Set<TileModel> tiles, @NonNull String dstPath,
                           @NonNull EnumSet<FileType> fileTypes, boolean keepFilePathStructure) {
        // fromCallable defers reading tile paths until subscription, which happens on an io
        // thread.
        final Single<FilesMoveResult> moveOrCopySingle = tilesToFilesSingle(tiles)
                .flatMap(files -> mFilesModel.copyFiles(files, dstPath, fileTypes, keepFilePathStructure));
        subscribeForMoveResults(moveOrCopySingle,
                () -> showMovingFilesProgressDialog(tiles, dstPath, false),
                this::handleFileMoveResult);
    }

    /**
     * Moves selected tiles to destination path and the keep file structure of folders.
     *
     * @param tiles Tiles to move.
     * @param dstPath Destination's path for {@code tiles}.
     * @param fileTypes File types to copy.
     */
    void moveTiles(@NonNull Set<TileModel> tiles, @NonNull String dstPath,
                   @NonNull EnumSet<FileType> fileTypes) {
        moveTiles(tiles, dstPath, fileTypes, true);
    }

    /**
     * Moves selected tiles to destination path.
     *
     * @param tiles Tiles to move.
     * @param dstPath Destination's path for {@code tiles}.
     * @param fileTypes File types to copy.
     * @param keepFilePathStructure keep path structure of folders if this value is true.
     */
    private void moveTiles(@NonNull Set<TileModel> tiles, @NonNull String dstPath,
                           @NonNull EnumSet<FileType> fileTypes, boolean keepFilePathStructure) {
        final Single<FilesMoveResult> moveOrCopySingle = tilesToFilesSingle(tiles)
                .flatMap(files -> mFilesModel.moveFiles(files, dstPath, fileTypes, keepFilePathStructure));
        subscribeForMoveResults(moveOrCopySingle,
                () -> showMovingFilesProgressDialog(tiles, dstPath, true),
                this::handleFileMoveResult);
    }

    /**
     * Creates a single that emits list of copying files.
     *
     * @param tiles Tiles which files you want to copy.
     * @return Single emitting the files of the tiles that have a path.
     */
    private Single<List<File>> tilesToFilesSingle(@NonNull Set<TileModel> tiles) {
        return Single.fromCallable(() -> {
            final List<File> filesToCopy = new ArrayList<>();
            for (TileModel file : tiles) {
                final String filePath = file.getPath();
                // Tiles without a path are left out without notice.
                if (filePath != null) {
                    filesToCopy.add(new File(filePath));
                }
            }
            return filesToCopy;
        });
    }

    /**
     * Determines whether collection of tiles contains at least one folder.
     *
     * @param tiles Selected tiles.
     * @return {@code True} if some of the tiles represents a folder.
     */
    private boolean containsAnyFolder(@NonNull Iterable<TileModel> tiles) {
        for (TileModel tile : tiles) {
            if (tile.getTileType() == TileModel.TileType.FOLDER) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handle result of tiles copying/moving.
     *
     * @param filesMoveResult Result container.
     */
    private void handleFileMoveResult(@NonNull final FilesMoveResult filesMoveResult) {
        // Success handling, including its warning dialogs, runs only while a listener is set.
        if (filesMoveResult instanceof FilesMoveResult.Success) {
            if (mCallback != null) {
                // MOVE_DONE is sent first, even when some files failed. The error events follow
                // it.
                mCallback.onTilesMoveEvent(Callback.Event.MOVE_DONE, filesMoveResult);
                FilesMoveResult.Success result = (FilesMoveResult.Success) filesMoveResult;
                if (!result.getFailureMoving().isEmpty()) {

                    boolean isStorageFull = false;
                    // A single NO_STORAGE status among the failures is enough to show the
                    // storage-full message.
                    for (FileOperation.Supported operation : result.getFailureMoving()) {
                        if (FileOperation.Supported.Status.NO_STORAGE.equals(operation.getStatus())) {
                            isStorageFull = true;
                            break;
                        }
                    }
                    showWarningFilesMoveError(isStorageFull);
                    // UNBLOCK_UI is always sent before MOVE_ERROR.
                    mCallback.onTilesMoveEvent(Callback.Event.UNBLOCK_UI, null);
                    mCallback.onTilesMoveEvent(Callback.Event.MOVE_ERROR, null);
                } else {
                    FileOperation.Unsupported unsupportedOperations = ((FilesMoveResult.Success) filesMoveResult).getUnsupported();
                    if (unsupportedOperations instanceof FileOperation.Unsupported.Copy) {
                        mCallback.onTilesMoveEvent(Callback.Event.UNBLOCK_UI, null);
                        mCallback.onTilesMoveEvent(Callback.Event.COPY_UNSUPPORTED, null);
                    } else if (unsupportedOperations instanceof FileOperation.Unsupported.Move) {
                        mCallback.onTilesMoveEvent(Callback.Event.UNBLOCK_UI, null);
                        mCallback.onTilesMoveEvent(Callback.Event.MOVE_UNSUPPORTED, null);
                    } else {
                        final List<FileOperation.Supported> locked = result.getLocked();
                        // With no locked files, the progress dialog stays for the popup time.
                        // Otherwise it is hidden at once and the locked files are named in a
                        // warning.
                        if (locked.isEmpty()) {
                            hideMovingFilesProgressDialog(true);
                        } else {
                            hideMovingFilesProgressDialog(false);
                            final String moveFileWarning = getFilesNames(locked);
                            showWarningFilesLocked(moveFileWarning);
                        }
                    }
                }
            }
        } else if (filesMoveResult instanceof FilesMoveResult.Conflict) {
            FilesMoveResult.Conflict conflictResolveResult = (FilesMoveResult.Conflict) filesMoveResult;
            // A conflict result starts the dialog loop that resolves duplicates one at a time or
            // all at once.
            mConflictResolverCallback.onResult(
                    new Conflict.NeedResolve(conflictResolveResult.getEvent(),
                            conflictResolveResult.getDstPath(),
                            conflictResolveResult.getFilter()));
        } else {
            hideMovingFilesProgressDialog(false);
            if (mCallback != null) {
                mCallback.onTilesMoveEvent(Callback.Event.UNBLOCK_UI, null);
                mCallback.onTilesMoveEvent(Callback.Event.MOVE_ERROR, null);
            }
        }
    }

    /**
     * Create dialog with corresponding parameters to resolve conflicts between existing and
     * copying/moving tiles with same name. In case of the single file name this method shows
     * message describing duplication of the name. Otherwise it shows a multi-choice dialog with
     * the titled feature "Apply to all duplicates".
     *
     * @param conflict Conflict resolve event.
     * @param dialogCallback Dialog interaction callback.
     */
    private void buildConflictDialog(@NonNull Conflict conflict,
                                     @NonNull final DialogCallback dialogCallback) {
        AlertDialogParameters<?> alertDialogParameters = null;
        final int numConflicts = conflict.event.getConflictsNumber();
        // One conflict gets a plain message whose negative button reads Cancel. Several get an
        // option dialog with an apply-to-all checkbox and Skip. With zero conflicts no dialog is
        // shown and the flow goes no further.
        if (numConflicts == 1) {
            alertDialogParameters = new AlertDialogParameters<>()
                    .setNegativeButtonText(mContext.getString(R.string.cancel))
                    .setMessage(Html.fromHtml(String.format(mContext.getString(R.string.duplicate_file_message),
                            conflict.event.getConflictFileName())));
        } else if (numConflicts > 0) {
            // LinkedHashMap keeps the options in insertion order.
            final HashMap<String, CharSequence> choiceMap = new LinkedHashMap<>();
            choiceMap.put(KEY_APPLY_TO_ALL, mContext.getString(R.string.apply_to_all_duplicates));
            alertDialogParameters = new OptionDialogParameters()
                    .setAlignmentType(AlignmentType.START_JUSTIFIED)
                    .setChoiceType(ChoiceType.MULTI)
                    .setChoiceMap(choiceMap)
                    .setNegativeButtonText(mContext.getString(R.string.skip))
                    .setMessage(Html.fromHtml(String.format(mContext.getString(R.string.duplicate_multiple_files_message),
                            numConflicts, conflict.event.getConflictFileName())));
        }

        if (alertDialogParameters != null && mDialogService != null) {
            // Positive means keep both, neutral means replace and negative means skip, as mapped
            // in ConflictsDialogCallback. Cancel on the single-conflict dialog therefore skips
            // that file.
            mDialogService.showDialog(alertDialogParameters
                    .setTitle(mContext.getString(R.string.duplicate_file_names))
                    .withWarningStrip(true)
                    .withButtons(true)
                    .withNegativeButton(true)
                    .withNeutralButton(true)
                    .setNeutralButtonText(mContext.getString(R.string.replace))
                    .withPositiveButton(true)
                    .setPositiveButtonText(mContext.getString(R.string.keep_both))
                    .setCancelable(false)
                    .setEndOfFlow(false), dialogCallback);
        }
    }

    /**
     * Show informational message that tree structure will be flattened and all files will be
     * copied to the same directory.
     *
     * @param action A routine that should be executed if user agreed to continue copying.
     * @param message The message that should be displayed in the dialog.
     */
    private void showWarningFoldersFlattenedInSls(@NonNull final Action action, @NonNull final String message) {
        renewDialogServiceIfNeeded();
        if (mDialogService == null) {
            return;
        }
        mDialogService.showDialog(new AlertDialogParameters()
                .setTitle(mContext.getString(R.string.dialog_title_moving_folders))
                .setMessage(message)
                .withWarningStrip(true)
                .setCancelable(false)
                .withButtons(true)
                .withPositiveButton(true)
                .withNegativeButton(true)
                .setNegativeButtonText(mContext.getString(R.string.cancel))
                .setPositiveButtonText(mContext.getString(R.string.got_it))
                .setEndOfFlow(false),
                new DialogCallback() {
                    @Override
                    public void onButtonClicked(int buttonId, SparseArray<String> actionParameters) {
                        // Any button other than positive counts as cancelling the copy.
                        if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                            action.run();
                        } else {
                            hideMovingFilesProgressDialog(false);
                            if (mCallback != null) {
                                mCallback.onTilesMoveEvent(Callback.Event.MOVE_SKIPPED, null);
                            }
                        }
                    }
                });
    }

    /**
     * Show warning message that some files couldn't be moved or copied because they were blocked
     * by another program.
     *
     * @param filesNames List of blocked files sequenced by comma.
     */
    private void showWarningFilesLocked(@NonNull final String filesNames) {
        final String title = mContext.getString(R.string.move_file_locked_error_title);
        final String message = mContext.getString(R.string.move_file_locked_error_description,
                filesNames);
        final String positiveButtonText = mContext.getString(R.string.got_it);

        showDialogDelayed(() -> {
            renewDialogServiceIfNeeded();
            if (mDialogService == null) {
                return;
            }
            mDialogService.showDialog(new AlertDialogParameters()
                            .setTitle(title)
                            .setMessage(message)
                            .withWarningStrip(true)
                            .setCancelable(false)
                            .withButtons(true)
                            .withPositiveButton(true)
                            .setPositiveButtonText(positiveButtonText)
                            .setEndOfFlow(true),
                    mDismissDialogCallback);
        });
    }

    /**
     * Show warning message that moving or copying has failed, mentioning a full storage if
     * {@code isStorageFull} is set.
     */
    void showWarningFilesMoveError(boolean isStorageFull) {
        final String title = mContext.getString(R.string.move_file_drive_error_title);
        final String message = isStorageFull
                ? mContext.getString(R.string.generic_no_space_error_description)
                : mContext.getString(R.string.move_file_error_description);
        final String positiveButtonText = mContext.getString(R.string.got_it);

        showDialogDelayed(() -> {
            renewDialogServiceIfNeeded();
            if (mDialogService == null) {
                return;
            }
            mDialogService.showDialog(new AlertDialogParameters()
                            .setTitle(title)
                            .setMessage(message)
                            .withWarningStrip(true)
                            .setCancelable(false)
                            .withButtons(true)
                            .withPositiveButton(true)
                            .setPositiveButtonText(positiveButtonText)
                            .setEndOfFlow(true),
                    mDismissDialogCallback);
        });
    }

    /**
     * Dismisses the current dialog and unblocks the UI, optionally after a delay.
     */
    private void hideMovingFilesProgressDialog(final boolean showPopupToast) {
        // Integer division: 3000 / 1000 gives 3 seconds, so a success leaves the progress dialog
        // up for 3 s. Any value under 1000 ms would give 0.
        final long timeoutSec = showPopupToast ? (long) DISPLAY_PROGRESS_DIALOG_TIME_MS / 1000 : 0;
        // Even with a 0 s timer, the dismiss is posted to the main thread and does not happen
        // synchronously.
        mDelayedDialogsDisposable.set(
                Single.timer(timeoutSec, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ignore -> {
                            if (mDialogService != null) {
                                mDialogService.dismiss();
                            }
                            if (mCallback != null) {
                                mCallback.onTilesMoveEvent(Callback.Event.UNBLOCK_UI, null);
                            }
                        })
        );
    }

    /**
     * Show message dialog that explains what is going on.
     *
     * @param conflict An object that holds all information about a conflict's state.
     */
    private void showMovingFilesProgressDialog(@NonNull final Conflict conflict) {
        // File count and move-or-copy come from the event, which may differ from the original
        // selection after conflicts were resolved.
        showMovingFilesProgressDialog(conflict.getSrcPath(),
                                        conflict.dstPath,
                                        conflict.event.getCountOfCopiedFiles(),
                                        conflict.event instanceof FilesEvent.Move);
    }

    /**
     * Show message dialog that explains what is going on.
     *
     * @param tiles Tiles which were selected for MOVE or COPY.
     * @param dstPath Path where to move or copy files.
     * @param isMoving If operation is MOVE then <b>true</b>, <b>false</b> for COPY.
     */
    private void showMovingFilesProgressDialog(@NonNull final Set<TileModel> tiles,
                                               @NonNull final String dstPath,
                                               boolean isMoving) {
        // The first tile of the set alone decides the source type of the message. If it has no
        // path, no progress dialog is shown and BLOCK_UI is not sent.
        if (!tiles.isEmpty()) {
            final TileModel tile = tiles.iterator().next();
            if (tile != null && !TextUtils.isEmpty(tile.getPath())) {
                showMovingFilesProgressDialog(tile.getPath(),
                                                dstPath,
                                                tiles.size(),
                                                isMoving);
            }
        }
    }

    /**
     * Shows progress dialog to display current status of file operation.
     *
     * @param srcPath file name
     * @param dstPath file destination
     * @param filesCount count of files
     * @param isMoving if true than operation is move. Otherwise it is copy.
     */
    private void showMovingFilesProgressDialog(@NonNull final String srcPath,
                                               @NonNull final String dstPath,
                                               final int filesCount,
                                               boolean isMoving) {
        String dialogTitle;
        String dialogMessage;
        final SourceType sourceType = FileUtils.getSourceByPath(srcPath);
        final SourceType destinationType = FileUtils.getSourceByPath(dstPath);

        // Messages depend on destination first (SLS, then USB), then on a USB source, and
        // otherwise fall back to local wording.
        if (destinationType.ID == SourceType.SLS.ID) {
            dialogTitle = mContext.getString(R.string.copying_to_sls);
            dialogMessage = sourceType.ID == SourceType.USB.ID
                    ? mContext.getString(R.string.dont_remove_usb_while_copying)
                    : mContext.getString(R.string.copying_from_local_to_sls_msg);
        } else if (destinationType.ID == SourceType.USB.ID) {
            if (sourceType.ID == SourceType.USB.ID) {
                // USB to USB always uses the moving plural, whatever isMoving says.
                dialogTitle = mContext.getResources().getQuantityString(R.plurals.moving_multiple_files,
                        filesCount, filesCount);
                dialogMessage = mContext.getString(R.string.moving_files_msg);
            } else {
                dialogTitle = mContext.getString(R.string.copying_from_local_to_usb);
                dialogMessage = mContext.getString(R.string.dont_remove_usb_while_copying);
            }
        } else if (sourceType.ID == SourceType.USB.ID) {
            dialogTitle = mContext.getString(R.string.copying_from_usb_to_local);
            dialogMessage = mContext.getString(R.string.dont_remove_usb_while_copying);
        } else {
            final int type = isMoving
                    ? R.plurals.moving_multiple_files
                    : R.plurals.copying_multiple_files;
            // filesCount is both the plural selector and the format argument. Example: 4 gives the
            // plural form for 4, filled with "4".
            dialogTitle = mContext.getResources().getQuantityString(type, filesCount, filesCount);
            dialogMessage = mContext.getString(R.string.moving_files_msg);
        }

        final String title = dialogTitle;
        final String message = dialogMessage;

        showDialogDelayed(() -> {
            renewDialogServiceIfNeeded();

            if (mDialogService != null) {
                mDialogService.showDialog(((ProgressDialogParameters) new ProgressDialogParameters()
                                .setCancelable(false)
                                .setMessage(message))
                                .setTitle(title),
                        null);
            }
            if (mCallback != null) {
                // BLOCK_UI is sent even when no dialog service is available.
                mCallback.onTilesMoveEvent(Callback.Event.BLOCK_UI, null);
            }
        });
    }

    /**
     * The retriever is consulted only while no service is held. A held reference is never
     * replaced.
     */
    private void renewDialogServiceIfNeeded() {
        if (mDialogService != null) {
            return;
        }

        if (mDialogServiceRetriever != null) {
            mDialogService = mDialogServiceRetriever.getActualDialogService();
        }
    }

    /**
     * Wrap showing dialog action into RX chain. Helps to set a delay before a next dialog will be
     * showed. It's needful when one dialog triggers another and the only one should be on
     * the screen.
     *
     * @param action Action to start showing dialog.
     */
    private void showDialogDelayed(@NonNull Action action) {
        // Delays each dialog by 60 ms and runs it on the main thread. A newer call cancels one
        // still pending.
        mDelayedDialogsDisposable.set(
                Single.timer(DELAY_SHOW_DIALOG_TIME_MS, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess((ignore) -> action.run())
                        .subscribe()
        );
    }

    /**
     * Marks conflicting files to be replaced.
     *
     * @param extraData               extra data from the dialog.
     * @param isApplyToAllConflictNeeded replace all conflicted files or only one.
     */
    private Conflict replaceExistingFiles(Conflict extraData, boolean isApplyToAllConflictNeeded) {
        final Conflict result;
        if (isApplyToAllConflictNeeded) {
            // Mutates the shared event in place. Every Conflict built from it sees the emptied
            // conflict list and the extended replace list.
            extraData.event.getFilesToReplace().addAll(extraData.event.getConflicts());
            extraData.event.getConflicts().clear();
            result = new Conflict.Resolved(extraData);
        } else {
            // Without apply-to-all, only the head of the conflict list is resolved per click.
            // Example: 3 conflicts, Replace clicked, 2 remain, NeedResolve is returned and the
            // dialog reappears with 2.
            FileDescriptor conflict = null;
            if (extraData.event.hasConflicts()) {
                conflict = extraData.event.getConflicts().get(0);
            }
            if (conflict != null) {
                extraData.event.getFilesToReplace().add(conflict);
                extraData.event.getConflicts().remove(conflict);
            }
            result = extraData.event.hasConflicts() ?
                    new Conflict.NeedResolve(extraData) : new Conflict.Resolved(extraData);
        }
        return result;
    }

    /**
     * Marks conflicting files to be kept along with the existing ones.
     *
     * @param extraData               extra data from the dialog.
     * @param isApplyToAllConflictNeeded save both files or only one.
     */
    private Conflict keepBothFiles(Conflict extraData, boolean isApplyToAllConflictNeeded) {
        final Conflict result;

        if (isApplyToAllConflictNeeded) {
            extraData.event.getFilesKeepBoth().addAll(extraData.event.getConflicts());
            extraData.event.getConflicts().clear();
            result = new Conflict.Resolved(extraData);
        } else {
            FileDescriptor conflict = null;
            if (extraData.event.hasConflicts()) {
                conflict = extraData.event.getConflicts().get(0);
            }
            if (conflict != null) {
                extraData.event.getFilesKeepBoth().add(conflict);
                extraData.event.getConflicts().remove(conflict);
            }
            result = extraData.event.hasConflicts() ?
                    new Conflict.NeedResolve(extraData) : new Conflict.Resolved(extraData);
        }
        return result;
    }

    /**
     * Skips conflicting files, leaving the existing ones untouched.
     *
     * @param extraData               extra data from the dialog.
     * @param isApplyToAllConflictNeeded apply skip to all duplicates.
     */
    private Conflict skipDuplicatedFiles(Conflict extraData, boolean isApplyToAllConflictNeeded) {
        final Conflict result;
        if (isApplyToAllConflictNeeded) {
            // Remove all conflicts because they must be skipped!
            extraData.event.getConflicts().clear();
            result = new Conflict.Resolved(extraData);
        } else {
            FileDescriptor conflict = null;
            if (extraData.event.hasConflicts()) {
                conflict = extraData.event.getConflicts().get(0);
            }
            if (conflict != null) {
                extraData.event.getConflicts().remove(conflict);
            }
            result = extraData.event.hasConflicts() ?
                    new Conflict.NeedResolve(extraData) : new Conflict.Resolved(extraData);
        }
        return result;
    }

    /**
     * Launch resolving of a conflict (keep both, replace or skip) in the background thread and
     * pass the outcome to the <b>resultCallback</b>.
     *
     * @param isApplyToAllConflictNeeded Check if operation should be applied to a particular file
     *                                   or for all selected.
     */
    private void subscribeToResolve(final boolean isApplyToAllConflictNeeded,
                                    @NonNull final Conflict conflict,
                                    @NonNull final ResolveCallback resolveCallback,
                                    @NonNull final ResultCallback resultCallback) {
        // Resolution mutates the event on an io thread. The outcome reaches
        // mConflictResolverCallback on the main thread, which either transfers or asks again.
        mFileResolverDisposable.add(
                Single.fromCallable(() -> resolveCallback.onResolve(conflict, isApplyToAllConflictNeeded))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess(resultCallback::onResult)
                .subscribe()
        );
    }

    /**
     * Launch operation of moving or copying of files in the background.
     *
     * @param moveOrCopySingle A single that will do whole operation.
     * @param onStart A routine to be executed when operation has started.
     * @param onComplete A routine to be executed when operation has finished.
     */
    private void subscribeForMoveResults(@NonNull final Single<FilesMoveResult> moveOrCopySingle,
                                         @NonNull final Action onStart,
                                         @NonNull final Consumer<FilesMoveResult> onComplete) {
        // The result is held back 3000 ms before the database update and the handling. delay()
        // does not delay errors by default, so failures arrive at once.
        mMoveFilesDisposable.add(
                moveOrCopySingle.subscribeOn(Schedulers.io())
                        .delay(DISPLAY_PROGRESS_DIALOG_TIME_MS, TimeUnit.MILLISECONDS)
                        .map(filesMoveResult -> {
                            // Runs after delay() and before observeOn, so the database writes
                            // happen off the main thread.
                            updateDatabaseRecords(filesMoveResult);
                            return filesMoveResult;
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> onStart.run())
                        .doOnError(e -> {
                            Timber.e(e, "Moving/Copying tiles error!");
                            // Any failure is turned into the Error result, which ends in the
                            // UNBLOCK_UI and MOVE_ERROR events of handleFileMoveResult.
                            onComplete.accept(FilesMoveResult.Error.INSTANCE);
                        })
                .subscribe(onComplete, ignored -> { })
        );
    }

    /**
     * Updates database records of successfully moved files.
     */
    private void updateDatabaseRecords( final FilesMoveResult filesMoveResult){
        if (filesMoveResult instanceof FilesMoveResult.Success) {
            // update kapp file database
            AppDatabase appDatabase = AppDatabase.getAppDatabase(null);
            ShortcutDao shortcutDao = appDatabase.shortcutDao();
            for (FileOperation op : ((FilesMoveResult.Success) filesMoveResult).get()) {
                if (op instanceof FileOperation.Supported.Move) {
                    FileOperation.Supported.Move mov = (FileOperation.Supported.Move) op;
                    final String oldPath = mov.getOldPath();
                    final String newPath = mov.getNewPath();
                    // do the work only if the move operation is successful
                    if(mov.isSuccessful() == false || KappFileUtils.isKappFile(newPath)){
                        continue;
                    }
                    // Update kapp name
                    String kappName = KappFileUtils.getKappFileNameFromKappFile(newPath);
                    if (!TextUtils.isEmpty(kappName)) {
                        // The shortcut is looked up by its old path, before the file records are
                        // moved to the new path.
                        shortcutDao.updateKappName(kappName, oldPath);
                    }

                    // The KappFilesHelper check picks which record table is rewritten from oldPath
                    // to newPath.
                    if (KappFilesHelper.isKappFile(new File(newPath))){
                        DbOperations.updateKappFileDbRecord(appDatabase, oldPath, newPath);
                    } else {
                        DbOperations.updateFileDbRecord(appDatabase, oldPath, newPath);
                    }
                }
            }
        }
    }

    /**
     * Joins the names of the operations' target files with commas.
     */
    private static String getFilesNames(@NonNull final List<FileOperation.Supported> supportedList) {
        int size;
        // Any exception gives an empty string for the whole list. For example, one name without a
        // '.' makes getNameFormPath throw.
        String message = "";
        try {
            size = supportedList.size();
            if (size == 1) {
                message = getNameFormPath(supportedList.get(0).getNewPath());
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < size; i++) {
                    stringBuilder.append(getNameFormPath(supportedList.get(i).getNewPath()));
                    if (i != size - 1) {
                        stringBuilder.append(", ");
                    }
                }
                message = stringBuilder.toString();
            }
        } catch (Exception e) {
            Timber.w(e, "Cannot extract files name from path");
        }
        return message;
    }

    /**
     * Returns the file name of the path without its extension.
     */
    private static String getNameFormPath(final String filePath) {
        // Example: "/mnt/usb/doc.v2.txt" gives "doc.v2", since only the last extension is cut. A
        // name with no '.' gives substring(0, -1), which throws.
        String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
        return fileName.substring(0, fileName.lastIndexOf('.'));
    }

    /**
     * The interface to exchange data between different FilesManger elements.
     */
    interface Callback {
        enum Event {BLOCK_UI, MOVE_DONE, UNBLOCK_UI, MOVE_ERROR, MOVE_SKIPPED, MOVE_UNSUPPORTED, COPY_UNSUPPORTED}

        /**
         * Callback fired on tiles moving/copying state is changing.
         *
         * @param state "enum Event" representing the state of tiles moving/copying.
         * @param data  Extra data representing tas result of tiles moving/copying.
         */
        void onTilesMoveEvent(Event state, FilesMoveResult data);
    }

    @FunctionalInterface
    private interface Action extends Runnable {
    }

    @FunctionalInterface
    private interface ResultCallback {
        void onResult(Conflict result);
    }

    @FunctionalInterface
    private interface ResolveCallback {
        Conflict onResolve(Conflict fileConflictData, boolean isApplyToAllNeeded);
    }

    /**
     * Data holder for {@link ConflictsDialogCallback} and {@link ResultCallback}
     */
    private static abstract class Conflict {
        final FilesEvent event;
        final String dstPath;
        final EnumSet<FileType> filter;

        private Conflict(FilesEvent event, String dstPath, EnumSet<FileType> filter) {
            this.event = event;
            this.dstPath = dstPath;
            this.filter = filter;
        }

        String getSrcPath() {
            return FilesEvent.findSourcePath(event);
        }

        static class Resolved extends Conflict {
            private Resolved(Conflict conflict) {
                super(conflict.event, conflict.dstPath, conflict.filter);
            }
        }

        static class NeedResolve extends Conflict {
            private NeedResolve(FilesEvent event, String dstPath, EnumSet<FileType> filter) {
                super(event, dstPath, filter);
            }

            private NeedResolve(Conflict conflict) {
                super(conflict.event, conflict.dstPath, conflict.filter);
            }
        }
    }

    /**
     * This callback processes the result of dialog with duplicate's resolve options.
     */
    private final class ConflictsDialogCallback extends DialogCallback {
        /**
         * Set by mConflictResolverCallback before each conflict dialog is shown.
         */
        private Conflict result;

        @Override
        public void onButtonClicked(int buttonId, SparseArray<String> actionParameters) {
            // Clicks arriving before any conflict was stored are ignored.
            if (result != null) {
                ResolveCallback resolveCallback = null;

                if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                    resolveCallback = (conflict, applyToAllConflicts) -> keepBothFiles(conflict, applyToAllConflicts);
                } else if (buttonId == DialogInterface.BUTTON_NEGATIVE) {
                    resolveCallback = (conflict, applyToAllConflicts) -> skipDuplicatedFiles(conflict, applyToAllConflicts);
                } else if (buttonId == DialogInterface.BUTTON_NEUTRAL) {
                    resolveCallback = (conflict, applyToAllConflicts) -> replaceExistingFiles(conflict, applyToAllConflicts);
                }

                // Buttons other than the three known ones are ignored, and the conflict stays
                // unresolved.
                if (resolveCallback != null) {
                    // Key 0 carries the chosen option key. It is absent for the single-conflict
                    // dialog, so apply-to-all is then false.
                    final String applyToAllChoosing = actionParameters.get(0, null);
                    final boolean applyToAllConflicts = KEY_APPLY_TO_ALL.equals(applyToAllChoosing);
                    subscribeToResolve(applyToAllConflicts, result, resolveCallback, mConflictResolverCallback);
                }
            }
        }
    }

    /**
     * Supplies a current dialog service when this resolver holds none.
     */
    interface DialogServiceRetriever {
        IDialogService getActualDialogService();
    }
}
