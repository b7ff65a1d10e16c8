/*
 * Mutable record of one export run, passed between the main thread, the executor and generator
 * callbacks, holding the current step, the cancel and error flags, the file lists and the page
 * progress of the file in progress.
 */
package com.norletor.homescreen.files.export;

import android.graphics.Bitmap;
import android.util.Log;

import com.norletor.imagegenerator.ImageGeneratorTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Represents the current state of the Export Service Finite State Machine (FSM).
 *
 * Note: This class must be thread safe.
 */
class ExportServiceState {
    private static final String TAG = "ExportServiceState";
    /**
     * Flags and task handles are volatile because different threads read them between steps
     * without a lock.
     */
    volatile ExportState state = ExportState.PickLocation;
    volatile boolean cancelled = false;
    volatile boolean error = false;
    volatile ImageGeneratorTask imageTask = null;
    volatile Future<?> backgroundTask = null;
    File destination = null;
    List<String> fileSourcePaths = new ArrayList<>();
    List<ExportDescription> filesToExport = new ArrayList<>();
    List<ExportDescription> conflictedFilesToExport = new ArrayList<>();
    List<ExportDescription> filesExported = new ArrayList<>();
    ExportDescription fileInProgress = null;
    List<Bitmap> pageImages = new ArrayList<>();
    int nextPage = 0;
    /**
     * Starts at 1 so the first batch for a file requests a single page; the callback then sets it
     * from the real page count.
     */
    int remainingPageCount = 1;

    public void startDocument() {
        if (filesToExport.size() > 0) {
            fileInProgress = filesToExport.remove(0);
        }
        pageImages.clear();
        nextPage = 0;
        remainingPageCount = 1;
    }

    public void finishDocument() {
        if (fileInProgress != null) {
            filesExported.add(fileInProgress);
        }
        fileInProgress = null;
        pageImages.clear();
        nextPage = 0;
        remainingPageCount = 1;
    }

    /**
     * The flag is set before the tasks are cancelled so any step they interrupt already sees it;
     * each cancel has its own try so one failure does not skip the other.
     */
    public void cancel() {
        cancelled = true;

        try {
            if (imageTask != null) {
                imageTask.cancel();
            }
        } catch (Exception e) {
            Log.e(TAG, "Export Error: Failed to cancel image generator task.", e);
        }

        try {
            if (backgroundTask != null) {
                backgroundTask.cancel(true);
            }
        } catch (Exception e) {
            Log.e(TAG, "Export Error: Failed to cancel background task.", e);
        }
    }
}
