/*
 * Keeps a map from local files to pairs of Cs id and transaction id for uploads whose remote
 * processing has not yet finished, and serializes it to app-private storage through SaveFileHelper
 * so it outlives the process. The constructor restores the map, drops entries whose local file is
 * gone (releasing each through the access manager), then starts or stops a polling timer. While
 * entries remain, the timer fetches an access token and queries each transaction's remote status;
 * READY or FAILED results go to the CsProcessStatusHandler and those entries are removed and
 * saved. trackProcessStatus is the entry point: final statuses are reported at once, any other
 * status is added for polling.
 */
package com.norletor.homescreen.services.internal.upload;

import android.content.Context;

import com.norletor.filemanager.FileStatus;
import com.norletor.filemanager.IFileManager;
import com.norletor.homescreen.accessmanager.IAccessManager;
import com.norletor.smartid.client.SmartIdDynamicClient;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.SerialDisposable;

import java.io.EOFException;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class CsProcessStatusTracker {
    /**
     * Name of the app-private file the map is written to and read from via SaveFileHelper.
     */
    private static final String sFileName = "processStatus.map";
    /**
     * Used as both the initial delay and the period, so the first poll comes 5000 ms after the
     * timer starts.
     */
    private static final int sStatusCheckInterval = 5000; // Check status every 5 seconds.
    private final CsProcessStatusHandler statusHandler;
    private final IFileManager fileManager;

    private final IAccessManager accessManager;
    private final Context context;
    /**
     * Replaced as a whole by restoreProcessStatusMap, so nothing may hold a reference to the old
     * instance.
     */
    private Map<File, CsIdPair> processStatusMap
            = new HashMap<>();
    /**
     * Non-null only while a timer is scheduled; checkTimer keeps it in step with whether the map
     * has entries.
     */
    private Timer timer = null;
    /**
     * Setting a new subscription disposes the one held before, so at most one token request per
     * tracker stays live.
     */
    private final SerialDisposable accessTokenDisposable = new SerialDisposable();

    public CsProcessStatusTracker(Context context,
                                  IFileManager fileManager,
                                  IAccessManager accessManager,
                                  CsProcessStatusHandler statusHandler) {

        this.context = context;
        this.statusHandler = statusHandler;
        this.fileManager = fileManager;
        this.accessManager = accessManager;

        // Order matters: checkRemovedFiles walks the restored map, and checkTimer runs last so
        // polling starts only if entries survive the cleanup.
        restoreProcessStatusMap();
        checkRemovedFiles();
        checkTimer();
    }

    private synchronized void trySaveProcessStatusMap() {
        SaveFileHelper.saveMap(context, processStatusMap, sFileName);
    }

    private synchronized void restoreProcessStatusMap() {
        // SaveFileHelper returns null when the file is missing or unreadable, so a first run
        // starts with an empty map.
        processStatusMap = SaveFileHelper.restoreMap(context, sFileName);
        if (processStatusMap == null) {
            processStatusMap = new HashMap<>();
        }
    }

    private synchronized void checkRemovedFiles() {
        List<File> removed = new ArrayList<>();
        for (Map.Entry<File, CsIdPair> entry : processStatusMap.entrySet()) {
            boolean exists = false;
            try {
                // If exists() throws, exists stays false and the entry is treated as removed.
                exists = entry.getKey().exists();
            } catch (Exception e) {
                Timber.e(e, "Exception checking if file exists.");
            }

            if (!exists) {
                accessManager.release(entry.getKey().getPath());
                removed.add(entry.getKey());
            }
        }
        // Removal happens after the loop because removing keys while iterating entrySet would
        // throw ConcurrentModificationException.
        processStatusMap.keySet().removeAll(removed);
    }

    private synchronized void checkTimer() {
        if (processStatusMap.isEmpty()) {
            stopTimer();
        } else {
            startTimer();
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startTimer() {
        // Each call replaces the timer, so a new tracked file restarts the countdown: adding files
        // 3 s apart pushes the first poll to 5 s after the last one.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The token arrives asynchronously; checkStatus runs in the success callback,
                    // and a token error only logs, leaving the next tick to retry.
                    Disposable disposable = new SmartIdDynamicClient(context)
                            .getAccessToken()
                            .subscribe(
                                    token -> checkStatus(fileManager, token),
                                    e -> Timber.e(e, "Cannot get access token.")
                            );
                    accessTokenDisposable.set(disposable);
                }
            }, sStatusCheckInterval, sStatusCheckInterval);
        } catch (Exception e) {
            Timber.e(e, "Cannot schedule save timer.");
        }
    }

    /**
     * The parameter shadows the field; the timer passes the field itself.
     */
    private synchronized void checkStatus(IFileManager fileManager, String accessToken) {
        //check status of csid, remote ready, Remote failed.
        List<File> processedFiles = new ArrayList<>();
        for (Map.Entry<File, CsIdPair> entry : processStatusMap.entrySet()) {
            FileStatus remoteStatus;
            try {
                // Status is queried by csTransactionId, while csId is only passed on to the
                // handler.
                remoteStatus = fileManager.queryRemoteFileStatus(accessToken, entry.getValue().csTransactionId);
            } catch (EOFException e) {
                Timber.e(e, "EOFException while getting remote file status: %s.", entry.getValue());
                remoteStatus = FileStatus.FAILED;
            } catch (Exception e) {
                Timber.e(e, "Exception while getting remote file status: %s.", entry.getValue());
                continue;
            }

            // Statuses other than READY or FAILED leave the entry in the map for the next poll.
            if (FileStatus.READY == remoteStatus) {
                statusHandler.fileInCsIsReady(entry.getKey(), entry.getValue().csId);
                processedFiles.add(entry.getKey());
            } else if (FileStatus.FAILED == remoteStatus) {
                statusHandler.fileInCsFailed(entry.getKey(), entry.getValue().csId);
                processedFiles.add(entry.getKey());
            }
        }
        // Saving and rechecking the timer happen only when something was removed; once the map
        // empties, checkTimer stops polling.
        if (processedFiles.size() > 0) {
            processStatusMap.keySet().removeAll(processedFiles);
            trySaveProcessStatusMap();
            checkTimer();
        }
    }

    /**
     * Handle a final (ready or failed) file status.
     *
     * @param localFile     The local file that triggered uploading to CS.
     * @param csId          The CS id of the file.
     * @param fileStatus    file status
     */
    private void processStatus(File localFile, String csId, FileStatus fileStatus) {
        //Ready
        if (FileStatus.READY == fileStatus) {
            // The handler is notified only for files already tracked; a final status for an
            // unknown file changes nothing.
            if (processStatusMap.containsKey(localFile)) {
                statusHandler.fileInCsIsReady(localFile, csId);
                processStatusMap.keySet().remove(localFile);
            }
        } else if (FileStatus.FAILED == fileStatus) {
            //Failed
            if (processStatusMap.containsKey(localFile)) {
                statusHandler.fileInCsFailed(localFile, csId);
                processStatusMap.keySet().remove(localFile);
                Timber.e("File process status failed, file: %s, CS id: %s", localFile, csId);
            }
        }
        // Runs even when no entry was removed, rewriting the file and restarting the timer if
        // entries remain.
        trySaveProcessStatusMap();
        checkTimer();
    }

    /**
     * Start to track the file status.
     * Case 1: status is ready or failed, handled right away.
     * Case 2: other status, tracked until it is ready or failed.
     *
     * @param localFile     The local file that triggered uploading to CS.
     * @param csId          The CS id of the file.
     * @param csTransactionId Id for quering file status
     * @param fileStatus    File status
     */
    public synchronized void trackProcessStatus(File localFile, String csId, String csTransactionId, FileStatus fileStatus) {
        //Case2: need to track, put it in map and start timer
        if (FileStatus.READY != fileStatus && FileStatus.FAILED != fileStatus) {
            // A second call for the same file replaces its pair with the new ids.
            processStatusMap.put(localFile, new CsIdPair(csId, csTransactionId));
            trySaveProcessStatusMap();
            checkTimer();
        } else {
            processStatus(localFile, csId, fileStatus);
        }
    }

    /**
     * Check if a file is currently under upload process.
     *
     * @param file The file to check.
     * @return If the file is still under process.
     */
    public synchronized boolean isFileUnderProcess(File file) {
        // java.io.File equality compares path strings, so the caller must pass the same path form
        // that was tracked.
        return processStatusMap.containsKey(file);
    }

    /**
     * Destroy should be called when parent is destroyed.
     */
    public void destroy() {
        // Only the in-memory map is cleared; the saved file is left, so the next tracker restores
        // those entries.
        stopTimer();
        processStatusMap.clear();
    }

    /**
     * Serializable so map values can be written by ObjectOutputStream along with their File keys.
     */
    private static class CsIdPair implements Serializable {
        String csId, csTransactionId;

        public CsIdPair(String csId, String csTransId) {
            this.csId = csId;
            this.csTransactionId = csTransId;
        }
    }
}
