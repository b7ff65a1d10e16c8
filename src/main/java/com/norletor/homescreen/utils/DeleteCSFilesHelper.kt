/*
 * Deletes files from CS and publishes one id-to-status map per file. Each path becomes a CS id.
 * The SLS file is deleted first, its preview files only if that returned true, and the preview
 * info row only if the preview delete returned true. Work runs on the io scheduler, results reach
 * deletionInfo on the main thread, and dispose stops every chain still running.
 */
package com.norletor.homescreen.utils

import com.norletor.homescreen.files.FilesModel
import com.norletor.homescreen.provider.database.CsDatabase
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber

/**
 * Handles deletion of files from CS.
 */
class DeleteCSFilesHelper(private val filesModel: FilesModel) : IDeleteCSFilesHelper {

    /**
     * Replays the latest map to each new subscriber.
     */
    private val deletionInfo = BehaviorSubject.create<Map<String, Boolean>>()

    private val disposable = CompositeDisposable()

    override fun getDeletionObservable(): Observable<Map<String, Boolean>> = deletionInfo

    override fun deleteFilesFromCS(pathList: List<String>) {
        //Each emission maps a CS id to its deletion status.
        Observable.fromIterable(pathList.map { FileUtils.getCsIdFromPath(it) })
            .flatMapSingle { id ->
                filesModel.deleteSLSFile(id)
                    .flatMap { slsFileDeleted ->
                        val previewFileManager = PreviewManager.getPreviewFileManager(null)
                        // False here skips preview cleanup and reports false for this id.
                        if (slsFileDeleted) {
                            previewFileManager.deleteCsPreviewFiles(id)
                        } else {
                            Single.just(false)
                        }
                    }
                    .map {
                        // A failed preview delete keeps the database row.
                        if (it) {
                            CsDatabase.getCsDatabase().csPreviewInfoDao().delete(id)
                        }

                        mapOf(id to it)
                    }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .let { observable ->
                disposable.add(observable.subscribe({
                    deletionInfo.onNext(it)
                }, {
                    Timber.e("Error with deleting file from CS: ${it.message}")
                    // One failing id ends the whole batch and terminates deletionInfo for all
                    // subscribers.
                    deletionInfo.onError(it)
                }))
            }
    }

    fun dispose() {
        if (disposable.isDisposed) {
            return
        }

        disposable.dispose()
    }

}
