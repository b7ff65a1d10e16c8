package com.norletor.homescreen.tile;

/**
 * An interface that implements the callbacks for the Tile Clicks
 */
public interface ITileClickCallback {
    /**
     * Callback for when a tile is tapped
     *
     * @param tile The Tile that is tapped
     */
    void onTileClicked(TileView tile);

    /**
     * Callback for when a Tile is long clicked
     *
     * @param tile The Tile that has been long clicked
     */
    void onTileLongClicked(TileView tile);

    /**
     * Callback for when the add web app button is clicked
     *
     * @param tile The current add web app shortcut Tile button
     */
    void onAddWebAppButtonClicked(TileView tile);

    /**
     * Callback for when the tiles edit Icon is clicked
     *
     * @param tile The tile that the edit Icon has been clicked for
     */
    void onEditIconClicked(TileView tile);

    /**
     * Callback for when the delete Icon is clicked
     *
     * @param tile The tile that the delete Icon has been clicked for
     */
    void onDeleteIconClicked(TileView tile);

    /**
     * Callback for when the tile is added to the Recents
     *
     * @param tile The tile that has been added
     */
    void onShortcutAddedToRecents(TileView tile);

    /**
     * Callback for when the Favorite Icon of the tile is clicked
     *
     * @param tile The Tile for which the Favorite Icon has been clicked
     */
    void onFavoriteIconClicked(TileView tile);

    /**
     * Callback for when changing the state of the label
     *
     * @param isOn Is the label On
     */
    void onEditingLabel(boolean isOn);

    /**
     * Callback for when editing the label has finished
     *
     * @param shortcutBtn The Tile
     */
    void onFinishEditingLabel(TileView shortcutBtn);

    /**
     * Callback for when a Tile is tapped and is Inactive
     *
     * @param tile The Tile that is tapped
     */
    void onInactiveTileClicked(TileView tile);
}
