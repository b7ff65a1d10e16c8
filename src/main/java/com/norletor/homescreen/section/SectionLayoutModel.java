/*
 * Holds the state of one section: its tile models, the subset selected in edit mode, the display
 * mode, the drag flags, the section id and the view type. Both lists are copy-on-write, so callers
 * can iterate them while they change. The getters hand out the live lists rather than copies.
 */
package com.norletor.homescreen.section;

import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TilePresenter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SectionLayoutModel {
    private CopyOnWriteArrayList<TileModel> mTileList;
    private CopyOnWriteArrayList<TileModel> mTileSelectedList = new CopyOnWriteArrayList<>();
    private String mSectionTitle;
    private TilePresenter.TileMode mMode;
    private long sectionId = 0;
    /**
     * No setter exists here, so this stays 0, and every tile placed by the presenter gets column
     * id 0.
     */
    private long columnId = 0;
    private boolean allowDrag;
    private boolean allowDragEmptyTiles;
    private SectionLayoutView.SectionViewType mViewType = SectionLayoutView.SectionViewType.LARGE;
    private boolean mNeedEllipsisButton;

    public SectionLayoutModel(String sectionTitle, List<TileModel> tileList,
                              TilePresenter.TileMode mode, boolean allowDrag) {
        mSectionTitle = sectionTitle;
        mTileList = new CopyOnWriteArrayList<>(tileList);
        mMode = mode;
        this.allowDrag = allowDrag;
        // Empty tiles start with the same drag permission as other tiles, and nothing here changes
        // it later.
        this.allowDragEmptyTiles = allowDrag;
    }

    public String getSectionTitle() {
        return mSectionTitle;
    }

    public void setMode(TilePresenter.TileMode mode) {
        mMode = mode;
    }

    public TilePresenter.TileMode getMode() {
        return mMode;
    }

    /**
     * Any mode other than NORMAL counts as edit mode.
     */
    public boolean isEditMode() {
        return mMode != TilePresenter.TileMode.NORMAL;
    }

    /**
     * Replaces the contents in place, so a list obtained from getTileList stays valid. Null
     * entries are dropped.
     */
    public void setTileModelList(List<TileModel> tileList) {
        this.mTileList.clear();
        for (TileModel tile : tileList) {
            if (tile != null) {
                mTileList.add(tile);
            }
        }
    }

    public List<TileModel> getTileList() {
        return mTileList;
    }

    /**
     * Null entries and ADDNEW tiles are never kept as selected.
     */
    public void setTileSelectedList(List<TileModel> tileSelectedList) {
        this.mTileSelectedList.clear();
        for (TileModel tile : tileSelectedList) {
            if (tile != null && tile.getTileType() != TileModel.TileType.ADDNEW) {
                mTileSelectedList.add(tile);
            }
        }
    }

    public List<TileModel> getTileSelectedList() {
        return mTileSelectedList;
    }

    /**
     * Returns the first non-null tile whose id matches, or null. tileList must not be null,
     * because the for-each loop throws on it.
     */
    public TileModel getTileFromList(long tileId, List<TileModel> tileList) {
        for (TileModel tile : tileList) {
            if (tile != null && tileId == tile.getTileId()) {
                return tile;
            }
        }

        return null;
    }

    /**
     * Duplicates are judged by TileModel equality, so an equal model that is already present
     * leaves the list unchanged.
     */
    public void addTile(TileModel tileModel) {
        if (!this.mTileList.contains(tileModel)) {
            this.mTileList.add(tileModel);
        }
    }

    public void removeAll() {
        mTileList.clear();
        mTileSelectedList.clear();
    }

    /**
     * Removes only the first tile with that id. removePos counts null entries too, so it matches
     * the list index.
     */
    public void removeTile(long tileId) {
        int removePos = 0;
        for (TileModel tile : this.mTileList) {
            if (tile != null && tile.getTileId() == tileId) {
                this.mTileList.remove(removePos);
                return;
            }
            removePos++;
        }
    }

    public boolean getAllowDrag() {
        return allowDrag;
    }

    public boolean isAllowDragEmptyTiles() {
        return allowDragEmptyTiles;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long pSectionId) {
        sectionId = pSectionId;
    }

    public long getColumnId() {
        return columnId;
    }

    public void setViewType(SectionLayoutView.SectionViewType viewType) {
        mViewType = viewType;
    }

    public SectionLayoutView.SectionViewType getViewType() {
        return mViewType;
    }

    public void setNeedEllipsisButton(boolean needEllipsisButton) {
        this.mNeedEllipsisButton = needEllipsisButton;
    }

    public boolean needEllipsisButton() {
        return mNeedEllipsisButton;
    }

}
