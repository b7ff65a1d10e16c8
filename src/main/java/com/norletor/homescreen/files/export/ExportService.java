/*
 * Drives a PDF export as a state machine. exportStateLoop reads the step in an ExportServiceState
 * and posts dialog steps to the main thread and file or rendering steps to the executor; each step
 * sets the next step and calls the loop again. The run picks a removable storage target and asks
 * how to handle PDFs that already exist there. For each file it then requests page bitmaps in
 * small batches and writes them as PDF chunks of at most 50 pages to temporary files. Finally it
 * deletes replaced files and renames the temporary files, while cancellation or an error at any
 * pass leads to rollback of temporary files. Both image generators and the executor arrive through
 * the attach methods and are needed before startExport.
 */
package com.norletor.homescreen.files.export;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.CountDownTimer;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.SparseArray;

import com.norletor.homescreen.R;
import com.norletor.homescreen.provider.kapp.KappFilesHelper;
import com.norletor.homescreen.ui.commondialogs.callbacks.DialogCallback;
import com.norletor.homescreen.utils.FileUtils;
import com.norletor.imagegenerator.ImageGenerator;
import com.norletor.imagegenerator.PageImagesGeneratorCallback;
import com.norletor.storagemanager.IRemovableStorageManager;
import com.norletor.storagemanager.StorageDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Handles all aspects of the export process from collecting conflict resolution information
 * from the user to kicking off the production of PDF pages. Then the rendered pages are
 * compiled and saved in their final location.
 *
 * Note: This class must be thread safe.
 */
public class ExportService implements IExportService
{
    private static final String TAG = "ExportService";
    /**
     * Upper bound on pages per output PDF; rendering stops at every multiple of 50, so a longer
     * source is split into several temporary files.
     */
    private static final int MAX_PDF_FILE_PAGE_COUNT = 50;

    /**
     * Notified on the main thread when an export ends, whether by success, cancellation or
     * rollback after an error.
     */
    public interface ExportServiceViewListener {
        void onExportFinished();
    }

    private ImageGeneratorServiceBinder mServiceBinder;
    private IRemovableStorageManager mRemovableStorageManager;
    private ExportView mExportView;
    private Listener mListener;
    private ExportServiceViewListener mViewListener;
    private Handler mMainThreadHandler;
    private ExecutorService mExecutor;
    /**
     * Set by startExport and cleared on cancel or finish; when true, finishExport leaves the view
     * open instead of dismissing it.
     */
    private boolean mFilesToExportContainFolders;

    private ImageGenerator mNotebookPlayerImageGenerator;
    private ImageGenerator mKappImageGenerator;
    /**
     * Milliseconds the notebook player generator has to call back before the pending batch is
     * treated as an error.
     */
    private final int IMAGE_GENERATOR_MAX_TIMEOUT = 30000;
    private final int IMAGE_GENERATOR_COUNTDOWN_INTERVAl = 1000;
    /**
     * Started only for notebook player requests and cancelled by either callback method; one timer
     * is shared by all exports of this service.
     */
    private CountDownTimer timer;
    /**
     * The state the timer marks as failed; volatile because it is written on an executor thread
     * and read when the timer fires.
     */
    private volatile ExportServiceState mTimedState;

    public ExportService(ImageGeneratorServiceBinder serviceBinder,
                         IRemovableStorageManager removableStorageManager,
                         ExportView exportView) {
        mServiceBinder = serviceBinder;
        mRemovableStorageManager = removableStorageManager;
        mExportView = exportView;
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        mFilesToExportContainFolders= false;
        // Runs signalServiceAvailability, which does nothing here because the listener is null.
        setListener(null);


        timer = new CountDownTimer(IMAGE_GENERATOR_MAX_TIMEOUT, IMAGE_GENERATOR_COUNTDOWN_INTERVAl) {

            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish: Image generator callback invoke time has expired");
                // Uses the state recorded at the last timer start, so expiry fails the export
                // whose request was last timed.
                ExportServiceState state = mTimedState;
                state.error = true;
                exportStateLoop(state);

            }
        };
    }

    /**
     * Each attach method re-sends availability so the listener learns when the last of the three
     * dependencies arrives; attaching null reports the service unavailable.
     */
    public void attachNotebookPlayerImageGenerator(ImageGenerator imageGenerator) {
        mNotebookPlayerImageGenerator = imageGenerator;
        signalServiceAvailability();
    }

    public void attachKappImageGenerator(ImageGenerator imageGenerator) {
        mKappImageGenerator = imageGenerator;
        signalServiceAvailability();
    }

    public void attachExecutorService(ExecutorService executorService) {
        mExecutor = executorService;
        signalServiceAvailability();
    }

    /**
     * True only when both generators and the executor are set; the rebind wait polls this before
     * resuming.
     */
    public boolean isServiceAvailable() {
        return mNotebookPlayerImageGenerator != null &&
               mKappImageGenerator != null &&
               mExecutor != null;
    }

    public void setListener(Listener listener) {
        mListener = listener;
        signalServiceAvailability();
    }

    /**
     * Clears both listeners without notifying them, so later availability changes and finish
     * events reach no one.
     */
    public void removeListeners() {
        mListener = null;
        mViewListener = null;
    }

    private void signalServiceAvailability() {
        if (mListener != null) {
            mListener.onServiceAvailibityChanged(isServiceAvailable());
        }
    }

    /**
     * Returns right after queuing the first step, so true means the state machine started, not
     * that anything was exported. Null or empty input also resets the folder flag.
     */
    public boolean startExport(List<String> fileSourcePaths, boolean filesContainFolders) {
        if (fileSourcePaths == null || fileSourcePaths.size() == 0) {
            Log.d(TAG, "Export not started. FilesToExport was null or empty.");
            mFilesToExportContainFolders = false;
            return false;
        } else {
            mFilesToExportContainFolders = filesContainFolders;
            ExportServiceState state = new ExportServiceState();
            state.fileSourcePaths = fileSourcePaths;
            state.state = ExportState.PickLocation;
            exportStateLoop(state);
            return true;
        }
    }

    public void setViewListener(ExportServiceViewListener listener) {
        mViewListener = listener;
    }

    /**
     * Single dispatcher for every transition: cancellation wins over error, and error wins over
     * the current step. UI steps are posted to the main thread, while file and rendering steps go
     * to the executor and their Future is kept in backgroundTask so cancel() can interrupt them.
     * Each step calls back into this method, so the machine advances one step per call.
     */
    private void exportStateLoop(ExportServiceState state) {
        Log.d(TAG, "Export State Loop: " + state.state.name());

        if (state.cancelled) {
            // Cancellation skips the error dialog and deletes temporary files on the executor.
            mExecutor.submit(() -> rollbackExport(state));
            return;
        }

        if (state.error) {
            // An error is shown first; rollback starts only once the user answers the dialog.
            mMainThreadHandler.post(() -> showErrorDialog(state));
            return;
        }

        switch (state.state) {
            case PickLocation:
                mMainThreadHandler.post(() -> pickLocation(state));
                break;
            case CheckForConflicts:
                state.backgroundTask = mExecutor.submit(() -> checkForConflicts(state));
                break;
            case ResolveConflict:
                mMainThreadHandler.post(() -> resolveConflict(state));
                break;
            case StartExport:
                mMainThreadHandler.post(() -> showProgressDialog(state));
                break;
            case StartDocument:
                state.backgroundTask = mExecutor.submit(() -> startDocument(state));
                break;
            case GeneratePageImage:
                state.backgroundTask = mExecutor.submit(() -> generatePageImage(state));
                break;
            case FinishDocument:
                state.backgroundTask = mExecutor.submit(() -> finishDocument(state));
                break;
            case Cleanup:
                mMainThreadHandler.post(() -> cleanup(state));
                break;
            case FinishExport:
                mMainThreadHandler.post(() -> finishExport());
                break;
            case WaitForImageServiceRebind:
                // Polls every 250 ms; waitForImageGeneratorServiceRebind re-enters here until the
                // generators are attached again.
                mMainThreadHandler.postDelayed(() -> waitForImageGeneratorServiceRebind(state), 250);
                break;
        }
    }

    /**
     * Runs on the main thread. With exactly one mounted device its path is used without asking;
     * with zero or several the picker is shown. Any exception, such as from the storage manager,
     * sets the error flag.
     */
    private void pickLocation(ExportServiceState state) {
        try {
            Collection<StorageDevice> usbDevices = mRemovableStorageManager.getMountedStorageDevices();
            if (usbDevices.size() == 1 ) {
                state.destination = new File(usbDevices.iterator().next().getPath());
                state.state = ExportState.CheckForConflicts;
                exportStateLoop(state);

            } else {
                mExportView.showUsbPicker(usbDevices, new DialogCallback() {
                    @Override
                    public void onButtonClicked(int which, SparseArray<String> checkedItemValues) {
                        // Negative cancels and positive takes the first checked value as the
                        // destination path; any other button leaves the step at PickLocation, so
                        // the loop shows the picker again.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                state.cancel();
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                state.destination = new File(checkedItemValues.valueAt(0));
                                state.state = ExportState.CheckForConflicts;
                                break;
                        }

                        exportStateLoop(state);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "Export error: Choose location failed.", e);
            state.error = true;
            exportStateLoop(state);
        }
    }

    /**
     * Runs on the executor. ExportLocationModel checks the sources against the destination using
     * the pdf extension and the temporary-name tag from resources, and yields both the conflicting
     * descriptions and the full export list.
     */
    private void checkForConflicts(ExportServiceState state) {
        try {
            String conflictExtension = "pdf";
            String tempExtension = mExportView.getString(R.string.copied_file_tag);
            ExportLocationModel exportLocationModel = new ExportLocationModel(state.destination, state.fileSourcePaths, conflictExtension, tempExtension);
            state.conflictedFilesToExport = exportLocationModel.getConflictedDescriptions();
            state.filesToExport = exportLocationModel.getDescriptions();
            state.state = ExportState.ResolveConflict;
            exportStateLoop(state);
        } catch (Exception e) {
            Log.e(TAG, "Export error: Check for conflicts failed.", e);
            state.error = true;
            exportStateLoop(state);
        }
    }

    /**
     * Handles one conflict per pass: removes the head of the conflict list, shows a dialog and,
     * after the answer, re-enters the loop still in ResolveConflict until the list is empty, then
     * moves to StartExport. The counts are read before the removal, so with three conflicts the
     * multi dialog shows 3.
     */
    private void resolveConflict(ExportServiceState state) {
        int remainingConflicts = state.conflictedFilesToExport.size();
        int filesToExport = state.filesToExport.size();
        if (remainingConflicts == 0) {
            state.state = ExportState.StartExport;
            exportStateLoop(state);
            return;
        }

        ExportDescription conflict = state.conflictedFilesToExport.remove(0);

        DialogCallback dialogCallback = new DialogCallback() {
            @Override
            public void onButtonClicked(int which, SparseArray<String> checkedItemValues) {
                // Key 0 holds the checkbox value; a missing entry defaults to empty, so applyToAll
                // is false.
                String settingsCheckBoxValue = checkedItemValues.get(0, "");
                boolean applyToAll = settingsCheckBoxValue.equals("apply_to_all");

                // Negative always means skip, also in the single-file dialog with Cancel, where
                // skipping the only file leaves nothing to export and StartDocument goes straight
                // to Cleanup.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    resolveConflictBySkipping(state, conflict, applyToAll);
                } else {
                    ExportConflict resolution = conflictResolutionFromButtonId(which);
                    resolveConflictByCopyOrReplace(state, resolution, conflict, applyToAll);
                }


                exportStateLoop(state);
            }
        };

        // A single-file export with one conflict gets the Cancel variant, the last of several
        // conflicts gets the Skip variant, and otherwise the multi dialog shows how many conflicts
        // remain.
        if (filesToExport == 1 && remainingConflicts == 1) {
            mExportView.showSingleConflictResolutionWithCancel(conflict.getCandidateFileName(), dialogCallback);
        } else if (remainingConflicts == 1) {
            mExportView.showSingleConflictResolutionWithSkip(conflict.getCandidateFileName(), dialogCallback);
        } else {
            mExportView.showMultiConflictResolution(remainingConflicts, conflict.getCandidateFileName(), dialogCallback);
        }
    }

    /**
     * Drops the file from the export list; with applyToAll every remaining conflict is dropped too
     * and the conflict list is emptied, so the next pass starts the export.
     */
    private void resolveConflictBySkipping(ExportServiceState state, ExportDescription conflict, boolean applyToAll) {
        state.filesToExport.remove(conflict);
        if (applyToAll) {
            state.filesToExport.removeAll(state.conflictedFilesToExport);
            state.conflictedFilesToExport.clear();
        }
    }

    /**
     * Records the chosen handling on the description; with applyToAll the same handling goes to
     * every remaining conflict before the list is emptied.
     */
    private void resolveConflictByCopyOrReplace(ExportServiceState state, ExportConflict method, ExportDescription conflict, boolean applyToAll) {
        conflict.setConflict(method);
        if (applyToAll) {
            for (ExportDescription otherConflict : state.conflictedFilesToExport) {
                otherConflict.setConflict(method);
            }
            state.conflictedFilesToExport.clear();
        }
    }

    private ExportConflict conflictResolutionFromButtonId(int id) {
        // The ID constant either correspond with Android or our dialog constants
        switch (id) {
            case DialogInterface.BUTTON_POSITIVE:
                return ExportConflict.KEEP_BOTH;
            case DialogInterface.BUTTON_NEUTRAL:
                return ExportConflict.REPLACE;
        }
        return ExportConflict.CONFLICTED;
    }

    /**
     * Runs on the main thread, then moves to StartDocument. The dialog's cancel button marks the
     * state cancelled; if the last background Future has already completed, the callback re-enters
     * the loop itself so rollback starts, otherwise the step still running is left to notice the
     * flag.
     */
    private void showProgressDialog(ExportServiceState state) {
        mExportView.showProgressDialog(new DialogCallback() {
            @Override
            public void onButtonClicked(int which, SparseArray<String> checkedItemValues) {
                showCancelDialog();
                // Cleared here so finishExport dismisses the view after a cancelled export.
                mFilesToExportContainFolders = false;
                boolean taskFinished = state.backgroundTask != null &&
                                       state.backgroundTask.isDone();
                state.cancel();
                if (taskFinished) {
                    exportStateLoop(state);
                }
            }
        });
        state.state = ExportState.StartDocument;
        exportStateLoop(state);
    }

    /**
     * Runs on the executor. An empty export list ends the per-file loop and moves to Cleanup;
     * otherwise the next description becomes fileInProgress with its page counters reset.
     */
    private void startDocument(ExportServiceState state) {
        try {
            if (state.filesToExport.size() == 0) {
                state.state = ExportState.Cleanup;
                exportStateLoop(state);
                return;
            }

            state.startDocument();
            state.state = ExportState.GeneratePageImage;
            exportStateLoop(state);
        } catch (Exception e) {
            Log.e(TAG, "Export error: Failed to open new PDF document.", e);
            state.error = true;
            exportStateLoop(state);
        }
    }

    /**
     * Runs on the executor and requests the next batch of pages from the generator matching the
     * file type; the result arrives later in the callback, which decides whether to keep rendering
     * or write the chunk.
     */
    private void generatePageImage(ExportServiceState state) {
        try {
            String sourcePath = state.fileInProgress.getSourcePath();


            // The generator calls these methods; both stop the timeout timer first so a late
            // expiry cannot fail a batch that already answered.
            PageImagesGeneratorCallback.Stub callback = new PageImagesGeneratorCallback.Stub() {
                @Override
                public void onImagesGenerated(int pageCount, final int firstPageNum, ParcelFileDescriptor[] pfds) {
                    if(timer != null) timer.cancel();
                    Log.d(TAG, "onImagesGenerated: enter callback");
                    try {
                        Log.d(TAG, "Image Generated " + Integer.toString(firstPageNum));
                        List<Bitmap> pageImages = new ArrayList<>(pfds.length);

                        // Generate page images
                        for (ParcelFileDescriptor pfd : pfds) {
                            // Checked per image so a cancel during decoding stops early and starts
                            // rollback; the descriptors are still closed in finally.
                            if (state.cancelled) {

                                synchronized (state) {
                                    exportStateLoop(state);
                                }
                                return;
                            }

                            Bitmap image = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                            FileUtils.closeQuietly(pfd);

                            // Undecodable images are skipped without an error, and nextPage still
                            // advances by the full pfds.length.
                            if (image != null) {
                                pageImages.add(image);
                            }
                        }

                        // Update state
                        synchronized (state) {
                            if (!state.cancelled) {
                                // The state could have changed a lot while we were generating the image.
                                // Since this is an asynchronous approach, we have to update the state on whatever thread this was called back on
                                int maxPage = (state.nextPage / MAX_PDF_FILE_PAGE_COUNT + 1) * MAX_PDF_FILE_PAGE_COUNT;
                                state.nextPage += pfds.length;
                                state.remainingPageCount = pageCount - state.nextPage;
                                state.pageImages.addAll(pageImages);

                                state.state = state.nextPage >= pageCount || state.nextPage >= maxPage ?
                                                    ExportState.FinishDocument :
                                                    ExportState.GeneratePageImage;
                            }

                            // Re-entered even when cancelled so the loop starts rollback.
                            exportStateLoop(state);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Export error: Failed to generate image for page.", e);
                        state.error = true;
                        exportStateLoop(state);
                    } finally {
                        // Cleared so a later cancel does not try to cancel a finished request;
                        // every descriptor is closed again here, covering the early cancel return
                        // and exceptions.
                        state.imageTask = null;
                        for (ParcelFileDescriptor pfd : pfds) {
                            FileUtils.closeQuietly(pfd);
                        }
                    }
                }

                @Override
                public void onError(String message) {
                    if(timer != null) timer.cancel();
                    Log.e(TAG, "Export error: Failed to generate image for page. " + message);
                    state.imageTask = null;
                    state.error = true;
                    exportStateLoop(state);
                }
            };

            // The batch is capped by the pages not yet fetched, the room before the next 50-page
            // boundary, and 4. For a 10-page file the first call asks for 1 page because
            // remainingPageCount starts at 1; then batches of 4, 4 and 1 reach page 10. With
            // nextPage 48 and 10 pages left, spaceLeft is 2, so only 2 are requested.
            int maxPagesInPdfPdf = MAX_PDF_FILE_PAGE_COUNT;
            int spaceLeft = ((state.nextPage / maxPagesInPdfPdf + 1) * maxPagesInPdfPdf) - state.nextPage;
            int maxPages = 4;
            int pagesToExport = Math.min(Math.min(state.remainingPageCount, spaceLeft), maxPages);
            if (KappFilesHelper.isKappFile(sourcePath)) {
                state.imageTask = mKappImageGenerator.generatePageImages(sourcePath, state.nextPage, pagesToExport, callback);
            } else {
                state.imageTask = mNotebookPlayerImageGenerator.generatePageImages(sourcePath, state.nextPage, pagesToExport, callback);
                // Only notebook player requests are timed: the timer gets this state and, if no
                // callback cancels it within 30 seconds, marks it failed.
                mTimedState = state;
                timer.start();
                Log.d(TAG, "generatePageImage: generatePageImages() invoked");
            }
        } catch (DeadObjectException doe) {
            Log.e(TAG, "Export error: Image service dead. Attempting to rebind.");
            mKappImageGenerator = null;
            mNotebookPlayerImageGenerator = null;
            mServiceBinder.rebindImageGeneratorServices();
            state.state = ExportState.WaitForImageServiceRebind;
            exportStateLoop(state);
        } catch (Exception e) {
            Log.e(TAG, "Export error: Failed to generate image from page.");
            state.error = true;
            exportStateLoop(state);
        }
    }

    /**
     * Runs on the executor. Each collected bitmap becomes one page sized exactly to the bitmap and
     * numbered from 1 within this chunk, and the chunk is written to the description's next
     * temporary file. With no pages left the file moves to filesExported and the next file starts;
     * otherwise the bitmaps are released and rendering continues into a new chunk.
     */
    private void finishDocument(ExportServiceState state) {
        FileOutputStream fos = null;
        PdfDocument pdfDoc = null;
        try {
            pdfDoc = new PdfDocument();

            for (int i = 0; i < state.pageImages.size(); i++) {
                // Cancellation is checked per page and again before writing, so no temporary file
                // is created after a cancel is seen.
                if (state.cancelled) {
                    exportStateLoop(state);
                    return;
                }

                int width = state.pageImages.get(i).getWidth();
                int height = state.pageImages.get(i).getHeight();

                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, i+1).create();
                PdfDocument.Page page = pdfDoc.startPage(pageInfo);
                page.getCanvas().drawBitmap(state.pageImages.get(i), null,
                                            new Rect(0, 0, width, height),
                                            null);
                pdfDoc.finishPage(page);
            }

            if (state.cancelled) {
                exportStateLoop(state);
                return;
            }

            fos = new FileOutputStream(state.fileInProgress.getNextTemporaryFile());
            pdfDoc.writeTo(fos);

            if (state.remainingPageCount <= 0) {
                state.finishDocument();
                state.state = ExportState.StartDocument;
            } else {
                state.pageImages.clear();
                state.state = ExportState.GeneratePageImage;
            }
            exportStateLoop(state);
        } catch (Exception e) {
            Log.e(TAG, "Export error: Failed to write document to disk.", e);
            state.error = true;
            exportStateLoop(state);
        } finally {
            // The document and stream are closed on every path, including the early returns for
            // cancellation.
            if (pdfDoc != null) {
                pdfDoc.close();
            }

            if (fos != null) {
                FileUtils.flushAndCloseStream(fos);
            }
        }
    }

    /**
     * Runs on the main thread to show a progress dialog without cancel, then commits on the
     * executor; a cancel that arrived before this point still leads to rollback.
     */
    private void cleanup(ExportServiceState state) {
        if (state.cancelled) {
            exportStateLoop(state);
            return;
        }

        mExportView.showProgressDialogWithoutCancel();

        mExecutor.submit(() -> {
            // Commits each finished file: a file being replaced is deleted before its temporary
            // chunks are renamed, and the first failure sets the error flag and stops, leaving
            // later files uncommitted.
            for (ExportDescription exportDescription : state.filesExported) {
                // If replacing, delete old file first
                File priorFile = exportDescription.getExistingPriorFileToReplace();
                if (priorFile != null && !priorFile.delete()) {
                    state.error = true;
                    exportStateLoop(state);
                    return;
                }

                // Rename temporary file name to export file name.
                List<File> tempExportFiles = exportDescription.getExistingTemporaryFiles();
                List<File> finalExportFiles  = exportDescription.getFinalExportFiles();
                // Temporary and final files are paired by index, so a count mismatch is treated as
                // an error rather than renaming a partial set.
                if (tempExportFiles.size() == finalExportFiles.size()) {
                    for (int i = 0; i < tempExportFiles.size(); i++) {
                        if (!tempExportFiles.get(i).renameTo(finalExportFiles.get(i))){
                            Log.d(TAG, "Export Error: Failed renaming temporary file to export file name.");
                            state.error = true;
                            exportStateLoop(state);
                            return;
                        }
                    }
                } else {
                    Log.d(TAG,"Export Error: Temporary file count does not match export file count.");
                    state.error = true;
                    exportStateLoop(state);
                    return;
                }

            }

            state.state = ExportState.FinishExport;
            exportStateLoop(state);
        });
    }

    private void showCancelDialog() {
        mExportView.showCancelExport(null);
    }

    /**
     * Any button on the error dialog leads to rollback on the executor, which ends in
     * finishExport.
     */
    private void showErrorDialog(ExportServiceState state) {
        mExportView.showError(new DialogCallback() {
            @Override
            public void onButtonClicked(int which, SparseArray<String> checkedItemValues) {
                mExecutor.submit(() -> rollbackExport(state));
            }
        });
    }

    /**
     * Releases the collected bitmaps and deletes the temporary files of the file in progress and
     * of every finished file, then finishes on the main thread.
     */
    private void rollbackExport(ExportServiceState state) {
        state.pageImages.clear();

        if (state.fileInProgress != null) {
            rollbackExport(Collections.singletonList(state.fileInProgress));
        }

        rollbackExport(state.filesExported);
        mMainThreadHandler.post(() -> finishExport());
    }

    private void rollbackExport(List<ExportDescription> descriptions) {
        // Each description has its own try so one failure does not stop the others; the result of
        // delete is ignored.
        for (ExportDescription description : descriptions) {
            try {
                for(File file : description.getExistingTemporaryFiles()){
                    file.delete();
                }
            } catch (Exception e) {
                Log.e(TAG, "Export error: Failed to rollback changes.", e);
            }
        }
    }

    /**
     * When the export included folders the view stays open and only the flag is reset; otherwise
     * the view is dismissed. The view listener is told in both cases.
     */
    private void finishExport() {
        if (mFilesToExportContainFolders) {
            mFilesToExportContainFolders = false;
        } else {
            mExportView.dismiss();
        }

        if (mViewListener != null) {
            mViewListener.onExportFinished();
        }
    }

    /**
     * Runs on the main thread every 250 ms: once all dependencies are attached the same batch is
     * retried, otherwise the step stays WaitForImageServiceRebind and the loop schedules another
     * check. A cancel while waiting goes to rollback.
     */
    private void waitForImageGeneratorServiceRebind(ExportServiceState state) {
        if (state.cancelled) {
            exportStateLoop(state);
            return;
        }

        if (isServiceAvailable()) {
            state.state = ExportState.GeneratePageImage;
        }

        exportStateLoop(state);
    }
}
