/*
 * Keeps a titled, ordered list of tile models that forms one section. The list is copied on
 * construction, changed in place by setTiles, addTileToTheTop and removeTileWithId, and compared
 * by title and contents.
 */
package com.norletor.homescreen.recycler;

import androidx.annotation.NonNull;

import com.norletor.homescreen.tile.TileModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TilesSection {
    private String mTitle;
    private ArrayList<TileModel> mItems;

    public TilesSection(final @NonNull String title, @NonNull List<TileModel> items) {
        mTitle = new String(title);
        mItems = new ArrayList<>(items);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(@NonNull String newTitle) {
        mTitle = newTitle;
    }

    /**
     * Returns the internal list itself, so callers' changes alter the section, its equality and
     * its hash.
     */
    public List<TileModel> getTiles() {
        return mItems;
    }

    public void setTiles(@NonNull List<TileModel> tiles) {
        mItems.clear();
        mItems.addAll(tiles);
    }

    void addTileToTheTop(TileModel tile) {
        mItems.add(0, tile);
    }

    /**
     * Removes only the first tile with the matching id; returning right after the removal means
     * the for-each iterator is never advanced over the changed list.
     */
    boolean removeTileWithId(long tileId) {
        for (TileModel item : mItems) {
            if (item.getTileId() == tileId) {
                mItems.remove(item);

                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TilesSection that = (TilesSection) o;
        return Objects.equals(mTitle, that.mTitle) &&
                Objects.deepEquals(mItems, that.mItems);

    }

    @Override
    public int hashCode() {
        // The hash follows the item contents, so it changes whenever the tiles change.
        return Objects.hash(mTitle, mItems);
    }
}
