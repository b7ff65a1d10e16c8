/*
 * Moves a set of content-services files into a destination folder in chunks of twenty through
 * FilesModel.moveSLSFiles, and for each chunk that succeeds rewrites the stored shortcuts of its
 * files to point at the new location. The chunk results fold into one LumioMoveEvent delivered to
 * the Callback on the Android main thread, with subscription on the io scheduler. The returned
 * Disposable lets the caller cancel the move.
 */
package com.norletor.homescreen.files;

import android.text.TextUtils;

import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.utils.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class LumioContentsMoveResolver {
    private static final String SEPARATOR = "/";

    public static Disposable moveSLSContents(String sourceFolderPath, String destinationFolderPath, Set<TileModel> movingFiles, FilesModel model, LumioContentsMoveResolver.Callback moveEventCallback) {
        // A null destination gives a null target id to every move call.
        String targetID = (destinationFolderPath != null) ? FileUtils.getCsIdFromPath(destinationFolderPath) : null;
        List<String> pathsToMove = movingFiles.stream().map(TileModel::getPath).collect(Collectors.toList());

        // For example 45 files become chunks of 20, 20 and 5, so three move calls; the reduce,
        // seeded with success, yields error if any chunk fails, and an exception anywhere also
        // reports error. An empty set makes no calls and reports success.
        return Observable.fromIterable(pathsToMove)
                // Buffer in chunks of 20 files
                .buffer(20)

                // Call the move API for each chunk of files
                .flatMapSingle(filesToMove ->
                        model.moveSLSFiles(sourceFolderPath, targetID,
                                filesToMove.stream().map(FileUtils::getCsIdFromPath).collect(Collectors.toList()))

                                // Convert the result to LumioMoveEvent
                                .map(result -> {
                                    if (result) {
                                        updateShortcuts(destinationFolderPath, filesToMove);
                                        return LumioMoveEvent.LUMIO_MOVE_SUCCESS;
                                    }
                                    return LumioMoveEvent.LUMIO_MOVE_ERROR;
                                })
                )

                // re-assemble the whole operation in a single result
                .reduce(LumioMoveEvent.LUMIO_MOVE_SUCCESS,
                        (agg, next) -> (next != LumioMoveEvent.LUMIO_MOVE_SUCCESS) ? LumioMoveEvent.LUMIO_MOVE_ERROR : agg)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(moveEventCallback::call,
                        throwable -> moveEventCallback.call(LumioMoveEvent.LUMIO_MOVE_ERROR));
    }

    /**
     * Skips empty paths; each new URI is the destination plus a slash and the file's id from
     * getCsIdFromPath, or that suffix on the fixed content-services root when the destination is
     * null.
     */
    private static void updateShortcuts(String destinationPath, List<String> movedTilesList) {
        for (String movedPath : movedTilesList) {
            if (TextUtils.isEmpty(movedPath))
                continue;

            String lastSegment = SEPARATOR + FileUtils.getCsIdFromPath(movedPath);
            String csContentUri = (destinationPath != null) ? destinationPath + lastSegment
                    : "content://vnd.smart.notebookplayer.cs" + lastSegment;
            AppDatabase.getAppDatabase(null).shortcutDao().updateFolderShortcutPath(movedPath, csContentUri,
                    destinationPath);
        }
    }

    @FunctionalInterface
    public interface Callback {
        void call(LumioMoveEvent event);
    }

    public enum LumioMoveEvent {
        LUMIO_MOVE_SUCCESS,
        LUMIO_MOVE_ERROR
    }
}
