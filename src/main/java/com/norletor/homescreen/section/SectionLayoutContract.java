/*
 * Defines the two sides of one section of tiles. The presenter turns a list of tile models into
 * tile views that it gets from the view, places each view at a column and row, and then shows or
 * hides the section. The presenter also owns the display mode, the selected tile models and each
 * tile's enabled state, and it answers lookups by tile id, content URL or package.
 * TilePresenterCreator lets a caller decide how each tile's presenter is built.
 */
package com.norletor.homescreen.section;

import com.norletor.commonframework.app.State;
import com.norletor.homescreen.tile.TileContract;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TilePresenter;
import com.norletor.homescreen.tile.TileView;

import java.util.List;

/***
 * Contract for MVP pattern
 */
public interface SectionLayoutContract {
    /** Section view layer in Model-View-Presenter */
    interface View{
        /** Set the section title */
        void setSectionTitle(String title);
        /** Get the column counts of layout */
        int getColumnCount();
        /** Remove all */
        void removeAllTiles();

        /** Add a tile view at specific position(column id and row id) */
        int addTile(TileView tileView, int column, int row, boolean isMixTile);
        /**
         * SectionLayoutPresenter calls this for every real tile and for every empty filler it
         * places, and attaches a new presenter to each returned view.
         */
        TileView createTileView();
        /**
         * SectionLayoutPresenter reads this type only once, in its constructor. MIX picks the
         * paired small-tile layout, and any other value picks the plain four-column grid.
         */
        void setSectionViewType(SectionLayoutView.SectionViewType type);
        SectionLayoutView.SectionViewType getSectionViewType();
        /**
         * SectionLayoutPresenter calls hide when it is rebuilt from an empty list, and show at the
         * end of any other rebuild.
         */
        void show();
        void hide();
    }

    /** Presenter layer in Model-View-Presenter */
    interface Presenter{
        /** Set the section Id */
        void setSectionId(long pSectionId);
        /** Update section with given tile model list */
        void updateSection(List<TileModel> tileModelList, boolean updateList);
        void updateSection(List<TileModel> tileModelList, boolean updateList,TilePresenter.PreviewUpdater updater);
        /**
         * A null creator gives each tile a plain TilePresenter. SectionLayoutPresenter stores the
         * creator, so later calls to the shorter overloads reuse it.
         */
        void updateSection(List<TileModel> tileModelList, boolean updateList,TilePresenter.PreviewUpdater updater,TilePresenterCreator presenterCreator);
        /** Set section layout tiles display mode */
        void setMode(TilePresenter.TileMode mode);
        TilePresenter.TileMode getMode();
        TileModel getTileModel(long tileId);
        void addTile(TileModel tileModel);
        /**
         * Changes only the model list. The placed views stay until refreshSection or another
         * rebuild.
         */
        void removeTileWithoutUpdate(long tileId);
        void refreshSection();
        void removeTileFromSelectedList(long pTileId);
        void updateState(TileContract.Presenter tilePresenter, State pState);
        boolean updateWebAppPreviewAndTitle(final String contentUrl, final String title, final String thumbnailUrl);
        TileContract.Presenter getTilePresenterFromUrl(final String pContentUrl);
        TileContract.Presenter getAppTileByPackage(String packageName);
        void updateTitleAndUrl(long tileId, String title, String url, boolean isWebApp);
        List<TileModel> getTileSelectedList();
        void setTileSelectedList(List<TileModel> selectedList);
        void selectClickedTile(long pTileId, boolean pSelect);
        void selectAllTiles(boolean pSelect);
        boolean tilesVisible();
        void enableWebApps(boolean enable);
        boolean hasDuplicateName(long tileId, String newName);
        boolean hasDuplicateUrl(long tileId, String newUrl);
        List<TilePresenter> getTilePresenters();
        void removeAll();
        void enableAllTiles(boolean enable);
        /** Refresh views of tiles */
        void refreshAllTiles();
        void disableAllTilesWithAbilityToClick(boolean disable);
        void enableTile(final long tileId, boolean enable);

        @FunctionalInterface
        public interface TilePresenterCreator{
            TilePresenter createTilePresenter(TileModel model, TileView view, TilePresenter.TileMode mode);
        }
    }
}
