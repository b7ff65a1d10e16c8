/*
 * Deletes cached preview files that have gone 30 days without a check, on a repeating
 * java.util.Timer. scheduleCsFileCleaner sets the first delay from the last check time stored in
 * HomeScreenPreferences. Each run records a new check time and gives untracked files in the
 * preview folder a CsDatabase row stamped now. It then asks CsPreviewUpdater to delete the files
 * of expired rows it is not polling, and drops a row only after that deletion reports true.
 */
package com.norletor.homescreen.upater;

import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.norletor.homescreen.provider.database.CsDatabase;
import com.norletor.homescreen.provider.database.CsPreviewInfo;
import com.norletor.homescreen.provider.database.CsPreviewInfoDao;
import com.norletor.homescreen.utils.HomeScreenPreferences;
import com.norletor.homescreen.utils.PreviewManager;
import com.norletor.userserviceclient.Utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class CsCachedFileCleaner {
    /**
     * 30 days in milliseconds (1000 × 60 × 60 × 24 × 30 = 2,592,000,000); the 1000L literal keeps
     * the product in long arithmetic, since it exceeds the int range.
     */
    private static final long fileCheckIntervalMs = 1000L * 60 * 60 * 24 * 30;
    private Timer timer;

    private CsPreviewUpdater previewUpdater;
    private CompositeDisposable disposables = new CompositeDisposable();
    private HomeScreenPreferences preferences;

    private CsCachedFileCleaner(HomeScreenPreferences preferences, CsPreviewUpdater previewUpdater){
        this.previewUpdater = previewUpdater;
        this.preferences = preferences;
    }

    public static void scheduleCsFileCleaner(HomeScreenPreferences preferences, CsPreviewUpdater csPreviewUpdater){
        CsCachedFileCleaner cleaner = new CsCachedFileCleaner(preferences, csPreviewUpdater);
        cleaner.scheduleCleanupTask();
    }

    /**
     * The delay is what remains of 30 days since the stored check: a check 10 days ago gives 20
     * days, while a missing value or one 30 or more days old gives 0. A stored time in the future
     * is clamped to 0 elapsed, so the wait is the full 30 days. If parsing fails, only an error is
     * logged and no timer is started.
     */
    private void scheduleCleanupTask(){
        String lastCheckDate = preferences.getLastCsPreviewFileCheckTime();
        if(TextUtils.isEmpty(lastCheckDate)){
            scheduleNextFileCheck(0);
        }else {
            DateFormat format = Utils.getUtcDateFormat();
            try {
                Date date = format.parse(lastCheckDate);
                long diffMillis = (new Date().getTime() - date.getTime());
                if(diffMillis < 0){
                    diffMillis = 0;
                }
                if(diffMillis >= fileCheckIntervalMs){
                    scheduleNextFileCheck(0);
                }else {
                    scheduleNextFileCheck(fileCheckIntervalMs - diffMillis);
                }

            } catch (ParseException e) {
                Timber.e(e, "Error parsing preview file last clean up check date.");
            }
        }
    }

    /**
     * Cancels any earlier timer so only one schedule exists, then runs checkFileStatus after the
     * delay and every 30 days afterwards on the Timer's thread.
     */
    private void scheduleNextFileCheck(long scheduleTimeMillis){
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkFileStatus();
            }
        }, scheduleTimeMillis, fileCheckIntervalMs);
    }

    private void saveFileCheckDate(){
        Date fileCheckDate = new Date();
        String fileCheckDateString = Utils.dateToUtcString(fileCheckDate);
        preferences.setLastCsPreviewFileCheckTime(fileCheckDateString);
    }

    /**
     * A file gets a row only if it has none, so it becomes eligible for deletion 30 days after it
     * is first seen; existing rows keep their timestamp. The id is the name with "_previewUrl"
     * removed, e.g. "abc_previewUrl" maps to "abc".
     */
    private void addFilesToDatabase(CsPreviewInfoDao csPreviewInfoDao){
        File dir = PreviewManager.getCsPreviewFolder();
        if(dir == null){
            return;
        }
        File[] files = dir.listFiles();
        if(files == null){
            return;
        }
        for(File file : files){
            if(file.isDirectory()){
                continue;
            }

            String name = file.getName();
            name = name.replace("_previewUrl", "");

            CsPreviewInfo previewInfo = csPreviewInfoDao.getWithId(name);
            if(previewInfo == null){
                previewInfo = new CsPreviewInfo(name, new Date().getTime());
                csPreviewInfoDao.insert(previewInfo);
            }
        }
    }

    private void checkFileStatus(){
        Timber.d("Checking for cs preview files to delete.");
        // Saving the time first means the next interval counts from this run even if the deletions
        // below fail.
        saveFileCheckDate();
        disposables.dispose();
        disposables = new CompositeDisposable();

        CsDatabase database = CsDatabase.getCsDatabase();
        CsPreviewInfoDao csPreviewInfoDao = database.csPreviewInfoDao();
        addFilesToDatabase(csPreviewInfoDao);


        Disposable disposable;

        long fullTimeDifference = new Date().getTime() - fileCheckIntervalMs;

        List<CsPreviewInfo> csPreviewInfoList  =  csPreviewInfoDao.getExpiredList(fullTimeDifference);
        if(!CollectionUtils.isEmpty(csPreviewInfoList)){
            for (CsPreviewInfo info : csPreviewInfoList){
                // Ids still being polled by the updater keep their files.
                if(previewUpdater.isInUpdateList(info.csId)){
                    continue;
                }
                // The row is removed only when deletion emits true; a false result or an error,
                // which the empty handlers ignore, leaves the row so the id comes up again on a
                // later run.
                disposable = previewUpdater.deleteCsPreviewFiles(info.csId)
                        .map(b -> {
                            if(b){
                                csPreviewInfoDao.delete(info.csId);
                            }
                            return b;
                        })
                        .subscribe(b -> {}, e -> {});
                disposables.add(disposable);
            }
        }
    }

}
