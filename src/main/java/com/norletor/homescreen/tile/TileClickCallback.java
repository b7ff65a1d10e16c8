/*
 * Handles two actions: opening a tile's content on a plain click and toggling its favourite state.
 * Every other callback is empty.
 */
package com.norletor.homescreen.tile;

import com.norletor.homescreen.MixPanelUtil;

/**
 * Default implementation of interface ITileClickCallback.
 */
public class TileClickCallback implements ITileClickCallback {
  @Override
  public void onInactiveTileClicked(TileView view) {

  }

  @Override
  public void onTileClicked(TileView view) {
    TileContract.Presenter presenter = view.getPresenter();
    // Content opens only when the presenter exists, the tile is in NORMAL mode and it is not a
    // folder, so clicks in other modes or on folders do nothing here.
    if (presenter != null && presenter.getMode() == TilePresenter.TileMode.NORMAL
            && presenter.getTileType() != TileModel.TileType.FOLDER) {
      presenter.openContent();
    }
  }

  @Override
  public void onShortcutAddedToRecents(TileView view) {
  }

  @Override
  public void onTileLongClicked(TileView view) {
  }

  @Override
  public void onDeleteIconClicked(TileView view) {
  }

  @Override
  public void onEditIconClicked(TileView view) {
  }

  @Override
  public void onEditingLabel(boolean isEditingLabel) {
  }

  @Override
  public void onFinishEditingLabel(TileView view) {
  }

  @Override
  public void onFavoriteIconClicked(TileView view) {
    TileContract.Presenter presenter = view.getPresenter();
    presenter.setIsFavorited(!presenter.isFavorited());

    TileModel tileModel = view.getPresenter().getTileModel();
    // isFavorited is read again after the toggle, so the event carries the new state: a tile that
    // was not favourited reports true.
    MixPanelUtil.sendPinningTile(view.getContext(), tileModel, presenter.isFavorited());
  }

  @Override
  public void onAddWebAppButtonClicked(TileView view) {
  }
}
