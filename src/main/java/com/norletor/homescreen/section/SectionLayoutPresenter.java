/*
 * Rebuilds a section's tile views from its model and keeps a presenter for every placed view, real
 * or empty filler, in mTilePresenters in placement order. updateSection is the one layout path. It
 * lays tiles out in a four-column grid, or, for the MIX view type, as large tiles beside stacked
 * pairs of small ones. It then pads the last row with empty tiles, and short sections get one more
 * empty row; these fillers have negative ids. addTile, refreshSection and deletes through
 * updateState all end in that rebuild. Selection, enable and refresh calls walk mTilePresenters
 * for the views and the model lists for the data, and selection changes are reported through
 * OnTileSelectionChangeListener.
 */
package com.norletor.homescreen.section;

import com.norletor.commonframework.app.State;
import com.norletor.homescreen.tile.TileContract;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TilePresenter;
import com.norletor.homescreen.tile.TileView;
import com.norletor.homescreen.utils.Utils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class SectionLayoutPresenter implements SectionLayoutContract.Presenter{
    /**
     * Rebuilt on each non-empty updateSection. It holds filler presenters as well as real ones, so
     * lookups by id or type here can also meet empty tiles.
     */
    private List<TilePresenter> mTilePresenters = new ArrayList<>();
    private SectionLayoutContract.View mView;
    private SectionLayoutModel mModel;
    /**
     * The last creator passed to the four-argument updateSection, which the shorter overloads
     * reuse.
     */
    private SectionLayoutContract.Presenter.TilePresenterCreator mTilePresenterCreator = null;
    private OnTileSelectionChangeListener mOnTileSelectionChangeListener;
    /**
     * Captured once from the view in the constructor, so later changes to the view's type do not
     * change the layout.
     */
    private SectionLayoutView.SectionViewType mViewType;
    /**
     * Used as the number of columns per row in both layouts.
     */
    private static final int MAX_ROW = 4;

    /**
     * Starts with an empty tile list in NORMAL mode. The view must already report its section view
     * type, because it is read here.
     */
    public SectionLayoutPresenter(String sectionTitle, SectionLayoutContract.View sectionLayoutView, boolean allowDrag) {
        mViewType = sectionLayoutView.getSectionViewType();
        mModel = new SectionLayoutModel(
                sectionTitle, new ArrayList<TileModel>(), TilePresenter.TileMode.NORMAL, allowDrag);
        mView = sectionLayoutView;
        sectionLayoutView.setSectionTitle(mModel.getSectionTitle());
    }

    public void setTileSelectionChangeListener(OnTileSelectionChangeListener listener) {
        mOnTileSelectionChangeListener = listener;
    }

    @Override
    public void setSectionId(long pSectionId) {
        mModel.setSectionId(pSectionId);
    }

    @Override
    public void updateSection(List<TileModel> tileModelList, boolean updateList) {
        // Passes a null updater, and the three-argument overload then reuses the stored creator.
        updateSection(tileModelList,updateList,null);
    }

    @Override
    public void updateSection(List<TileModel> tileModelList, boolean updateList,TilePresenter.PreviewUpdater updater,SectionLayoutContract.Presenter.TilePresenterCreator presenterCreator) {
        // Stored before the early return, so even an empty rebuild replaces the remembered
        // creator.
        mTilePresenterCreator = presenterCreator;
        if(updateList) {
            mModel.setTileModelList(tileModelList);
        }
        // Taken from the list as given, null entries included. It later decides whether an extra
        // empty row is added.
        int listSize = tileModelList.size();
        // An empty list hides the section and returns before mTilePresenters is cleared.
        if (listSize == 0) {
            mView.removeAllTiles();
            mView.hide();
            return;
        }

        mView.removeAllTiles();
        mTilePresenters.clear();

        int column = 0;
        int row = 0;
        int index = 0;
        // Filler ids count down from -1 so that each filler id is distinct.
        int addNewId = -1;
        // True when no small tile in the current MIX column is waiting for a partner below it.
        boolean mixExtend = true;
        for(TileModel tile : tileModelList){
            if(tile == null)
                continue;
            TileModel.TileType tileType = tile.getTileType();
            TileView tileView = mView.createTileView();
            TilePresenter presenter;
            // Without a creator, each tile gets a plain TilePresenter in the section's current
            // mode.
            if(presenterCreator == null) {
               presenter = new TilePresenter(tile, tileView, mModel.getMode());
            }
            else {
                presenter = presenterCreator.createTilePresenter(tile,tileView,mModel.getMode());
            }
            presenter.setPreviewUpdater(updater);
            tileView.setPresenter(presenter);
            presenter.setState(tile.getState());
            // Only tiles with exactly this app URI get their favicon URI pushed to the presenter,
            // and only when one is set.
            if("org.chromium.chrome/recent".equals(tile.getAppUri())){
                String url = tile.getFaviconUri();
                if(url != null){
                    presenter.setTileFavicon(url,true);
                }
            }

            // Drag is enabled only when the section allows it, and empty tiles follow their own
            // flag.
            if (mModel.getAllowDrag()) {
                if (tileType == TileModel.TileType.EMPTY) {
                    tileView.enableDragGesture(mModel.isAllowDragEmptyTiles());
                } else {
                    tileView.enableDragGesture(true);
                }
            }

            // APP_ADD_NEW is large. WEBAPP, ADDNEW and CONNECT_CHROMEBOX_APP are small. APP and
            // CHROMEBOX_APP are small unless forced large, and every other type is large.
            if (tileType == TileModel.TileType.APP_ADD_NEW) {
                tileView.setTileSize(SectionLayoutView.SectionViewType.LARGE);
            }
            else if(tileType == TileModel.TileType.WEBAPP || tileType == TileModel.TileType.ADDNEW || tileType == TileModel.TileType.CONNECT_CHROMEBOX_APP){
                tileView.setTileSize(SectionLayoutView.SectionViewType.SMALL);
            }
            else if(tileType == TileModel.TileType.APP || tileType == TileModel.TileType.CHROMEBOX_APP){
                tileView.setTileSize(  tile.isForceUseLargeTile() ? SectionLayoutView.SectionViewType.LARGE : SectionLayoutView.SectionViewType.SMALL);
            }
            else {
                tileView.setTileSize(SectionLayoutView.SectionViewType.LARGE);
            }

            if (tileType == TileModel.TileType.FOLDER || tileType == TileModel.TileType.SHORTCUT) {
                //Apply filters
                tileView.applyFilterInputs();
            }

            // Example with small, small, large, small: the smalls go to column 0 at rows 0 and 1,
            // the large to column 1 at row 0, and the last small to column 2 at row 0. The
            // trailing filler goes under it at column 2, row 1; the padding then fills column 3 of
            // row 0 and all of row 2.
            if(mViewType == SectionLayoutView.SectionViewType.MIX){
                // Large tiles span two rows; small tiles are stacked in pairs within one column
                if(column!=0) {
                    // Once a band of MAX_ROW columns is full, placement moves to a new band two
                    // rows lower.
                    if (column % MAX_ROW == 0){
                        column = 0;
                        row += 2;
                    }
                }

                boolean isLarge = tile.isLargeTile();
                if(!isLarge) {
                    // The first small tile of a pair takes the current row and the second takes
                    // the row below. The column advances only after the second.
                    if (mixExtend) {
                        mixExtend = false;
                        mView.addTile(tileView, column, row, false);
                    } else {
                        mixExtend = true;
                        mView.addTile(tileView, column, row + 1, false);
                        column++;
                    }
                }
                else {
                    //if last non extend
                    if(!mixExtend) {
                        // Fills the empty lower half under a lone small tile before the large tile
                        // is placed. The filler takes the next filler id.
                        TileView emptyView = createEmptyTileView(mViewType,addNewId--);
                        mView.addTile(emptyView,column,row+1,false);
                        column++;
                        mTilePresenters.add((TilePresenter) emptyView.getPresenter());
                        mixExtend = true;
                    }

                    // The filler may have used the last column, so the wrap is checked again
                    // before the large tile is placed.
                    if (column == MAX_ROW) {
                        column = 0;
                        row += 2;
                    }
                    // Large tiles are the only real tiles added with isMixTile true.
                    mView.addTile(tileView,column++,row,true);
                }
            }
            else {
                // In the plain grid, the tile at index (nulls skipped) goes to column index % 4
                // and row index / 4. For example, the sixth tile, at index 5, lands at column 1,
                // row 1.
                column = index % MAX_ROW;
                row = index / MAX_ROW;
                mView.addTile(tileView, column, row, false);
            }

            // Every placed tile is stamped with this section's ids, which overwrites the values
            // its model held.
            tile.setColumnId(mModel.getColumnId());
            tile.setSectionId(mModel.getSectionId());
            //map presenter to view
            mTilePresenters.add(presenter);
            index ++;
        }

        // A small tile that is last in the list also gets a filler below it. That filler takes the
        // next filler id as well.
        if(!mixExtend){
            TileView emptyView = createEmptyTileView(mViewType,addNewId);
            mView.addTile(emptyView,column,row+1,false);
            column++;
            mTilePresenters.add((TilePresenter) emptyView.getPresenter());
            addNewId--;
        }


        //Fill the remaining columns of the last row with empty tiles
        boolean makeSpaceMix = mViewType == SectionLayoutView.SectionViewType.MIX;
        // In MIX, column already points past the last used column, while the grid leaves it on the
        // last used one. The decrement lets both layouts start filling at column + 1. Example in
        // MIX: a lone small tile leaves column at 1 after its filler, so fillers go to columns 1
        // to 3 of row 0.
        if(makeSpaceMix){
            column --;
        }
        // In MIX these fillers are added with isMixTile true, like large tiles.
        for(int z = column + 1; z < MAX_ROW; z++){
            TileView emptyView = createEmptyTileView(SectionLayoutView.SectionViewType.LARGE,addNewId);
            mView.addTile(emptyView,z,row,makeSpaceMix);
            mTilePresenters.add((TilePresenter) emptyView.getPresenter());
            addNewId--;
        }

        //Add an extra row of empty tiles when the section holds no more than one row
        if(listSize <= MAX_ROW){
            // In MIX the extra row sits two rows down because each band spans two rows. listSize
            // counts the input list, so a list of up to four entries always gets this row.
            for(int z = 0; z < MAX_ROW; z++){
                TileView emptyView = createEmptyTileView(SectionLayoutView.SectionViewType.LARGE,addNewId);
                mView.addTile(emptyView,z,makeSpaceMix ? row + 2 : row + 1,makeSpaceMix);
                mTilePresenters.add((TilePresenter) emptyView.getPresenter());
                addNewId--;
            }
        }
        mView.show();
    }

    @Override
    public void updateSection(List<TileModel> tileModelList, boolean updateList,TilePresenter.PreviewUpdater updater) {
        // Keeps the creator from the last four-argument call.
        updateSection(tileModelList,updateList,updater,mTilePresenterCreator);
    }

    @Override
    public void setMode(TilePresenter.TileMode mode) {
        // Leaving edit mode clears each presenter's selected flag, but the model's selected list
        // is not touched here.
        mModel.setMode(mode);
        for (TilePresenter tile : mTilePresenters) {
            if(mode == TilePresenter.TileMode.NORMAL){
                tile.setIsSelected(false);
            }
            tile.setMode(mode);
        }
    }

    @Override
    public TilePresenter.TileMode getMode() {
        return mModel.getMode();
    }

    @Override
    public TileModel getTileModel(long tileId) {
        // Looks only in the model list, so empty fillers with negative ids are never found.
        List<TileModel> tileList = mModel.getTileList();
        return mModel.getTileFromList(tileId, tileList);
    }

    @Override
    public void addTile(TileModel tileModel) {
        mModel.addTile(tileModel);
        // The rebuild reads the model's own list, so updateList is false; otherwise
        // setTileModelList would clear that list before copying from it.
        updateSection(mModel.getTileList(),false);
    }

    @Override
    public void removeTileWithoutUpdate(long tileId) {
        // Only the model changes. updateState follows this with refreshSection to redraw.
        mModel.removeTile(tileId);
    }

    @Override
    public void refreshSection() {
        updateSection(mModel.getTileList(),false);
    }

    @Override
    public void removeTileFromSelectedList(long pTileId) {
        // Removes the first selected model with that id from the live list and notifies only when
        // something was removed. The copy-on-write list lets the removal happen during the loop,
        // which stops right after it.
        List<TileModel> tileSelectedList = getTileSelectedList();
        boolean listChanged = false;
        int removePos = 0;
        for (TileModel tile : tileSelectedList) {
            if (tile.getTileId() == pTileId) {
                listChanged = true;
                tileSelectedList.remove(removePos);
                break;
            }
            removePos++;
        }
        if (listChanged) {
            notifyTileSelectionChanged();
        }
    }

    /**
     * Fillers get a fresh TileModel with the given negative id and this section's id. They always
     * get a plain TilePresenter, even when a creator was supplied, and their drag rule matches
     * that of real tiles.
     */
    private TileView createEmptyTileView(SectionLayoutView.SectionViewType type, long tileId) {
        TileModel tileModel = new TileModel();
        tileModel.setTileId(tileId);
        tileModel.setSectionId(mModel.getSectionId());

        TileView  view = this.mView.createTileView();
        view.setTileSize(type);
        TilePresenter presenter =  new TilePresenter(tileModel, view, mModel.getMode());
        view.setPresenter(presenter);
        if (mModel.getAllowDrag()) {
            if (presenter.getTileType() == TileModel.TileType.EMPTY) {
                view.enableDragGesture(mModel.isAllowDragEmptyTiles());
            } else {
                view.enableDragGesture(true);
            }
        }

        return view;
    }

    @Override
    public void updateTitleAndUrl(long tileId, String title, String url, boolean isWebApp) {
        // Updates every presenter with that id unless it is a content service web app.
        for (TilePresenter tile : mTilePresenters) {
            if (tile.getTileId() == tileId && !tile.isContentServiceWebApp()) {
                tile.updateTitleAndUrl(title, url, isWebApp);
            }
        }
    }

    @Override
    public void updateState(TileContract.Presenter tilePresenter, State pState) {
        // A deleted or deleting tile is dropped from the model and the section is rebuilt. Any
        // other state is passed to the tile presenter.
        if(pState == State.DELETED || pState == State.DELETING){
            removeTileWithoutUpdate(tilePresenter.getTileId());
            refreshSection();
        }
        else {
            tilePresenter.setState(pState);
        }
    }

    @Override
    public TileContract.Presenter getAppTileByPackage(String packageName) {
        // Returns the first APP presenter whose app URI equals the package name. Objects.equals
        // lets a null name match a null URI.
        for (TilePresenter tile : mTilePresenters) {
            if (tile.getTileType() == TileModel.TileType.APP && Objects.equals(tile.getAppUri(), packageName)) {
                return tile;
            }
        }
        return null;
    }

    @Override
    public List<TileModel> getTileSelectedList(){
        // Returns the model's live list, so callers that change it change the selection.
        List<TileModel> selectedList = mModel.getTileSelectedList();
        if(selectedList == null){
            return new ArrayList<>();
        }
        return selectedList;
    }

    @Override
    public void setTileSelectedList(List<TileModel> selectedList) {
        // A null argument clears the current selection. Otherwise the model copies the entries and
        // drops nulls and ADDNEW tiles.
        if (selectedList != null) {
            mModel.setTileSelectedList(selectedList);
        }
        else {
            getTileSelectedList().clear();
        }
    }

    @Override
    public void selectClickedTile(long pTileId, boolean pSelect) {
        //Update view
        for (TilePresenter tile : mTilePresenters) {
            // Only a non-empty tile in EDIT mode shows the change, and only the first presenter
            // with the id is touched.
            if (tile.getTileId() == pTileId && !tile.isEmpty() && tile.getMode() == TilePresenter.TileMode.EDIT) {
                if(pSelect) {
                    if(!tile.isSelected()) {
                        tile.setIsSelected(true);
                    }
                }
                else {
                    if (tile.isSelected()) {
                        tile.setIsSelected(false);
                    }
                }
                break;
            }
        }

        // Update list
        List<TileModel> tileSelectedList = getTileSelectedList();
        //Check tile is in selected list
        TileModel inList = mModel.getTileFromList(pTileId, tileSelectedList);
        // A model already in the selection is removed on deselect and left as it is on select.
        if (inList != null) {
            if (pSelect) {
                if (!tileSelectedList.contains(inList)) {
                    tileSelectedList.add(inList);
                }
            } else {
                if (tileSelectedList.contains(inList)) {
                    tileSelectedList.remove(inList);
                }
            }
        } else {
            // An unselected tile is added as a copy of its model from the tile list. If the id is
            // missing from that list, the method returns without notifying. Deselecting an
            // unselected tile changes nothing but still notifies.
            if (pSelect) {
                List<TileModel> tileList = mModel.getTileList();
                inList = mModel.getTileFromList(pTileId, tileList);
                if (inList == null) {
                    return;
                }
                tileSelectedList.add(new TileModel(inList));
            }
        }

        notifyTileSelectionChanged();
    }

    @Override
    public void selectAllTiles(boolean pSelect) {
        //Update view
        for (TilePresenter tile : mTilePresenters) {
            // Empty and add-new presenters are never marked, and only presenters in EDIT mode
            // change.
            if (tile.getMode() == TilePresenter.TileMode.EDIT && !tile.isEmpty() &&!tile.isAddNew()) {
                if(pSelect) {
                    if(!tile.isSelected()) {
                        tile.setIsSelected(true);
                    }
                }
                else {
                    if (tile.isSelected()) {
                        tile.setIsSelected(false);
                    }
                }
            }
        }

        // Selecting all with at least one tile sets the selection to the model's own tiles, not
        // copies, minus nulls and ADDNEW. Otherwise null clears it. Example: three tiles, one of
        // them ADDNEW, leave two selected.
        List<TileModel> tileList = null;
        if (pSelect) {
            tileList = mModel.getTileList();
            tileList = tileList.size() > 0 ? tileList : null;
        }

        setTileSelectedList(tileList);
        notifyTileSelectionChanged();
    }

    private void notifyTileSelectionChanged() {
        if (mOnTileSelectionChangeListener != null) {
            List<TileModel> tileList = mModel.getTileList();
            List<TileModel> tileSelectedList = getTileSelectedList();
            // Reports the count of tiles that can be selected, ADDNEW tiles left out, and the
            // selected count.
            int selectableCount = 0;
            // Example: five tiles, one of them ADDNEW, with two selected, report 4 and 2.
            for (TileModel tile : tileList) {
                if (tile.getTileType() != TileModel.TileType.ADDNEW) {
                    selectableCount++;
                }
            }
            mOnTileSelectionChangeListener.onTileSelectionChanged(selectableCount, tileSelectedList.size());
        }
    }

    @Override
    public boolean tilesVisible() {
        // True once the view reports at least one column.
        return (mView.getColumnCount() > 0);
    }

    @Override
    public void enableWebApps(boolean enable) {
        for (TilePresenter tile : mTilePresenters) {

            // Only web app and add-new presenters change, and a view refreshes only when its
            // enabled flag actually flips.
            if (tile.isWebApp() || tile.isAddNew()) {
                if (tile.isTileEnabled() != enable) {
                    tile.setIsEnabled(enable);
                    tile.refreshView();
                }
            }
        }
    }

    @Override
    public boolean updateWebAppPreviewAndTitle(final String contentUrl, final String title,
                                               final String thumbnailImageUrl) {
        TileContract.Presenter tile = getTilePresenterFromUrl(contentUrl);
        if (tile == null) {
            return false;
        }

        TileModel tileModel = tile.getTileModel();
        if (tileModel == null) {
            return false;
        }

        boolean changed = false;
        // The thumbnail URI and the waiting flag are always updated. The label changes only if the
        // user has not edited it and it differs from title, and only that change makes the result
        // true.
        tileModel.setThumbnailBitmapUri(thumbnailImageUrl);
        tileModel.setIsWaiting(false);
        if (!tileModel.getTitleWasEditedByUser()) {
            changed = !Utils.isStringEqual(tileModel.getLabel(), title);
            if (changed) {
                tileModel.setLabel(title);
            }
        }

        // Refreshed whether or not the label changed, since the thumbnail and the waiting flag
        // were updated.
        tile.refreshView();
        return changed;
    }

    @Override
    public TileContract.Presenter getTilePresenterFromUrl(final String pContentUrl) {
        //Find the web search app tile with the given content url
        for (TilePresenter tile : mTilePresenters) {
            TileModel model = tile.getTileModel();
            // Matches only web search app models and ignores case. A null pContentUrl throws once
            // such a model is reached.
            if (model.isWebSearchApp() && pContentUrl.equalsIgnoreCase(model.getContentUri())) {
                return tile;
            }
        }
        return null;
    }

    @Override
    public List<TilePresenter> getTilePresenters(){
        // Returns the live list, fillers included.
        return mTilePresenters;
    }

    @Override
    public void removeAll() {
        // Clears the view and both model lists. mTilePresenters keeps its entries until the next
        // non-empty rebuild.
        this.mView.removeAllTiles();
        this.mModel.removeAll();
    }

    @Override
    public boolean hasDuplicateName(long tileId, String newName) {
        List<TileModel> tileModelList = mModel.getTileList();
        for (TileModel model : tileModelList) {
            // Skips the tile being renamed. The match is exact and case-sensitive.
            if (model.getTileId() != tileId && Objects.equals(model.getLabel(), newName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasDuplicateUrl(long tileId, String newUrl) {
        final String newUrlDomain = getDomain(newUrl);
        List<TileModel> tileModelList = mModel.getTileList();
        for (TileModel model : tileModelList) {
            final String modelUrl = model.getContentUri();
            if (model.getTileId() != tileId && modelUrl != null && Objects.equals(getDomain(modelUrl), newUrlDomain)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void enableAllTiles(boolean enable) {
        for (TilePresenter tile : mTilePresenters) {
            // A view refreshes only when its enabled flag flips.
            if (tile.isTileEnabled() != enable) {
                tile.setIsEnabled(enable);
                tile.refreshView();
            }
        }
    }

    @Override
    public void refreshAllTiles() {
        for (TilePresenter tile : mTilePresenters) {
            tile.refreshView();
        }
    }

    @Override
    public void disableAllTilesWithAbilityToClick(boolean disable) {
        for (TilePresenter tile : mTilePresenters) {
            tile.disableButtonWithAbilityToClick(disable);
        }
    }

    @Override
    public void enableTile(final long tileId, boolean enable) {
        for (TilePresenter tile : mTilePresenters) {
            // Changes the first presenter with that id whose state differs, then stops.
            if (tile.getTileId() == tileId && tile.isTileEnabled() != enable) {
                tile.setIsEnabled(enable);
                tile.refreshView();
                break;
            }
        }
    }

    private String getDomain(String urlString) {
        try {
            URL url = new URL(urlString);
            String host = url.toURI().getHost();
            String domain = host.startsWith("www.") ? host.substring(4) : host;
            return domain.toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            // in case of invalid url
            return urlString.toLowerCase(Locale.ROOT);
        }
    }

    @FunctionalInterface
    public interface OnTileSelectionChangeListener {
        /**
         * totalItemCount is the number of non-ADDNEW tiles in the model list, and
         * selectedItemCount is the size of the selected list.
         */
        void onTileSelectionChanged(int totalItemCount, int selectedItemCount);
    }
}
