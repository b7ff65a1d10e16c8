/*
 * Extends the generic tile presenter for app tiles, so the tile shows where each app is in its
 * install lifecycle. setState maps the app-tile states to delete and favourite icons,
 * transparency, progress and warning visibility, and the stored internet flag decides whether a
 * downloading tile shows progress or a warning. setIsConnectedToInternet re-applies the model's
 * current state when the flag changes. openContent uses the same flag and state to show a message
 * through ShowWarningMessage instead of opening the app.
 */
package com.norletor.homescreen.apps;

import com.norletor.commonframework.app.State;
import com.norletor.homescreen.tile.TileContract;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TilePresenter;

public class AppsTilePresenter extends TilePresenter {

  private boolean mIsConnectedToInternet;
  private ShowWarningMessage mMessageCallback;

  /**
   * Creates the presenter for an app tile
   *
   * @param tileModel             TileModel from source
   * @param tileView              TileView for presenter to manage
   * @param tileMode              Refers to tile modes like NORMAL and EDIT
   * @param isConnectedToInternet Whether the device is connected to the internet
   * @param messageCallback       Callback for showing warning messages
   */
  AppsTilePresenter(TileModel tileModel, TileContract.View tileView, TileMode tileMode,
      boolean isConnectedToInternet, ShowWarningMessage messageCallback) {
    super(tileModel, tileView, tileMode);
    mMessageCallback = messageCallback;
    this.mIsConnectedToInternet = isConnectedToInternet;
  }

  void setIsConnectedToInternet(boolean isConnectedToInternet) {
    // State is re-applied only on an actual change, so an ERROR tile does not report its error
    // again for an unchanged flag.
    if (mIsConnectedToInternet != isConnectedToInternet) {
      mIsConnectedToInternet = isConnectedToInternet;
      setState(mTileModel.getState());
    }
  }

  @Override
  public void setState(State state) {
    // Tiles that are not app types ignore state changes entirely, including the model update.
    if (!isAppType()) {
      return;
    }
    // Delete icons appear only outside EDIT mode; in EDIT mode they are hidden for every state
    // that would otherwise show them.
    boolean isNormalMode = getMode() != TileMode.EDIT;
    mTileModel.setState(state);

    // The warning is cleared first so each state starts without it; only the offline downloading
    // branch and ERROR turn it back on.
    mTileView.showAppTileWarning(false);
    switch (state) {
      case DELETING:
        mTileView.setTransparentMode(true);
        mTileView.hideDeleteIcon();
        mTileView.hideFavoriteIcon();
        mTileView.hideAddWebAppIcon();
        mTileView.showProgress(true);
        mTileModel.setIsStoreAppAdded(false);
        mTileView.hideFavoriteIcon();
        break;
      case UNDEF:
      case NOT_INSTALLED:
      case DELETED:
        mTileView.setTransparentMode(false);
        mTileView.hideDeleteIcon();
        mTileView.showProgress(false);
        break;
      case INSTALLING:
      case DOWNLOADED:
      case PENDING_INSTALL:
        mTileView.setTransparentMode(true);
        if (isNormalMode) {
          mTileView.showDeleteIcon();
        } else {
          mTileView.hideDeleteIcon();
        }
        mTileView.hideFavoriteIcon();
        mTileView.hideAddWebAppIcon();
        mTileView.showProgress(true);
        break;
      case DOWNLOADING:
      case PENDING_DOWNLOAD:
        mTileView.setTransparentMode(true);
        if (isNormalMode) {
          mTileView.showDeleteIcon();
        } else {
          mTileView.hideDeleteIcon();
        }
        mTileView.hideAddWebAppIcon();
        if (mIsConnectedToInternet) {
          mTileView.showProgress(true);
          mTileView.showAppTileWarning(false);
        } else {
          mTileView.showProgress(false);
          mTileView.showAppTileWarning(true);
        }
        break;
      case INSTALLED:
        mTileView.setTransparentMode(false);
        mTileView.hideDeleteIcon();
        mTileView.showProgress(false);
        // The favourite display is refreshed only for tiles whose model allows favouriting.
        if (!mTileModel.canBeFavorite()) {
          break;
        }
        setIsFavorited(isFavorited());
        break;
      case ERROR:
        mTileView.setTransparentMode(true);
        if (isNormalMode) {
          mTileView.showDeleteIcon();
        } else {
          mTileView.hideDeleteIcon();
        }
        mTileView.hideAddWebAppIcon();
        mTileView.showProgress(false);
        mTileView.showAppTileWarning(true);
        // Entering ERROR also reports the state's error code at once.
        mMessageCallback.showInstallError(state.errorCode);
        break;
      default:
        break;
    }
  }

  @Override
  public void openContent() {
    State state = mTileModel.getState();

    //If not connected to internet and downloading - show toaster with the corresponding text
    if (!mIsConnectedToInternet && (state == State.DOWNLOADING || state == State.PENDING_DOWNLOAD)) {
      mMessageCallback.showNoInternet();
    } else if (state == State.ERROR) {
      mMessageCallback.showInstallError(state.errorCode);
    } else {
      super.openContent();
    }
  }
}
