package com.norletor.homescreen.files;

import com.norletor.homescreen.tile.TileModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Listens for tile selection changes and notifies them to the listener with a defined debounce period to avoid extra
 * event publishing.
 */
final class ChangeSelectionObserver {

    private static final int DEFAULT_DEBOUNCE = 200;

    /**
     * Only FOLDER tiles contribute. Titles are collected in a set, so two folders with the same
     * label give one title, and a selection with no folders gives an empty set.
     */
    private static Set<String> extractFolderTitles(Set<TileModel> selectedTiles) {
        Set<String> folderTitles = new HashSet<>();
        for (TileModel selectedTile : selectedTiles) {
            if (selectedTile.getTileType() == TileModel.TileType.FOLDER) {
                folderTitles.add(selectedTile.getLabel());
            }
        }
        return folderTitles;
    }

    private Disposable mSelectedTileDisposable;
    private PublishSubject<Set<TileModel>> mSelectTilesSubject;

    ChangeSelectionObserver(Consumer<Set<String>> onSelectionChanged) {
        mSelectTilesSubject = PublishSubject.create();
        // Only the last set published after 200 ms with no newer one reaches the consumer. Folder
        // titles are extracted and delivered on the Android main thread.
        mSelectedTileDisposable = mSelectTilesSubject
                .debounce(DEFAULT_DEBOUNCE, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ChangeSelectionObserver::extractFolderTitles)
                .subscribe(onSelectionChanged);
    }

    /**
     * Notifies a new change of the selected tiles.
     *
     * @param selectedTiles The set of all the current selected tiles.
     */
    public void notifyChanges(Set<TileModel> selectedTiles) {
        mSelectTilesSubject.onNext(selectedTiles);
    }

    /**
     * Dispose the resources used to observe the changes.
     */
    public void disposeChanges() {
        // After this, sets passed to notifyChanges reach no consumer.
        mSelectedTileDisposable.dispose();
    }
}
