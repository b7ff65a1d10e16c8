/*
 * Counts failed uploads per local file and reports when a file reaches the limit of 10. Counts
 * live in a HashMap serialized to an app-private file: restoreUploadCountMap returns a Completable
 * that loads it when subscribed, and each change schedules a save 10 s later, cancelling any
 * pending one, so a burst of changes becomes one write. The constructor subscribes to the
 * HomeScreenService event bus and stops tracking a file when a LocalSlsoFileDeletedEvent names it;
 * destroy disposes that subscription.
 */
package com.norletor.homescreen.services.internal.upload;

import android.content.Context;
import android.text.format.DateUtils;

import com.norletor.homescreen.services.internal.HomeScreenService;
import com.norletor.homescreen.services.internal.events.LocalSlsoFileDeletedEvent;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class FileUploadTracker {

    /**
     * isOverLimit is true from a count of 10 upward; isAtLimit only at exactly 10; both are false
     * for an untracked file.
     */
    public static class UploadFailStatus {
        public boolean isOverLimit;
        public boolean isAtLimit;
    }

    private static final String sFileName = "uploadCount.map";
    /**
     * The threshold isOverUploadLimit compares against; setMaxUploadFailCount sets a count
     * straight to it.
     */
    private static final int sUploadLimit = 10;
    //connect data pair: LocalPath & times

    private final Context context;
    /**
     * Starts empty and is replaced when restoreMap reads a saved map.
     */
    private Map<File, Integer> uploadCountMap = new HashMap<>();
    private Timer saveTimer;
    private Disposable busDisposable;

    public FileUploadTracker(Context context) {
        this.context = context;
        // The subscription starts in the constructor, so deletions are handled before any restore
        // has run.
        busDisposable = HomeScreenService.getEventBus().getEvents()
                .subscribe(event -> {
                            if (event instanceof LocalSlsoFileDeletedEvent) {
                                String absolutePath = ((LocalSlsoFileDeletedEvent) event).getAbsolutePath();
                                // Matches a key only if that key was stored with the same path
                                // string.
                                File toRemove = new File(absolutePath);
                                removeTracking(toRemove);
                            }
                        },
                        e -> Timber.e(e, "Error observing file deleted events.")
                );
    }

    public void destroy() {
        if (busDisposable != null) {
            busDisposable.dispose();
            busDisposable = null;
        }
    }

    public Completable restoreUploadCountMap() {
        // Nothing is read until the Completable is subscribed; the subscriber chooses the thread.
        return Completable.fromRunnable(this::restoreMap);
    }

    @SuppressWarnings("unchecked")
    private void restoreMap() {
        FileInputStream fis = null;
        ObjectInputStream is = null;
        try {
            fis = context.openFileInput(sFileName);
            is = new ObjectInputStream(fis);

            Object object = is.readObject();
            // Anything other than a Map leaves the current map in place; the cast is unchecked, so
            // entries are assumed to be File to Integer.
            if (object instanceof Map) {
                uploadCountMap = (Map<File, Integer>) object;
                is.close();
                fis.close();
            }
        } catch (Exception e) {
            Timber.e(e, "Exception when reading map from file.");
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                Timber.e(e, "Exception closing file when reading.");
            }
        }
    }

    private void startSaveTask() {
        // Debounce: changes at 0 s and 4 s cancel the first timer, so a single write happens at 14
        // s.
        if (saveTimer != null) {
            saveTimer.cancel();
        }
        saveTimer = new Timer();
        try {
            saveTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's thread; saveMap locks the instance, so it waits for any
                    // count change in progress.
                    saveMap();
                }
            }, DateUtils.SECOND_IN_MILLIS * 10);
        } catch (Exception e) {
            Timber.e(e, "Cannot schedule save timer.");
        }
    }

    private synchronized void saveMap() {
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            // MODE_PRIVATE overwrites the file, so each save writes the whole map.
            fos = context.openFileOutput(sFileName, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            os.writeObject(uploadCountMap);
            os.flush();

            Timber.d("Upload count map written to disk.");
        } catch (Exception e) {
            Timber.d(e, "Exception while saving file upload map.");
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                Timber.e("Exception when closing files.");
            }
        }
    }

    public synchronized void increaseUploadFailCount(File file) {
        Integer count = uploadCountMap.get(file);
        if (count == null) {
            uploadCountMap.put(file, 1);
        } else {
            // Pre-increment unboxes, adds one and reboxes: a count of 3 is stored as 4.
            uploadCountMap.put(file, ++count);
        }
        startSaveTask();
    }

    public synchronized void setMaxUploadFailCount(File file){
        uploadCountMap.put(file, sUploadLimit);
        startSaveTask();
    }

    public synchronized UploadFailStatus isOverUploadLimit(File file) {
        UploadFailStatus status = new UploadFailStatus();
        Integer count = uploadCountMap.get(file);
        if (count == null) {
            return status;
        } else {
            // Count 10 gives both flags true; count 11, reachable by further increases, gives over
            // but not at.
            status.isOverLimit = count >= sUploadLimit;
            status.isAtLimit = count == sUploadLimit;
            return status;
        }
    }

    public synchronized void removeTracking(File file) {
        if (file == null) {
            return;
        }
        // A save is scheduled only when the file was actually tracked.
        if (uploadCountMap.remove(file) != null) {
            startSaveTask();
        }
    }
}
