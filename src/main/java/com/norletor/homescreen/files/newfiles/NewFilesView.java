/*
 * Shows the create-new tiles as one large section and forwards tile clicks to a callback set by
 * its owner. A SectionLayoutPresenter created in the constructor holds the tiles. addNewFilesTiles
 * replaces them all and keeps the list, so later connectivity changes can enable or disable each
 * tile by its content URI. Mode changes are guarded so that entering a mode already active is
 * skipped.
 */
package com.norletor.homescreen.files.newfiles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.norletor.homescreen.section.SectionLayoutPresenter;
import com.norletor.homescreen.section.SectionLayoutView;
import com.norletor.homescreen.tile.TileClickCallback;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TileView;

import java.util.List;

public class NewFilesView extends SectionLayoutView {

    private SectionLayoutPresenter mSectionLayoutPresenter;
    private List<TileModel> mTileModelList;
    private NewSectionViewCallback mViewCallback;

    public NewFilesView(Context context) {
        this(context, null);
    }

    public NewFilesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewFilesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        setSectionViewType(SectionViewType.LARGE);

        // Each click is passed on only when a callback has been set, so clicks before
        // setNewSectionViewCallback are ignored. An inactive click still runs the base handling
        // either way.
        setTileClickCallback(new TileClickCallback() {
            @Override
            public void onTileClicked(TileView tileView) {
                if (null != mViewCallback) {
                    mViewCallback.onTileClicked(tileView);
                }
            }

            @Override
            public void onInactiveTileClicked(TileView tileView) {
                super.onInactiveTileClicked(tileView);

                if (null != mViewCallback) {
                    mViewCallback.onInactiveTileClicked();
                }
            }

            @Override
            public void onFavoriteIconClicked(TileView tileView) {
                if (null != mViewCallback) {
                    mViewCallback.onFavoriteClicked(tileView);
                }
            }
        });

        // Created once here and used without a null check by every tile method below.
        mSectionLayoutPresenter = new SectionLayoutPresenter("", this, false);
        setPresenter(mSectionLayoutPresenter);
    }

    /**
     * Clearing first means repeated calls replace the tiles instead of adding duplicates. The list
     * is kept by reference for setAccountSourceTilesVisibility.
     */
    public void addNewFilesTiles(List<TileModel> tileModelList) {
        mTileModelList = tileModelList;

        mSectionLayoutPresenter.removeAll();

        for (TileModel tileModel : tileModelList) {
            mSectionLayoutPresenter.addTile(tileModel);
        }
    }

    public void setNewSectionViewCallback(NewSectionViewCallback callback) {
        mViewCallback = callback;
    }

    @Override
    public void startNormalMode() {
        // Only leaves edit or inactive mode; a call while already in normal mode does nothing.
        if (isEditMode() || isInactiveMode()) {
            super.startNormalMode();
        }
    }

    public void startEditMode() {
        // Enters edit mode only when not already in it, passing false to the base startEditMode.
        if (!isEditMode()) {
            super.startEditMode(false);
        }
    }

    public void enableAllTiles(boolean isEnabled) {
        mSectionLayoutPresenter.enableAllTiles(isEnabled);
    }

    public void refreshTiles() {
        mSectionLayoutPresenter.refreshAllTiles();
    }

    public void disableAllButtonWithAbilityToClick(boolean isEnabled) {
        mSectionLayoutPresenter.disableAllTilesWithAbilityToClick(isEnabled);
    }

    /**
     * When offline, only the plain whiteboard tile stays enabled and every other tile is disabled
     * by its tile id. When online, all tiles are enabled. If no tiles were added yet, the offline
     * case does nothing.
     */
    public void setAccountSourceTilesVisibility(boolean isConnectToInternet) {
        if (isConnectToInternet) {
            enableAllTiles(true);
        } else {
            if (mTileModelList != null) {
                for (TileModel fileTileModel : mTileModelList) {
                    if ("WHITEBOARD_NEW".equals(fileTileModel.getContentUri())) {
                        mSectionLayoutPresenter.enableTile(fileTileModel.getTileId(), true);
                    } else {
                        mSectionLayoutPresenter.enableTile(fileTileModel.getTileId(), false);
                    }
                }
            }
        }
    }

    /**
     * Implemented by the owner to act on normal clicks, favorite-icon clicks and clicks on
     * inactive tiles; the inactive case passes no view.
     */
    public interface NewSectionViewCallback {
        void onTileClicked(TileView tileView);
        void onFavoriteClicked(TileView tileView);
        void onInactiveTileClicked();
    }
}
