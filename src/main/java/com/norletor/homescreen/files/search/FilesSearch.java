/*
 * Coordinates a files search session across the search bar, the result grid and the edit-mode
 * toolbar. Delayed text from the bar goes to the model's search on an io thread, and the results
 * are laid out as tiles on the main thread. Tile clicks either end the search and open the item
 * (normal mode) or toggle a single selection that enables the toolbar button (edit mode, entered
 * by long click). The shared state is isInEditMode, the selected tile, the current and stored
 * query, and a queue of presenters waiting for shortcut ids. start and end show and hide the
 * session; setFilesSearchListener should come before start so the network toast is reported.
 */
package com.norletor.homescreen.files.search;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.norletor.homescreen.R;
import com.norletor.homescreen.menu.ContextualToolbarSearchEditMode;
import com.norletor.homescreen.provider.database.Shortcut;
import com.norletor.homescreen.section.SectionLayoutView;
import com.norletor.homescreen.tile.TileClickCallback;
import com.norletor.homescreen.tile.TileContract;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TilePresenter;
import com.norletor.homescreen.tile.TileView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Main class for handling files library search
 */
public class FilesSearch {

    private static final String TAG = "FilesSearch";
    /**
     * Tiles per grid row in updateSearchResultView: index % MAX_ROW gives the column and index /
     * MAX_ROW the row.
     */
    private static final int MAX_ROW = 4;

    /**
     * Presenters that had a favorite or recents action while their shortcut id was 0.
     * assignShortcutId fills in the first match and removes it.
     */
    private List<TileContract.Presenter> mClickedTilePresenter = new ArrayList<>();
    private boolean isInEditMode = false;
    /**
     * The query in effect when a tile was last clicked. updateByStoredQuery and searchAfterBack
     * reuse it, and it lasts until it is cleaned or overwritten.
     */
    private String  storedSearchKeyword = "";
    /**
     * The latest non-empty query sent to the model; each tile click copies it into
     * storedSearchKeyword.
     */
    private String searchQuery = "";

    private OnFilesSearchListener mFilesSearchListener;
    private FileSearchBarView mSearchBarView;
    private SearchResultView mSearchResultView;
    private SearchViewCallback mSearchViewCallback;
    private ContextualToolbarSearchEditMode mSearchEditModeBar;
    /**
     * The last tile clicked in edit mode. isTileSelected says whether that tile is now marked, and
     * it toggles when the same tile is clicked again.
     */
    private TileView mSelectedView = null;
    private boolean isTileSelected = true;
    /**
     * Set by start to block long-click edit mode for one session; end resets it.
     */
    private boolean mDisableEditMode = false;
    /**
     * Holds the running search. The query listener clears it before each new search, so an older,
     * slower search cannot overwrite newer results.
     */
    private CompositeDisposable mSearchDisposable = new CompositeDisposable();
    private ISearchFileModel mFilesModel;
    private boolean mIsNetworkAvailable;
    private boolean mIsCloudFilesEnabled;
    /**
     * Cloud files are searched only when this flag, the feature flag and network availability are
     * all true.
     */
    private boolean mShouldShowCloudFiles = false;

    public interface OnFilesSearchListener {
        void onFilesSearchEnded();
        void onFolderClicked(String folderPath);
        void onFavoriteIconClicked(TileView tileView);
        void onShortcutAddedToRecents(TileView tileView);
        void onInactiveContentServicesTileClicked();
        void onInactiveUploadInProgressTileClicked();
        void onFileSearchResultUpdated();
        void showNeedInternetToast(boolean showToast);
    }

    public interface SearchViewCallback {
        void startSearchEditMode();

        void stopSearchEditMode();
    }

    public interface OnQueryTextWithDelayListener {
        void onQueryTextChange(String s);
    }

    public FilesSearch(FileSearchBarView searchBarView, SearchResultView searchResultView,
                       SearchViewCallback searchViewCallback,
                       ContextualToolbarSearchEditMode searchEditModeBar, ISearchFileModel files, boolean isNetworkAvailable, boolean isCloudFilesEnabled) {
        mSearchBarView = searchBarView;
        mSearchResultView = searchResultView;
        mSearchViewCallback = searchViewCallback;
        mSearchEditModeBar = searchEditModeBar;
        mFilesModel = files;
        mIsNetworkAvailable = isNetworkAvailable;
        mIsCloudFilesEnabled = isCloudFilesEnabled;

        // When the result view fires its callback, the selected tile is unmarked and edit mode is
        // left.
        mSearchResultView.setSearchResultViewCallback(() -> {
            if (mSelectedView != null && mSelectedView.getPresenter() != null) {
                mSelectedView.getPresenter().setIsSelected(false);
            }
         handleExitFromEditMode();
        });
        init();
    }

    /**
     * Does nothing outside edit mode. Otherwise it notifies the callback, then returns every
     * current tile to NORMAL and unselected.
     */
    public void handleExitFromEditMode() {
        if (isInEditMode) {
            mSearchViewCallback.stopSearchEditMode();
            List<TileView> tiles = mSearchResultView.getTiles();
            for (TileView tileView : tiles) {
                TileContract.Presenter presenter = tileView.getPresenter();
                if (presenter != null) {
                    presenter.setMode(TilePresenter.TileMode.NORMAL);
                    presenter.setIsSelected(false);
                }
            }
            isInEditMode = false;
        }
    }

    /**
     * The stored flag feeds later displayCloudFiles calls, but results already shown are not
     * reloaded. The toast is toggled only while results are visible.
     */
    public void onNetworkConnectivityChanged(boolean isConnected) {
        mIsNetworkAvailable = isConnected;
        if (mSearchResultView.getVisibility() == View.VISIBLE && mFilesSearchListener != null) {
            // Show/hide the need internet toast
            mFilesSearchListener.showNeedInternetToast(!mIsNetworkAvailable);
        }
    }

    public void setShouldShowCloudFiles(boolean shouldShowCloudFiles) {
        mShouldShowCloudFiles = shouldShowCloudFiles;
    }

    private boolean displayCloudFiles() {
        return mIsCloudFilesEnabled && mIsNetworkAvailable && mShouldShowCloudFiles;
    }

    public boolean isInEditMode() {
        return isInEditMode;
    }

    /**
     * Navigation bar item is clicked.
     *
     * @return True if the navigation bar item click was handled.
     */
    public boolean navigationBarItemClicked() {
        if (isInEditMode) {
            handleExitFromEditMode();
            return true;
        }
        return false;
    }

    private void init() {
        // The result view's layout params must be MarginLayoutParams, or the cast throws.
        int searchResultWidth = (int) mSearchResultView.getContext().getResources().getDimension(R.dimen.file_search_result_view_expanded_width);
        ViewGroup.MarginLayoutParams params
                = (ViewGroup.MarginLayoutParams) mSearchResultView.getLayoutParams();
        params.width = searchResultWidth;
        mSearchResultView.setLayoutParams(params);
        mSearchResultView.scrollToStart();

        mSearchBarView.setOnQueryTextDelayListener(searchText -> {
            // Cancels any search still running, including one started by searchAfterBack.
            mSearchDisposable.clear();
            if ((searchText != null) && (!searchText.isEmpty())) {
                // The model runs on an io thread, and results are applied on the main thread,
                // where views may be touched. Errors are only logged, and the current tiles stay.
                mSearchDisposable.add(
                        mFilesModel.search(searchText, displayCloudFiles())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        list -> {
                                            updateSearchResultView(list);
                                        },
                                        e -> Log.e(TAG, "Search error" + e.toString())));
                // These lines run right after subscribing, before results arrive, so
                // onFileSearchResultUpdated marks a new query, not finished results.
                searchQuery = searchText;
                if (mFilesSearchListener != null) {
                    mFilesSearchListener.onFileSearchResultUpdated();
                }
            } else {
                // Null or empty text empties the grid, shows a count of 0 and disables the toolbar
                // button.
                mSearchEditModeBar.enableButton(false);
                mSearchResultView.setResultTitle(0);
                mSearchResultView.removeAllTiles();
            }
        });

        mSearchResultView.setTileClickCallback(
                new TileClickCallback() {
                    @Override
                    public void onTileClicked(TileView tileView) {
                        TileContract.Presenter presenter = tileView.getPresenter();

                        TilePresenter.TileMode mode = presenter.getMode();

                        if (mFilesSearchListener != null) {
                            // The content-services state is checked only when a listener is set.
                            // DISABLED and UPLOAD_IN_PROGRESS report and return, leaving
                            // storedSearchKeyword unchanged; any other state continues.
                            switch (presenter.getContentServicesState()) {
                                case DISABLED:
                                    mFilesSearchListener.onInactiveContentServicesTileClicked();
                                    return;
                                case UPLOAD_IN_PROGRESS:
                                    mFilesSearchListener.onInactiveUploadInProgressTileClicked();
                                    return;
                            }
                        }

                        // In NORMAL mode the search ends before the tile opens. Folders go to
                        // onFolderClicked with their content URI, and other types go to the
                        // default TileClickCallback handling.
                        if (mode == TilePresenter.TileMode.NORMAL) {
                            if (mFilesSearchListener != null) {
                                mFilesSearchListener.onFilesSearchEnded();
                            }
                            TileModel.TileType tileType = presenter.getTileType();
                            if (tileType == TileModel.TileType.FOLDER) {
                                String contetUri = presenter.getContentUri();
                                if (mFilesSearchListener != null) {
                                    mFilesSearchListener.onFolderClicked(contetUri);
                                }
                            } else {
                                super.onTileClicked(tileView);
                            }
                        } else {
                            // Example: with nothing selected, a first click on A keeps
                            // isTileSelected true and marks A. A second click on A flips it to
                            // false and unmarks A. A click on B then sets it to true and marks B.
                            if (mSelectedView != null && mSelectedView.getPresenter() != null) {
                                mSelectedView.getPresenter().setIsSelected(false);
                                if (mSelectedView.equals(tileView)) {
                                    isTileSelected = !isTileSelected;
                                } else {
                                    isTileSelected = true;
                                }
                            }
                            presenter.setIsSelected(isTileSelected);
                            mSelectedView = tileView;

                            String contentUri = presenter.getPath();
                            boolean disableActionBar = contentUri.startsWith("content://vnd.smart.notebookplayer.cs");

                            // The button is enabled only when a tile is selected and its path
                            // lacks the prefix tested above.
                            mSearchEditModeBar.enableButton(!isTileSelected ? false : !disableActionBar);
                        }
                        // Reached on every click that is not cut short by the content-services
                        // check.
                        storedSearchKeyword = searchQuery;
                    }

                    @Override
                    public void onFavoriteIconClicked(TileView tileView) {
                        super.onFavoriteIconClicked(tileView);
                        final TileContract.Presenter presenter = tileView.getPresenter();
                        // A shortcut id of 0 is treated as unassigned, so the presenter is queued
                        // until assignShortcutId receives its shortcut.
                        if (presenter.getShortcutId() == 0) {
                            mClickedTilePresenter.add(presenter);
                        }
                        if (mFilesSearchListener != null) {
                            mFilesSearchListener.onFavoriteIconClicked(tileView);
                        }
                    }

                    @Override
                    public void onShortcutAddedToRecents(TileView tileView) {
                        super.onShortcutAddedToRecents(tileView);
                        final TileContract.Presenter presenter = tileView.getPresenter();
                        // Queued the same way as for favorites.
                        if (presenter.getShortcutId() == 0) {
                            mClickedTilePresenter.add(presenter);
                        }
                        if (mFilesSearchListener != null) {
                            mFilesSearchListener.onShortcutAddedToRecents(tileView);
                        }
                    }

                    @Override
                    public void onTileLongClicked(TileView v) {

                        // Long clicks are ignored when start was given disableEditMode.
                        if (mDisableEditMode)
                            return;

                        // Only the tiles shown now switch to EDIT; tiles built later take EDIT
                        // from isInEditMode in updateSearchResultView.
                        List<TileView> tiles = mSearchResultView.getTiles();
                        for (TileView tileView : tiles) {
                            TileContract.Presenter presenter = tileView.getPresenter();
                            if (presenter != null) {
                                presenter.setMode(TilePresenter.TileMode.EDIT);
                            }
                        }
                        isInEditMode = true;

                        mSearchViewCallback.startSearchEditMode();
                    }
                });
    }

    /**
     * Puts the stored keyword into the bar. The bar's watcher schedules a search from this only if
     * the text field has focus.
     */
    public void updateByStoredQuery() {
        if (!storedSearchKeyword.isEmpty()) {
            mSearchBarView.setSearchQuery(storedSearchKeyword);
        }
    }

    public void setFilesSearchListener(OnFilesSearchListener listener) {
        mFilesSearchListener = listener;
    }

    /**
     * disableEditMode lasts until end. The result count shows 0 until the first results arrive.
     */
    public void start(boolean disableEditMode) {
        mDisableEditMode = disableEditMode;
        mSearchBarView.setVisibility(View.VISIBLE);
        mSearchBarView.setFocus();

        mSearchResultView.setVisibility(View.VISIBLE);
        mSearchResultView.setResultTitle(0);

        // show the need internnet toast if needed
        if (mFilesSearchListener != null) {
            mFilesSearchListener.showNeedInternetToast(!mIsNetworkAvailable);
        }
    }

    /**
     * Clearing the query with submit false submits nothing. Still, the bar's watcher sees empty
     * text, so 750 ms later the query listener clears the tiles. The stored keyword and selected
     * tile are kept.
     */
    public void end() {

        // hide the toast if its visible
        if (mFilesSearchListener != null) {
            mFilesSearchListener.showNeedInternetToast(false);
        }

        mSearchBarView.setVisibility(View.GONE);
        mSearchResultView.setVisibility(View.GONE);

        mSearchBarView.clearFocus();
        mSearchBarView.setQuery("", false);
        mDisableEditMode = false;
    }

    /**
     * Rebuilds the grid from scratch and disables the toolbar button, since nothing in the new set
     * is selected.
     */
    private void updateSearchResultView(List<TileModel> list) {
        int listSize = list.size();
        mSearchResultView.setResultTitle(listSize);
        mSearchResultView.removeAllTiles();
        mSearchEditModeBar.enableButton(false);
        if (listSize == 0) {
            // Empty results also drop the selected tile reference.
            mSelectedView = null;
            return;
        }
        int index = 0;
        for (TileModel tileModel : list) {
            // Null entries are skipped without using a grid slot, so the next tile takes that
            // position.
            if (tileModel == null) continue;
            tileModel.setCanEditLabel(false);
            TileModel.TileType tileType = tileModel.getTileType();
            TileView tileView = mSearchResultView.createTileView();
            TilePresenter.TileMode mode =
                    isInEditMode ? TilePresenter.TileMode.EDIT : TilePresenter.TileMode.NORMAL;
            tileView.setPresenter(new TilePresenter(tileModel, tileView, mode));
            tileView.setTileSize(SectionLayoutView.SectionViewType.LARGE);
            if (tileType == TileModel.TileType.FOLDER || tileType == TileModel.TileType.SHORTCUT) {
                tileView.applyFilterInputs();
            }
            // Example: the seventh tile, index 6, lands at column 2, row 1.
            int column = index % MAX_ROW;
            int row = index / MAX_ROW;
            mSearchResultView.addTile(tileView, column, row, false);
            index++;
        }
    }

    /**
     * Assigns the shortcut id to the clicked search result tile whose uri matches the shortcut uri.
     */
    public void assignShortcutId(Shortcut shortcut) {

        String uri = shortcut.uri;
        boolean found = false;
        int size = mClickedTilePresenter.size();
        int index = 0;
        TileContract.Presenter presenter = null;

        // A linear scan that stops at the first match. Folders compare the shortcut URI with their
        // path, and other types compare it with their content URI.
        while (index < size && !found) {
            presenter = mClickedTilePresenter.get(index++);
            if (presenter.getTileType() == TileModel.TileType.FOLDER) {
                found = uri.contentEquals(presenter.getPath());
            } else {
                found = uri.contentEquals(presenter.getContentUri());
            }
        }

        // Only the matched presenter gets the id and leaves the queue; with no match the queue is
        // unchanged.
        if (found) {
            presenter.setShortcutId(shortcut.id);
            mClickedTilePresenter.remove(presenter);
        }
    }

    public void searchAfterBack() {
        if (!storedSearchKeyword.isEmpty()) {
            // Re-runs the stored keyword with the current cloud setting. The search joins
            // mSearchDisposable, so a newly typed query cancels it if it is still running. Nothing
            // happens when the keyword is empty.
            mSearchDisposable.add(
                mFilesModel.search(storedSearchKeyword, displayCloudFiles())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        list -> {
                            updateSearchResultView(list);
                        },
                        e -> Log.e(TAG, "Error search: " + e.toString())));
        }
    }

    public String getStoredSearchKeyword() {
        return storedSearchKeyword;
    }

    public void cleanStoredSearchKeyword() {
        storedSearchKeyword = "";
    }

    public void setStoredSearchKeyword(String storedSearchKeyword) {
        this.storedSearchKeyword = storedSearchKeyword;
    }

    /**
     * Null when no tile has been clicked in edit mode or its presenter is gone.
     */
    public TileModel getSelectedTileModel() {
        if ((mSelectedView != null) && (mSelectedView.getPresenter() != null)) {
            return mSelectedView.getPresenter().getTileModel();
        }
        return null;
    }

    /**
     * Drops both callbacks so this object no longer reaches them.
     */
    public void cleanup() {
        mSearchViewCallback = null;
        mFilesSearchListener = null;
    }
}
