/*
 * Lays out file tiles and acts as the presenter for a files section group, managing tile mode
 * (normal or edit), selection, label editing and drag and drop onto folders, and reporting each
 * change through FilesSectionGroupPresenterCallback. Selection lives in mSelectionList, whose
 * meaning flips with mIsAllSelected: it holds the picked tiles normally and the excluded tiles in
 * all-selected mode. Tile views get a drag listener in initTile; its events go through
 * onTileDnDEvent, which sets the drag state, re-styles tiles and tells the callback. A forced
 * new-folder label edit is only requested by forceEditingNewFolderLabel and is carried out in
 * onPostLayout, once tile views exist.
 */
package com.norletor.homescreen.files;

import android.text.TextUtils;
import android.view.View;

import com.norletor.homescreen.MixPanelUtil;
import com.norletor.homescreen.R;
import com.norletor.homescreen.addingapps.Holder;
import com.norletor.homescreen.files.tips.TipsView;
import com.norletor.homescreen.files.tips.TipsViewManager;
import com.norletor.homescreen.recycler.LocationRecord;
import com.norletor.homescreen.recycler.TileLayoutManager;
import com.norletor.homescreen.recycler.TilesSection;
import com.norletor.homescreen.recycler.TitleView;
import com.norletor.homescreen.recycler.UnderlineView;
import com.norletor.homescreen.section.SectionGroupLayoutContract;
import com.norletor.homescreen.tile.TileContract;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TileModelHelper;
import com.norletor.homescreen.tile.TilePresenter;
import com.norletor.homescreen.tile.TileView;
import com.norletor.homescreen.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Extends the tile layout manager, so the tile views it adjusts are only its current children, and
 * tiles bound later get their state through initTile and isTileSelected.
 */
public class FilesSectionGroupLayoutPresenter extends TileLayoutManager implements SectionGroupLayoutContract.Presenter {
    /**
     * May be null; every callback use checks it first, so events without a listener just update
     * local state.
     */
    private FilesSectionGroupPresenterCallback mCallback;
    private final FilesModel mFilesModel;
    /**
     * Current group-wide tile mode; setTileMode only acts when the requested mode differs from
     * this one.
     */
    private TilePresenter.TileMode mEditMode = TilePresenter.TileMode.NORMAL;
    /**
     * True from the moment forceEdit starts editing the first tile's label until that edit ends in
     * setTilesEditing or stopEditingLabel, which then ask the callback to refresh and re-sort.
     */
    private boolean mForceEditingNewFolderLabel = false;
    /**
     * Set when label editing starts without a forced new-folder edit, and cleared again by
     * startEditMode.
     */
    private boolean mWasExistingLabelEditedInEditMode = false;


    /**
     * True between the start of a drag and a drop; while set, each newly bound tile gets drag-mode
     * styling in initTile.
     */
    private boolean mIsInDragMode = false;
    private boolean mDisableEditMode = false;
    /**
     * When true, mSelectionList lists the tiles left out of an otherwise complete selection
     * instead of the tiles picked.
     */
    private boolean mIsAllSelected = false;
    /**
     * Pending request for a forced label edit, cleared by forceEdit once a tile view exists to
     * edit.
     */
    private boolean mForceEdit = false;
    /**
     * When false, initTile turns off the drag gesture on every tile view, empty or not.
     */
    private boolean mAllowDrag = true;


    /**
     * Listener for drag, move, selection and label-editing changes; it is only called while set
     * through setFilesSectionGroupPresenterCallback.
     */
    interface FilesSectionGroupPresenterCallback {
        void onDnDChanged(boolean isInDragMode);

        /**
         * Gets the resolved edit selection and the target folder's path, which is null when the
         * drop tile id matches no model.
         */
        void onTilesMovedFolder(Set<TileModel> selectedList, String path);
        void onTileSelectionChanged(int categorySize, int selectedListSize);

        void onEditingLabel(boolean isEditing);

        /**
         * Called once a forced new-folder label edit ends, after mForceEditingNewFolderLabel is
         * reset.
         */
        void onRefreshFilesForSortingNewFolder();

        /**
         * Gets the dragged tile's parent directory, cut after the last '/' with the slash kept.
         */
        void onDraggedTilePath(String tilePath);

        void onSelectionChanged(Set<String> selectedFileNames);
    }


    /**
     * The files model is only read for its base working directory in getRootPath.
     */
    FilesSectionGroupLayoutPresenter(FilesModel filesModel, TipsViewManager tipsViewManager) {
        super(tipsViewManager);
        mFilesModel = filesModel;
    }

    @Override
    public TilePresenter.TileMode getTileMode() {
        return mEditMode;
    }

    /**
     * Any real change of mode throws the whole selection away, so a selection never carries over
     * between normal and edit mode.
     */
    private void setTileMode(TilePresenter.TileMode tileMode) {
        if (mEditMode != tileMode) {
            mSelectionList.clear();
            mSelectedViews.clear();
            mIsAllSelected = false;
            mEditMode = tileMode;
            // Reports the now empty selection through the observer.
            mSelectionObserver.notifyChanges(new HashSet<>(mSelectionList));
            // Only laid-out children are reset here; tile views bound later are styled by the base
            // layout logic.
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if ((view instanceof TileView)) {
                    TileContract.Presenter presenter = ((TileView) view).getPresenter();
                    presenter.setIsSelected(false);
                    presenter.setMode(tileMode);
                } else if ((view instanceof UnderlineView) || (view instanceof TitleView)) {
                    FileUtils.setViewStyleByMode(view, tileMode);
                }
            }
        }
    }

    /**
     * Setting a null callback also disposes the selection observer's pending changes.
     */
    void setFilesSectionGroupPresenterCallback(FilesSectionGroupPresenterCallback callback) {
        mCallback = callback;
        if (callback == null) {
            mSelectionObserver.disposeChanges();
        }
    }

    /**
     * Models that are selected or, in all-selected mode, excluded; addModelToTileSelectionList
     * keeps each model in it only once.
     */
    private final List<TileModel> mSelectionList = new ArrayList<>();
    /**
     * Selected tile views keyed by adapter position, so a later view at the same position replaces
     * the earlier entry.
     */
    private final Map<Integer, TileView> mSelectedViews = new HashMap<>();

    /**
     * Forwards selection changes to whichever callback is set at delivery time, read once into a
     * local so a concurrent reset to null cannot slip in between the check and the call.
     */
    private final ChangeSelectionObserver mSelectionObserver = new ChangeSelectionObserver(filenames -> {
        final FilesSectionGroupPresenterCallback callback = mCallback;
        if (callback != null) {
            callback.onSelectionChanged(filenames);
        }
    });

    /**
     * Returns a copy, so callers cannot change the selection through it.
     */
    private Set<TileModel> getSelectionList() {
        return new HashSet<>(mSelectionList);
    }

    private boolean isAllSelectedMode() {
        return mIsAllSelected;
    }

    /**
     * Changes only the flag; mSelectionList is not cleared, so its contents are read with the new
     * meaning from then on.
     */
    void setIsAllSelectedMode(boolean allSelectedMode) {
        mIsAllSelected = allSelectedMode;
    }

    /**
     * Returns the live list, so changes made by the caller alter this presenter's selection
     * directly.
     */
    List<TileModel> getModifySelectionList() {
        return mSelectionList;
    }

    /**
     * Turns the list into the tiles that are actually selected; for example, 10 models in
     * all-selected mode with 2 excluded give the other 8.
     */
    @Override
    public Set<TileModel> getEditSelectionList() {
        if (isAllSelectedMode()) {
            final List<TileModel> allTileModels = getTileAdapter().getAllTileModels();
            final Set<TileModel> selected = new HashSet<>(allTileModels);
            selected.removeAll(getSelectionList());
            return selected;
        }

        return getSelectionList();
    }

    /**
     * Returns a new list of the recorded views in map order, not in on-screen order.
     */
    public List<TileView> getSelectedViews() {
        return new ArrayList<>(mSelectedViews.values());
    }

    /**
     * Keys by the view's current adapter position, so a view must still be attached for its
     * position to mean anything.
     */
    private void changeSelectedViews(TileView view, boolean addView) {
        final int position = getPosition(view);
        if (addView) {
            mSelectedViews.put(position, view);
        } else {
            mSelectedViews.remove(position);
        }
    }

    /**
     * Toggles one tile and records the change in whichever sense mSelectionList currently has.
     */
    public void setTilesChecked(TileView tileView) {
        final TileContract.Presenter presenter = tileView.getPresenter();

        presenter.setIsSelected(!presenter.isSelected());
        // The list holds a tile when its selected state differs from the group default: in
        // all-selected mode an unchecked tile gives true != false, so it is added as an exclusion.
        boolean isFileChecked = isAllSelectedMode() != presenter.isSelected();
        if (isFileChecked) {
            addModelToTileSelectionList(presenter.getTileModel());
        } else {
            removefromSelectedList(presenter.getTileModel().getTileId());
        }
        // The observer gets a copy of the raw list, exclusions included when in all-selected mode.
        mSelectionObserver.notifyChanges(new HashSet<>(mSelectionList));

        // The view map follows the tile's visible state, not the list's meaning.
        changeSelectedViews(tileView, presenter.isSelected());
        notifyTileSelectionChanged();
    }

    /**
     * Counts selected tiles whose content URI carries the content-service prefix, after resolving
     * all-selected mode.
     */
    int getCountOfSelectedRemoteFiles() {
        return filterRemoteFiles(getAllSelectedFiles()).size();
    }

    /**
     * Builds the same resolved set as getEditSelectionList, as a mutable HashSet.
     */
    private HashSet<TileModel> getAllSelectedFiles() {
        final HashSet<TileModel> all = new HashSet<>();

        if (isAllSelectedMode()) {
            //add all except a deselected
            final List<TileModel> allTileModels = getTileAdapter().getAllTileModels();
            all.addAll(allTileModels);
            all.removeAll(mSelectionList);
        } else {
            //add as selected only
            all.addAll(mSelectionList);
        }

        return all;
    }

    /**
     * Counts by subtraction in all-selected mode, so no set is built.
     */
    int getCountOfSelectedFiles() {
        if (isAllSelectedMode()) {
            final List<TileModel> allTileModels = getTileAdapter().getAllTileModels();
            final int allSize = allTileModels.size();
            // For example, 12 models with 3 exclusions give 9.
            final int sizeOfSelected = allSize - mSelectionList.size();
            return sizeOfSelected;
        }
        return mSelectionList.size();
    }

    /**
     * Removes the first model with that tile id.
     */
    private void removefromSelectedList(long selectedItemTileId) {
        for (TileModel tile : mSelectionList) {
            if (tile.getTileId() == selectedItemTileId) {
                mSelectionList.remove(tile);
                // Stopping right after the removal keeps the for-each loop from going on over the
                // changed list.
                break;
            }
        }
    }

    /**
     * Empty placeholder tiles can never show as selected, even in all-selected mode.
     */
    @Override
    protected boolean isTileSelected(TileModel tileModel) {
        if (tileModel.getTileType() == TileModel.TileType.EMPTY) {
            return false;
        }
        boolean isOnSelectedList = false;
        for (TileModel tile : mSelectionList) {
            if (tile.getTileId() == tileModel.getTileId()) {
                isOnSelectedList = true;
                break;
            }
        }
        // Same rule as in setTilesChecked: with all selected, a listed tile is an exclusion, so it
        // reads as not selected.
        return isAllSelectedMode() != isOnSelectedList;
    }

    /**
     * Reports the total tile count and the resolved selected count; nothing is sent without a
     * callback.
     */
    private void notifyTileSelectionChanged() {
        if (mCallback != null) {
            final int categorySize = getTileAdapter().getTotalTilesCount();
            // For example, 20 tiles in all-selected mode with 5 exclusions report 15 selected.
            int selectionListSize = isAllSelectedMode()
                    ? categorySize - mSelectionList.size()
                    : mSelectionList.size();

            mCallback.onTileSelectionChanged(categorySize, selectionListSize);
        }
    }

    /**
     * Passes the ids to the adapter; selection state is left untouched here.
     */
    void removeDeletingTiles(final List<Long> deletingTileIds) {
        getTileAdapter().removeDeletingTiles(deletingTileIds);
    }

    /**
     * Clearing the list makes the flag the whole answer: true selects everything, false deselects
     * everything.
     */
    void selectAllTiles(final boolean isSelected) {
        mIsAllSelected = isSelected;
        mSelectionList.clear();
        mSelectedViews.clear();
        doForEachTile(tileView -> {
            final TileContract.Presenter presenter = tileView.getPresenter();
            // Empty placeholder tiles are neither marked nor recorded as selected views.
            if (!presenter.isEmpty()) {
                presenter.setIsSelected(isSelected);
                changeSelectedViews(tileView, isSelected);
            }
            return true;//continue iteration
        });
        // Reports the selected folder models from the recorded views to the observer, then the
        // counts to the callback.
        notifyAdapter();
        notifyTileSelectionChanged();
    }

    /**
     * a cs prefix means a content service
     */
    void forceEditRemoteTileLabelByCsId(final String csId) {
        // Starts a label edit on the first tile view whose content URI ends with csId, and stops
        // there; tiles without a presenter or URI are skipped.
        doForEachTile(tileView -> {
            final TileContract.Presenter presenter = tileView.getPresenter();
            if (presenter == null) {
                return true; //continue iteration
            }
            final String contentUri = presenter.getContentUri();
            if (contentUri == null) {
                return true;
            }
            // Matches by suffix, so the content URI only has to end with the id.
            if (contentUri.endsWith(csId)) {
                tileView.forceEditingLabel();
                return false; //stop iteration
            }
            return true;
        });
    }





    /**
     * Switches all tiles between label-editing styling and edit styling; tileDescendantIndex picks
     * the section that stays undimmed.
     */
    void setTilesEditing(final boolean isEditing, int tileDescendantIndex) {
        if (isEditing) {
            // A label edit that starts while no forced new-folder edit is running counts as
            // editing an existing label.
            mWasExistingLabelEditedInEditMode = !mForceEditingNewFolderLabel;
            // Dims titles and underlines of every other section; nothing here undims them again,
            // that is left to unDimSectionTitles.
            dimSectionTitles(getTileAdapter().getViewSectionId(tileDescendantIndex));
        }
        doForEachTile(tileView -> {
            final TilePresenter presenter = (TilePresenter) tileView.getPresenter();
            // While editing, only the tile whose label is being edited stays active and the rest
            // become EDIT_INACTIVE.
            if (isEditing) {
                if (presenter.isEditingLabel()) {
                    presenter.setMode(TilePresenter.TileMode.EDIT);
                } else {
                    presenter.setMode(TilePresenter.TileMode.EDIT_INACTIVE);
                }
            } else {
                // In normal mode the tiles keep whatever mode they have when editing ends.
                if (mEditMode != TilePresenter.TileMode.NORMAL) {
                    presenter.setMode(TilePresenter.TileMode.EDIT);
                }
            }
            return true;//continue iteration
        });

        final FilesSectionGroupPresenterCallback callback = mCallback;
        if (callback != null) {
            callback.onEditingLabel(isEditing);

            // Only the end of a forced new-folder edit asks for a refresh, so the new folder can
            // be sorted into place once it has its name.
            if (!isEditing && mForceEditingNewFolderLabel) {
                mForceEditingNewFolderLabel = false;
                callback.onRefreshFilesForSortingNewFolder();
            }
        }
    }

    /**
     * Leaves normal mode with no selection, no pending forced edit and no drag state.
     */
    void startNormalMode() {
        setTileMode(TilePresenter.TileMode.NORMAL);
        mForceEdit = false;
        mIsInDragMode = false;
    }

    /**
     * Resets the existing-label flag first, so it only covers edits made during this edit session.
     */
    void startEditMode() {
        mWasExistingLabelEditedInEditMode = false;
        setTileMode(TilePresenter.TileMode.EDIT);
        mForceEdit = false;
        mIsInDragMode = false;
    }

    /**
     * Ends label editing on every laid-out tile and returns whether any tile was editing; the
     * callback is only told when one was.
     */
    boolean stopEditingLabel() {
        boolean wasEditing = false;

        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (!(childView instanceof TileView)) {
                continue;
            }

            final TileContract.Presenter presenter = ((TileView) childView).getPresenter();
            if (presenter.isEditingLabel()) {
                presenter.stopEditingLabel();
                wasEditing = true;
            }

            // Re-applies edit styling to all tiles whenever we are not in normal mode.
            setTileModeForEditing();
        }

        final FilesSectionGroupPresenterCallback callback = mCallback;
        // A forced new-folder edit ends here the same way as in setTilesEditing, clearing the flag
        // before asking for a refresh.
        if (callback != null && wasEditing) {
            callback.onEditingLabel(false);
            if (mForceEditingNewFolderLabel) {
                mForceEditingNewFolderLabel = false;
                callback.onRefreshFilesForSortingNewFolder();
            }
        }

        return wasEditing;
    }

    private void setTileModeForEditing() {
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof TileView) {
                final TilePresenter tilePresenter = (TilePresenter) ((TileView) childView).getPresenter();
                if (getTileMode() != TilePresenter.TileMode.NORMAL) {
                    tilePresenter.setMode(TilePresenter.TileMode.EDIT);
                }
            }
        }
    }

    /**
     * Only EDIT mode counts; any other mode returns false.
     */
    boolean isEditMode() {
        return mEditMode == TilePresenter.TileMode.EDIT;
    }

    /**
     * Returns the first child that is a tile view, skipping titles and underlines, or null when
     * none is laid out.
     */
    private TileView getFirstTileView() {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof TileView) {
                return (TileView) childAt;
            }
        }
        return null;
    }

    @Override
    protected void onPostLayout() {
        // The forced label edit runs after layout, because the first tile view only exists once
        // children are laid out. It runs once: forceEdit resets mForceEdit, and
        // mForceEditingNewFolderLabel stops the layouts in between from forcing it again.
        if (mForceEdit && !mForceEditingNewFolderLabel) {
            forceEdit();
        }
        setTestId();
    }

    /**
     * Runs after every layout, so the first-tile id moves to whichever tile view is first among
     * the children at that time.
     */
    private void setTestId() {
        boolean isFirst = true;
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof TileView) {
                if (isFirst) {
                    childAt.setId(R.id.first_tile_id);
                    isFirst = false;
                } else {
                    childAt.setId(R.id.other_tile_id);
                }
            }
        }
    }

    /**
     * With no tile view yet, returns without clearing mForceEdit, so the next layout tries again.
     */
    private void forceEdit() {
        final TileView tileView = getFirstTileView();
        // Leaves both flags unchanged.
        if (tileView == null) {
            return;
        }

        TilePresenter presenter = (TilePresenter) tileView.getPresenter();
        presenter.forceEditingLabel();
        mForceEditingNewFolderLabel = true;
        mForceEdit = false;
    }

    /**
     * Only records the request; the edit itself happens in onPostLayout.
     */
    void forceEditingNewFolderLabel() {
        mForceEdit = true;
    }

    /**
     * Reads the working directory from the files model each time it is called.
     */
    String getRootPath() {
        return mFilesModel.getBaseWorkingDir();
    }

    boolean isForceEditingNewFolderLabel() {
        return mForceEditingNewFolderLabel;
    }

    boolean wasExistingLabelEditedInEditMode() {
        return mWasExistingLabelEditedInEditMode;
    }

    int getTotalTileCount() {
        return getTileAdapter().getTotalTilesCount();
    }

    void setAllowDrag(boolean allowDrag) {
        this.mAllowDrag = allowDrag;
    }

    /**
     * Wires the drag listener, sets whether dragging is allowed, and applies drag styling when the
     * tile is bound during a drag.
     */
    @Override
    protected void initTile(TileView tv) {
        tv.setOnDragDropListener(new TileView.OnDragDropListener() {
            @Override
            public void onDragStarted(long dragColumnId, long dropSectionId, long dragTileId) {
                // Clearing this lets a later drop of the tile onto itself run once as a plain
                // drop.
                mDraggedTileShown = false;
                // Ends any label edit before the drag, and marks the dragged tile selected if it
                // is in EDIT mode.
                stopEditingLabel();
                selectClickedTile(dragTileId);
                onTileDnDEvent(TilePresenter.TileMoveEvent.DRAGGED, dragTileId, -1);
            }

            @Override
            public void onDragging(boolean inDrag, long dragColumnId, long dragTileId, long dropColumnId, long dropTileId) {
                TilePresenter.TileMoveEvent tileMoveEvent = null;
                if (inDrag) {
                    tileMoveEvent = TilePresenter.TileMoveEvent.DRAG_IN;
                } else {
                    tileMoveEvent = TilePresenter.TileMoveEvent.DRAG_OUT;
                }
                onTileDnDEvent(tileMoveEvent, dragTileId, dropTileId);
            }

            @Override
            public void onDropCompleted(long dragColumnId, long dropSectionId, long dragTileId, long dropColumnId, long dropTileId) {
                // A drop of the tile onto itself is processed only while mDraggedTileShown is
                // false; the flag set below skips any later self-drops until the next drag starts.
                if (dragTileId != dropTileId || (!mDraggedTileShown)) {
                    TilePresenter.TileMoveEvent event = updateShuffledTile(dragTileId, dropTileId);
                    onTileDnDEvent(event, dragTileId, dropTileId);

                    if (TilePresenter.TileMoveEvent.DROPPED_ON_FOLDER == event){
                        MixPanelUtil.sendDroppingItem(getViewContext());
                    }
                }
                // Set after the event above, so the first self-drop is still handled.
                if (dragTileId == dropTileId) {
                    mDraggedTileShown = true;
                }
                // After every drop, every tile's label can be edited again.
                doForEachTile(tileView -> {
                    final TileContract.Presenter presenter = tileView.getPresenter();
                    presenter.enableLabelEditing();
                    return true;
                });
            }

        });
        // Drag is only possible when allowed and the tile is not an empty placeholder.
        if(mAllowDrag) {
            if (tv.getPresenter().getTileModel().getTileType() == TileModel.TileType.EMPTY) {
                tv.enableDragGesture(false);
            } else {
                tv.enableDragGesture(true);
            }
        } else {
            tv.enableDragGesture(false);
        }
        // Passes false so a tile bound mid-drag is inactive unless it is an unselected folder,
        // which stays a drop target.
        if (mIsInDragMode) {
            setTileModeDragNdrop(getEditSelectionList(), tv, false);
        }
    }

    /**
     * Toggles the vertical indicator on the first tile with this id, and only when it is a folder
     * that is not part of the edit selection.
     */
    private void updateVerticalIndicatorOnDragging(boolean isNeedToShowVerticalBar, long tileId) {
        final boolean isTileInSelectedList = isTileInSelectedList(tileId);
        doForEachTile(tileView -> {
            TilePresenter presenter = (TilePresenter) tileView.getPresenter();
            if (presenter != null) {
                if (presenter.getTileId() == tileId) {
                    // A folder inside the selection never shows the indicator, matching
                    // updateShuffledTile, which does not treat it as a drop target.
                    if (presenter.getTileType() == TileModel.TileType.FOLDER && !isTileInSelectedList) {
                        presenter.showVerticalIndicator(isNeedToShowVerticalBar);
                    }
                    // Stops at the first id match, whether or not its indicator changed.
                    return false;//exit from iteration
                }
            }
            return true;//continue iteration
        });
    }

    /**
     * Checks against the resolved selection, so all-selected mode is taken into account.
     */
    private boolean isTileInSelectedList(long tileId) {
        for (TileModel model : getEditSelectionList()) {
            if (model.getTileId() == tileId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets to an empty normal selection and reports it.
     */
    private void clearSelection() {
        mIsAllSelected = false;
        mSelectionList.clear();
        mSelectedViews.clear();
        mSelectionObserver.notifyChanges(new HashSet<>(mSelectionList));
    }

    /**
     * Despite its name, this only sends the folder models among the recorded selected views to the
     * selection observer.
     */
    private void notifyAdapter() {
        Set<TileModel> updatedTiles = new HashSet<>();
        for (Map.Entry<Integer, TileView> stringTileViewEntry : mSelectedViews.entrySet()) {
            final TileView view = stringTileViewEntry.getValue();
            if (view == null) {
                continue;
            }
            final TileContract.Presenter presenter = view.getPresenter();
            if (presenter == null) {
                continue;
            }
            // Only folder tiles are reported; selected files are left out.
            if (presenter.getTileType() == TileModel.TileType.FOLDER) {
                updatedTiles.add(presenter.getTileModel());
            }
        }
        mSelectionObserver.notifyChanges(updatedTiles);
    }

    /**
     * Collects the laid-out views of the selected models, passes a model list to the adapter for
     * removal, detaches the collected views and clears the selection.
     */
    private void removeAllSelectedTiles() {
        List<TileModel> tiles = new ArrayList<>(getEditSelectionList());
        List<TileView> tileViews = new ArrayList<>();
        doForEachTile(tileView -> {
            if (tiles.size() == 0) {
                return false;
            }
            if (tiles.contains(tileView.getPresenter().getTileModel())) {
                tileViews.add(tileView);
                tiles.remove(tileView);
            }
            return true;
        });

        // The adapter change comes before removeView so the views are detached once the data no
        // longer lists them.
        getTileAdapter().removeTiles(tiles);

        for (TileView tileView : tileViews) {
            removeView(tileView);
        }

        clearSelection();
    }

    /**
     * For a drop on a folder the moved tiles leave this group first and the counts are reported;
     * either way the selection markers are re-applied and the tiles re-enabled.
     */
    void updateOnTileDropped(boolean isFolderTile) {
        if (isFolderTile) {
            removeAllSelectedTiles();
            notifyTileSelectionChanged();
        }
        applySelection();
        setNonFolderTilesEnabled(true);
    }

    /**
     * Hides every folder indicator and re-marks tiles that count as selected; it never unselects a
     * tile.
     */
    private void applySelection() {
        doForEachTile(tileView -> {
            final TilePresenter presenter = (TilePresenter) tileView.getPresenter();
            // Cleared on every tile, as a drop may leave an indicator showing on the last target.
            presenter.showVerticalIndicator(false);
            if (isTileSelected(presenter.getTileModel())) {
                presenter.setIsSelected(true);
            }
            return true;
        });
    }

    /**
     * Styles one tile for drag and drop: files and selected tiles become EDIT or EDIT_INACTIVE,
     * while unselected folders keep their mode as possible drop targets.
     */
    private void setTileModeDragNdrop(Set<TileModel> selectedTileList, TileView tileView, boolean isEnabled) {
        final TilePresenter tilePresenter = (TilePresenter) tileView.getPresenter();

        // For example, a selected folder is styled like a file, since it is being dragged and
        // cannot take the drop.
        if (tilePresenter.getTileModel().getTileType() != TileModel.TileType.FOLDER
                || selectedTileList.contains(tilePresenter.getTileModel())) {
            tilePresenter.setMode(isEnabled ? TilePresenter.TileMode.EDIT : TilePresenter.TileMode.EDIT_INACTIVE);
        }
    }

    /**
     * Resolves the selection once and applies it to all tiles, so each tile is checked against the
     * same set.
     */
    private void setNonFolderTilesEnabled(final boolean isEnabled) {
        final Set<TileModel> editSelectionList = getEditSelectionList();
        doForEachTile(tileView -> {
            setTileModeDragNdrop(editSelectionList, tileView, isEnabled);
            return true;
        });
    }

    /**
     * Despite their names, the two long parameters carry the dragged and target tile ids, as the
     * listener passes them.
     */
    private void onTileDnDEvent(TilePresenter.TileMoveEvent tileMoveEvent, long beforeViewIndex, long dropViewIndex) {
        // For a folder drop the moved tiles are only reported here; nothing is changed locally,
        // and without a callback the method returns after leaving drag mode.
        if (tileMoveEvent == TilePresenter.TileMoveEvent.DROPPED_ON_FOLDER) {
            mIsInDragMode = false;
            if (mCallback == null) {
                return;
            }
            TileModel tileModel = getTileAdapter().getTileModelFromId(dropViewIndex);
            // A target id with no model gives a null path to the callback.
            String path = tileModel != null ? tileModel.getPath() : null;
            mCallback.onDnDChanged(false);
            // Sends the resolved selection, which includes the dragged tile because
            // selectClickedTile added it at drag start.
            mCallback.onTilesMovedFolder(getEditSelectionList(), path);
        } else if (tileMoveEvent == TilePresenter.TileMoveEvent.DROPPED_ANYWHERE) {
            mIsInDragMode = false;
            updateOnTileDropped(false);
            if (mCallback != null) {
                mCallback.onDnDChanged(false);
            }
        } else if (tileMoveEvent == TilePresenter.TileMoveEvent.DRAGGED) {
            mIsInDragMode = true;

            setNonFolderTilesEnabled(false);
            if (mCallback != null) {
                TileModel tileModel = getTileAdapter().getTileModelFromId(beforeViewIndex);
                if (tileModel != null) {
                    String path = tileModel.getPath();
                    if (path != null) {
                        // For example, "/docs/a/report.pdf" gives "/docs/a/"; a path with no '/'
                        // gives an empty string, as lastIndexOf returns -1.
                        path = path.substring(0, path.lastIndexOf('/') + 1);
                        mCallback.onDraggedTilePath(path);
                    }
                }
                mCallback.onDnDChanged(true);
            }
        } else if (tileMoveEvent == TilePresenter.TileMoveEvent.DRAG_IN || tileMoveEvent == TilePresenter.TileMoveEvent.DRAG_OUT) {
            mIsInDragMode = true;
            // The indicator shows only when entering a tile other than the dragged one.
            updateVerticalIndicatorOnDragging(tileMoveEvent == TilePresenter.TileMoveEvent.DRAG_IN && (beforeViewIndex != dropViewIndex), dropViewIndex);
        }
    }

    /**
     * Stops a drop of the dragged tile onto itself from being handled more than once per drag.
     */
    private boolean mDraggedTileShown = false;

    /**
     * Makes the dragged tile part of the selection, but only when it is in EDIT mode; otherwise
     * the selection is left as it is.
     */
    private void selectClickedTile(long clickedTileId) {
        doForEachTile(tileView -> {
            final TilePresenter presenter = (TilePresenter) tileView.getPresenter();
            if (presenter.getTileId() != clickedTileId) {
                return true;
            }
            // A tile in EDIT_INACTIVE or NORMAL mode is not selected by dragging.
            if (presenter.getMode() != TilePresenter.TileMode.EDIT) {
                return true;//continue to find dragged tile
            }
            if (!presenter.isSelected()) {
                presenter.setIsSelected(true);
            }

            final TileModel tileModel = presenter.getTileModel();
            // In all-selected mode, selecting means taking the tile off the exclusion list.
            if (mIsAllSelected) {
                mSelectionList.remove(tileModel);
            } else {
                addModelToTileSelectionList(tileModel);
            }

            notifyAdapter();
            return false;//stop iteration. we have found the dragged tile
        });

        notifyTileSelectionChanged();
    }

    /**
     * Linear search over all adapter models; null entries are skipped.
     */
    private TileModel getTileFromId(long tileId) {
        final List<TileModel> tiles = getTileAdapter().getAllTileModels();
        for (TileModel tileModel : tiles) {
            if (tileModel != null && tileModel.getTileId() == tileId) {
                return tileModel;
            }
        }
        return null;
    }


    /**
     * A tile counts as remote when its content URI starts with the content-service prefix; the
     * check is case-sensitive.
     */
    private boolean isRemoteFile(TileModel fileUnderDrag) {
        return fileUnderDrag.getContentUri() != null && fileUnderDrag.getContentUri().startsWith("content://vnd.smart.notebookplayer.cs");
    }

    /**
     * A null collection gives an empty set, not null.
     */
    private HashSet<TileModel> filterRemoteFiles(Collection<TileModel> selectedFiles) {
        HashSet<TileModel> retAll = new HashSet<>();
        if (selectedFiles == null) {
            return retAll;
        }

        for (TileModel fileUnderDrag : selectedFiles) {
            if (isRemoteFile(fileUnderDrag)) {
                retAll.add(fileUnderDrag);
            }
        }

        return retAll;
    }

    /**
     * Decides whether a drop moves the tiles into a folder or is a plain drop.
     */
    private TilePresenter.TileMoveEvent updateShuffledTile(final long tileMovedTileId, final long columnDestinationId) {
        TileModel folderTileModel = getTileFromId(columnDestinationId);
        // Dropping the tile on itself is always a plain drop.
        if (tileMovedTileId == columnDestinationId) {
            return TilePresenter.TileMoveEvent.DROPPED_ANYWHERE;
        } else if (folderTileModel != null && folderTileModel.getTileType() == TileModel.TileType.FOLDER) {
            // A folder that is itself part of the selection cannot take the drop, so it counts as
            // a plain drop.
            if (isTileInSelectedList(columnDestinationId))
                return TilePresenter.TileMoveEvent.DROPPED_ANYWHERE;
            else
                return TilePresenter.TileMoveEvent.DROPPED_ON_FOLDER;
        } else {
            return TilePresenter.TileMoveEvent.DROPPED_ANYWHERE;
        }
    }

    /**
     * Sets alpha on title and underline children outside dropSectionId: 0.1 when dimming and 1.0
     * otherwise; the chosen section itself is not touched.
     */
    private void dimSectionTiles(long dropSectionId, boolean dim) {
        final List<LocationRecord> locationRecords = getTileAdapter().getLocationList();
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);

            if ((childAt instanceof TitleView) || (childAt instanceof UnderlineView)) {
                final int position = getPosition(childAt);
                // Skips children whose adapter position has no location record.
                if (position > locationRecords.size() - 1) {
                    continue;
                }
                final LocationRecord locationRecord = locationRecords.get(position);
                if (locationRecord.sectionId != dropSectionId) {
                    // Restoring uses 1.0 instead of a remembered alpha, so any earlier custom
                    // alpha is lost.
                    childAt.setAlpha(dim ? 0.1F : 1.0F);
                }
            }
        }
    }

    /**
     * Dims every section's headings except the one with this id.
     */
    void dimSectionTitles(long dropSectionId) {
        dimSectionTiles(dropSectionId, true);
    }

    /**
     * Passes -1 as the kept section, so every heading whose record has a section id other than -1
     * goes back to full alpha.
     */
    void unDimSectionTitles() {
        dimSectionTiles(-1, false);
    }

    /**
     * Changes the model in place; the tile view is not refreshed here.
     */
    @Override
    public void updateTileShortcutId(long id, long shortcutId) {
        TileModel tile = getTileFromId(id);

        if (tile != null) {
            tile.setShortcutId(shortcutId);
        }
    }

    /**
     * Sets the adapter-wide network flag, then updates the state and badge of the first laid-out
     * tile whose path equals contentUri.
     */
    @Override
    public void updateTileNetworkAndContentServicesState(String contentUri, boolean isAvailable, TileModelHelper tileModelHelper) {
        getTileAdapter().setNetworkAvailable(isAvailable);
        doForEachTile(tileView -> {
            final TileContract.Presenter presenter = tileView.getPresenter();
            if (presenter == null) {
                return true; //continue iteration
            }
            String tilePath = presenter.getPath();
            // Objects.equals also matches when both values are null.
            if (!Objects.equals(tilePath, contentUri)) {
                return true; //continue iteration
            }
            presenter.setContentServicesState(isAvailable, tileModelHelper);
            presenter.refreshBadge();
            return false; //stop iteration
        });
    }

    /**
     * Unlike the single-tile version, every laid-out tile with a presenter is updated.
     */
    @Override
    public void updateAllTilesNetworkAndContentServicesState(boolean isAvailable, TileModelHelper tileModelHelper) {
        getTileAdapter().setNetworkAvailable(isAvailable);
        doForEachTile(tileView -> {
            final TileContract.Presenter presenter = tileView.getPresenter();
            if (presenter == null) {
                return true;
            }

            presenter.setContentServicesState(isAvailable, tileModelHelper);
            presenter.refreshBadge();

            return true;
        });
    }

    /**
     * Converts the laid-out tile whose path matches; when none is on screen, the adapter converts
     * its model instead.
     */
    @Override
    public void convertLocalToRemoteTile(final String unboxedPath, String csId, TileModelHelper tileModelHelper) {
        // A holder is needed because the lambda cannot assign to a local variable.
        final Holder<Boolean> updatedTileWasFound = new Holder<>(false);
        doForEachTile(tileView -> {
            final TileContract.Presenter presenter = tileView.getPresenter();
            if (presenter == null) {
                return true; //continue iteration
            }
            String tilePath = presenter.getPath();
            if (!Objects.equals(tilePath, unboxedPath)) {
                return true; //continue iteration
            }
            presenter.convertLocalToRemoteTile(csId, tileModelHelper);
            updatedTileWasFound.value = true;
            return false; //stop iteration
        });
        // Only one of the two conversions runs for a given call.
        if (!updatedTileWasFound.value) {
            getTileAdapter().convertLocalToRemoteTile(unboxedPath, csId, tileModelHelper);
        }
    }

    /**
     * Does nothing until an adapter exists; otherwise hides the underline for a single untitled
     * section, hands the sections to the adapter and reports counts again.
     */
    @Override
    public void updateSections(List<TilesSection> tileSections) {
        if (getTileAdapter() == null) {
            return;
        }
        // The underline rule is worked out from the incoming sections before the adapter gets
        // them.
        setHideUnderlineView(hasOneSectionWithEmptyTiles(tileSections));
        getTileAdapter().setSections(tileSections);
        notifyTileSelectionChanged();
    }

    /**
     * Returns a new empty list when there is no adapter, so callers never get null.
     */
    @Override
    public List<TilesSection> getSections() {
        if (getTileAdapter() == null) {
            return new ArrayList<>();
        }
        return getTileAdapter().getSections();
    }

    /**
     * Uses equals, so a model already in the list moves to the end instead of appearing twice.
     */
    private void addModelToTileSelectionList(TileModel tileModel) {
        // remove and add so the model ends up last in the list
        mSelectionList.remove(tileModel);
        mSelectionList.add(tileModel);
    }

    /**
     * Only stored here and returned by getDisableEditMode; nothing in this class reads it.
     */
    void setDisableEditMode(boolean disableEdit) {
        this.mDisableEditMode = disableEdit;
    }

    boolean getDisableEditMode() {
        return this.mDisableEditMode;
    }

    /**
     * True only for exactly one section whose title is null or empty; a null list gives false.
     */
    private boolean hasOneSectionWithEmptyTiles(List<TilesSection> tileSections) {
        return tileSections != null && tileSections.size() == 1 && TextUtils.isEmpty(tileSections.get(0).getTitle());
    }

    /**
     * Applies the same rule to the sections the adapter holds now.
     */
    boolean hasOneSectionWithEmptyTiles() {
        return hasOneSectionWithEmptyTiles(getSections());
    }

    /**
     * Walks every model in every section and returns false at the first remote one; no sections
     * give true.
     */
    boolean hasOnlyLocalTiles() {
        for (TilesSection section : getSections()) {
            for (TileModel tileModel : section.getTiles()) {
                // Lowercases with the root locale, so this prefix check ignores case, unlike
                // isRemoteFile.
                if (tileModel.getContentUri() != null && tileModel.getContentUri().toLowerCase(Locale.ROOT).startsWith("content://vnd.smart.notebookplayer.cs")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the matching tile's left edge measured from the first tile record's left edge, and
     * highlights that tile for a while.
     */
    int getTileLocationX(String tileContentUri) {
        if(TextUtils.isEmpty(tileContentUri) || getTileAdapter() == null) {
            return 0;
        }
        // -1 means no tile record has been seen yet.
        int initLeftPosition = -1;
        final List<LocationRecord> locationRecords = getTileAdapter().getLocationList();
        for(int i = 0; i < locationRecords.size(); i++){
            final LocationRecord locationRecord = locationRecords.get(i);
            if(locationRecord == null || !isTileRecord(locationRecord)) {
                continue;
            }
            // The first tile record sets the origin, so a match there returns 0, the same as no
            // match.
            if(initLeftPosition == - 1) {
                initLeftPosition = locationRecord.location.left;
            }
            TileModel tileModel = (TileModel) locationRecord.item;
            if(tileModel != null && tileContentUri.equals(tileModel.getContentUri())) {
                setTemporaryHighlightIndex(i);
                // For example, a first tile at left 24 and a match at left 264 give 240.
                return locationRecord.location.left - initLeftPosition;
            }
        }
        return 0;
    }

    /**
     * Only acts when the last location record is a tips view record; INVISIBLE keeps its space in
     * the layout.
     */
    void hideTipsViewAtEnd(boolean hide) {
        if(getTileAdapter() == null) {
            return;
        }
        final List<LocationRecord> locationRecords = getTileAdapter().getLocationList();
        if(locationRecords.isEmpty()) {
            return;
        }
        // Only the last record is checked, so a tips view anywhere else is never affected.
        LocationRecord lastRecordTip = locationRecords.get(locationRecords.size() - 1);
        if(lastRecordTip == null || !isTipViewRecord(lastRecordTip)) {
            return;
        }
        TipsView tipsView = (TipsView) lastRecordTip.item;
        if(tipsView != null) {
            tipsView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }

    }
}
