/*
 * Polls a remote content service for changed preview thumbnails, grouping content ids into sets
 * keyed by an integer priority whose polling period is that many seconds. One java.util.Timer
 * ticks at the shortest period among registered priorities and posts each tick to the main thread.
 * There a countdown per priority in priorityCounters is decremented, and when one runs out it is
 * reset and that priority's ids are queried in batches. Changed previews are pushed to a
 * PublishSubject, and queries in flight are tracked per priority so they can be disposed. Adding
 * or removing a priority restarts the timer so the tick follows the current minimum.
 */
package com.norletor.homescreen.upater;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseLongArray;

import com.norletor.filemanager.IFileManager;
import com.norletor.homescreen.R;
import com.norletor.homescreen.files.SharedFileManager;
import com.norletor.homescreen.utils.PreviewManager;
import com.norletor.smartid.client.SmartIdDynamicClient;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class CsPreviewUpdater {
    private SparseArray<Set<String>> priorityList = new SparseArray<>();
    private SparseArray<DisposableList> disposableMap = new SparseArray<>();
    private Timer timer = null;
    private SparseLongArray priorityCounters = new SparseLongArray();
    private PublishSubject<PreviewManager.CachedFileStatus> previewDownloadPublisher = PublishSubject.create();


    private WeakReference<Context> weakContext;

    /**
     * Timeout for each file's status check; the batch query has its own fixed 5-second timeout.
     */
    private static long sCsPreviewDownloadTimeoutSeconds = 5;

    public CsPreviewUpdater(Context context){
        weakContext = new WeakReference<>(context);
    }

    /**
     * Creates and stores an empty list on first use, so the result is never null.
     */
    private DisposableList getDisposableForPriority(int priority){
        DisposableList disposableList = disposableMap.indexOfKey(priority) >= 0 ? disposableMap.get(priority) : null;
        if(disposableList == null){
            disposableList = new DisposableList();
            disposableMap.put(priority, disposableList);
        }
        return disposableList;
    }

    /**
     * Returns early when the priority has no ids, or when any subscription from its previous run
     * still reports not disposed, so runs for one priority do not overlap; an empty list counts as
     * disposed. Otherwise the old subscriptions are dropped and one request is made per batch.
     */
    private void callTimerTaskForPriority(int priority){
        Set<String> list = priorityList.get(priority);

        if(list == null || list.size() == 0){
            return;
        }

        DisposableList disposableList = getDisposableForPriority(priority);
        if(!disposableList.isDisposed()){
            return;
        }

        disposableList.clear();

        Context context = weakContext.get();
        if(context == null){
            return;
        }

        final PreviewManager previewManager = PreviewManager.getPreviewFileManager(null);
        final IFileManager fileManager = SharedFileManager.getInstance(context);
        if(previewManager == null || fileManager == null){
            Timber.e("Preview manager or file manager is null.");
            return;
        }

        List<String> updateList = new ArrayList<>();
        Resources res = weakContext.get().getResources();
        final int width = res.getDimensionPixelSize(R.dimen.large_tile_thumbnail_width);
        final int height = res.getDimensionPixelSize(R.dimen.tile_thumbnail_height);

        int counter = 0;
        Timber.d("Checking for preview change for priority: %d, count is: %d", priority, list.size());
        // Query remote thumbnails in batches of up to 20 ids
        for(String id : list) {
            counter++;
            updateList.add(id);
            // A batch is sent once it holds 20 ids or the last id is reached: 45 ids give batches
            // of 20, 20 and 5.
            if(updateList.size() < 20 && counter < list.size()) {
                continue;
            }
            final List<String> csIdList = new ArrayList<>(updateList);

            SmartIdDynamicClient dynamicClient = new SmartIdDynamicClient(context);
            // The chain gets an access token, then the remote file list for the batch, then checks
            // each file's status on its own. A file that fails or times out becomes an unchanged
            // status with a null id, which the check below drops, so one bad file does not end the
            // batch.
            Disposable disposable = dynamicClient.getAccessToken()
                    .flatMap(accessToken -> fileManager.queryRemoteThumbnails(accessToken, csIdList))
                    .timeout(5, TimeUnit.SECONDS)
                    .flattenAsObservable(files -> files)
                    .flatMap(cachedFileData ->
                            previewManager.getSupportedPreviewImageFileStatusFromRemote(cachedFileData.getContentId(),
                                    cachedFileData.getDefaultPreviewUrl(), width, height)
                                    .toObservable()
                                    .timeout(sCsPreviewDownloadTimeoutSeconds, TimeUnit.SECONDS)
                                    .onErrorReturn(throwable -> new PreviewManager.CachedFileStatus(null, null, false)))
                    .subscribeOn(Schedulers.io())
                    .subscribe(cachedFileStatus -> {
                        // Only previews that changed and carry an id are published.
                        if(cachedFileStatus.changed && !TextUtils.isEmpty(cachedFileStatus.csId)) {
                            previewDownloadPublisher.onNext(cachedFileStatus);
                        }
                    }, throwable -> {
                        Timber.e(throwable, "Error getting preview from CS.");
                    });
            disposableList.add(disposable);
            updateList = new ArrayList<>();
        }
    }

    /**
     * Disposes every query in flight and forgets all ids, priorities and countdowns before
     * stopping the timer.
     */
    synchronized void clearUpdateList(){
        priorityList.clear();
        priorityCounters.clear();
        for(int i = 0; i < disposableMap.size(); i++){
            disposableMap.valueAt(i).clear();
        }
        disposableMap.clear();
        stopUpdate();
    }

    /**
     * Only a new priority gets a fresh countdown and a timer restart; adding ids to an existing
     * priority keeps its current countdown.
     */
    private void setupPriorityCounter(int priority){
        if(priorityCounters.indexOfKey(priority) < 0){
            priorityCounters.put(priority, getTimeDelayForPriority(priority));
            startUpdate();
        }
    }

    /**
     * Restarting recomputes the tick from the priorities that remain.
     */
    private void removePriorityFromCounters(int priority){
        priorityCounters.delete(priority);
        startUpdate();
    }

    private void removeDisposable(int priority){
        if(disposableMap.indexOfKey(priority) >= 0){
            DisposableList list = disposableMap.get(priority);
            list.clear();
            disposableMap.remove(priority);
        }
    }


    synchronized void addToUpdateList(final String csId, int priority){
        addToUpdateList(Arrays.asList(csId), priority);
    }

    /**
     * Each priority holds a set, so an id added twice under one priority is stored once, though
     * the same id may sit under several priorities.
     */
    private void addToUpdateList(final Collection<String> csIds, int priority){
        getList(priority).addAll(csIds);
        setupPriorityCounter(priority);
    }

    synchronized void removeFromUpdateList(final String csId){
        removeFromUpdateList(Arrays.asList(csId));
    }

    /**
     * A priority left with no ids loses its countdown and has its queries in flight disposed.
     */
    private void removeFromUpdateList(final Collection<String> csIds){
        for(int i = 0; i < priorityList.size(); i++){
            Set<String> priorityListSet = priorityList.valueAt(i);
            priorityListSet.removeAll(csIds);
            if(priorityListSet.isEmpty()){
                int priority = priorityList.keyAt(i);
                removePriorityFromCounters(priority);
                removeDisposable(priority);
            }
        }
    }

    private Set<String> getList(int priority){
        Set<String> priorityListSet = priorityList.get(priority);
        if(priorityListSet == null){
            priorityListSet = new HashSet<>();
            priorityList.put(priority, priorityListSet);
        }
        return priorityListSet;
    }

    /**
     * Each countdown drops by the tick length and fires once it reaches zero or below, then
     * restarts at its full delay. With priorities 2 and 5 the tick is 2000 ms, and priority 5 goes
     * 5000 → 3000 → 1000 → -1000, firing on the third tick (6 s) and resetting to 5000.
     */
    private void onTimerTask(final long dividerMillis){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            for(int i = 0; i < priorityCounters.size(); i++){
                int priority = priorityCounters.keyAt(i);
                long value = priorityCounters.valueAt(i);
                value -= dividerMillis;
                if(value <= 0){
                    value = getTimeDelayForPriority(priority);
                    callTimerTaskForPriority(priority);
                }
                priorityCounters.put(priority, value);
            }
        });
    }

    private boolean isUpdateListEmpty(){
        return priorityList.size() == 0;
    }

    /**
     * Smallest priority × 1000 ms over the registered priorities; Long.MAX_VALUE when there are
     * none, a case startUpdate avoids by returning early.
     */
    private long getMinimumUpdateTime(){
        long min = Long.MAX_VALUE;
        for(int i = 0; i < priorityList.size(); i++){
            int priority = priorityList.keyAt(i);
            long counter = getTimeDelayForPriority(priority);
            if(counter < min){
                min = counter;
            }
        }
        return min;
    }

    /**
     * Stops any running timer first so at most one exists, and leaves none running when no
     * priority is registered.
     */
    synchronized void startUpdate(){
        stopUpdate();
        Timber.d("Starting preview update timer.");
        if(isUpdateListEmpty()){
            return;
        }

        timer = new Timer();
        final long min = getMinimumUpdateTime();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onTimerTask(min);
            }
        }, min, min);
    }

    synchronized void stopUpdate(){
        Timber.d("Stopping preview update timer.");
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    PublishSubject<PreviewManager.CachedFileStatus> getUpdatePublisher(){
        return previewDownloadPublisher;
    }

    /**
     * The cleaner calls this to skip deleting files for ids still being polled.
     */
    synchronized boolean isInUpdateList(final String csId){
        for(int i = 0; i < priorityList.size(); i++){
            Set<String> set = priorityList.valueAt(i);
            if(set == null || set.isEmpty()){
                continue;
            }
            if(set.contains(csId)){
                return true;
            }
        }
        return false;
    }

    /**
     * The cleaner removes the database row only when this Single emits true.
     */
    Single<Boolean> deleteCsPreviewFiles(final String csId){
        PreviewManager previewManager = PreviewManager.getPreviewFileManager(null);
        return previewManager.deleteCsPreviewFiles(csId);
    }

    /**
     * Priority seconds in milliseconds, e.g. priority 3 gives 3000; the product is computed in int
     * before widening to long.
     */
    private long getTimeDelayForPriority(int priority){
        return priority * 1000;
    }

    /**
     * Subscriptions from one priority's current run; it reports disposed only when every member
     * does, and also when it is empty.
     */
    private class DisposableList{
        private Set<Disposable> disposables = new HashSet<>();

        boolean isDisposed(){
            for(Disposable disposable : disposables){
                if(!disposable.isDisposed()){
                    return false;
                }
            }
            return true;
        }

        public void clear(){
            for(Disposable disposable : disposables){
                disposable.dispose();
            }
            disposables.clear();
        }

        public void add(Disposable d) {
            disposables.add(d);
        }
    }
}
