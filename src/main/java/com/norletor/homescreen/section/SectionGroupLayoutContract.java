package com.norletor.homescreen.section;

import com.norletor.homescreen.recycler.TilesSection;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TileModelHelper;

import java.util.List;
import java.util.Set;

/***
 * MVP contract for section group layout view, model and presenter.
 * A section group layout holds section group tiles(parent views) and will
 * manage section group tiles
 */
public interface SectionGroupLayoutContract {
    /**
     * Presenter for a layout that holds several sections and applies tile-level updates across
     * them.
     */
    interface Presenter{
        List<TilesSection> getSections();
        Set<TileModel> getEditSelectionList();
        void updateSections(List<TilesSection> pSections);
        void updateAllTilesNetworkAndContentServicesState(boolean isNetworkConnected, TileModelHelper tileModelHelper);
        void updateTileNetworkAndContentServicesState(String appUri, boolean isNetworkConnected,
                                                      TileModelHelper tileModelHelper);
        void convertLocalToRemoteTile(String appUri, String webAppUrl,
                                                     TileModelHelper tileModelHelper);
        /**
         * Rewrites the shortcut id on tiles that carry oldShortcutId.
         */
        void updateTileShortcutId(long oldShortcutId, long newShortcutId);
    }
}
