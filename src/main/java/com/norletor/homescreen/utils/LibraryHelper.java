/*
 * Builds Completables that delete notebook kapp files from the shared-files and downloads
 * directories and remove the matching shortcut rows. Nothing runs until a Completable is
 * subscribed. File deletion happens only for the default user, and every other user gets an
 * already completed Completable. deleteNotebookAndKappShortcuts runs for all users.
 */
package com.norletor.homescreen.utils;

import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.filemanager.FileType;
import com.norletor.filemanager.IFileManager;
import com.norletor.homescreen.provider.database.ShortcutDao;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Single;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LibraryHelper {
    public Completable deleteOldNotebookFiles(final int daysCountToDeleteFiles, final IFileManager fileManager, ShortcutDao shortcutDao) {
        // A negative day count deletes nothing, and zero makes the cutoff the current moment.
        if (daysCountToDeleteFiles < 0) {
            return Completable.complete();
        }
        Calendar dateCalendar = Calendar.getInstance();
        // The cutoff is now minus the given days, at the same time of day; for 30 days it is the
        // same clock time 30 days back.
        dateCalendar.add(Calendar.DATE, -1 * daysCountToDeleteFiles);
        Date expirationDate = dateCalendar.getTime();

        Completable completable;
        if (SMARTUserHandle.isDefaultUser()) {
            Single<List<File>> flattenedSMARTSharedFilesTillDateLocal =
                    fileManager.getFilesFlattenedTillModifiedDate(Constants.getSMARTSharedFilesDir(),
                            expirationDate, FileType.NOTEBOOK_KAPP_FILES);
            Single<List<File>> flattenedDownloadsFilesLocal =
                    fileManager.getFilesFlattenedTillModifiedDate(Constants.getDownloadsDir(),
                            expirationDate, FileType.NOTEBOOK_KAPP_FILES);
            // merge emits the two file lists separately, so files are deleted and
            // removeInvalidShortcuts runs once per directory, twice in all.
            completable = Observable.merge(flattenedSMARTSharedFilesTillDateLocal.toObservable(), flattenedDownloadsFilesLocal.toObservable())
                    .flatMapCompletable(filesToRemove -> {
                        fileManager.deleteLocalFiles(filesToRemove);
                        shortcutDao.removeInvalidShortcuts();
                        // CompletableObserver::onComplete is a source that completes as soon as it
                        // is subscribed.
                        return CompletableObserver::onComplete;
                    }).subscribeOn(Schedulers.io());
        } else {
            completable = Completable.complete();
        }
        return completable;
    }

    public Completable deleteAllNotebookFiles(final IFileManager fileManager) {
        Completable completable;
        if (SMARTUserHandle.isDefaultUser()) {
            Single<List<File>> flattenedSMARTSharedFilesTillDateLocal =
                    fileManager.getFileFlattened(Constants.getSMARTSharedFilesDir(), FileType.NOTEBOOK_KAPP_FILES);
            Single<List<File>> flattenedDownloadsFilesLocal =
                    fileManager.getFileFlattened(Constants.getDownloadsDir(), FileType.NOTEBOOK_KAPP_FILES);

            // Unlike deleteOldNotebookFiles, no subscribeOn is applied here, and shortcut rows are
            // not cleaned up.
            completable = Observable.merge(flattenedSMARTSharedFilesTillDateLocal.toObservable(), flattenedDownloadsFilesLocal.toObservable())
                    .flatMapCompletable(s -> {
                        fileManager.deleteLocalFiles(s);
                        return CompletableObserver::onComplete;
                    });
        } else {
            completable = Completable.complete();
        }
        return completable;
    }

	 public Completable deleteNotebookAndKappShortcuts(ShortcutDao shortcutDao) {
        // The three patterns are deleted one after another on an io thread. The % at both ends of
        // each pattern surrounds the URI part to match.
        return Completable.fromAction(() -> {
            //delete notebook
            shortcutDao.deleteShortcutsByUriPart("%com.norletor.enw.kapp.whiteboard/%");
            //delete cs
            shortcutDao.deleteShortcutsByUriPart("%content://vnd.smart.notebookplayer.cs/%");
            //delete local
            shortcutDao.deleteShortcutsByUriPart("%content://vnd.smart.notebookplayer.local/%");
        }).subscribeOn(Schedulers.io());
    }
}
