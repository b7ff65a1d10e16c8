/*
 * Drives an app-store tile's view from an install and download state plus a connectivity flag, on
 * top of the base tile presenter. setState writes the state into the shared TileModel, recomputes
 * the web-app button, then sets transparency, progress, delete, favorite and warning visuals for
 * that state. refreshView and connectivity changes both go back through setState, so the view
 * follows the model's current state. setState does nothing for tiles that are not app tiles.
 * openContent shows no content itself and only reports problems through the ShowWarningMessage
 * callback.
 */
package com.norletor.homescreen.addingapps;

import com.norletor.commonframework.app.State;
import com.norletor.homescreen.apps.ShowWarningMessage;
import com.norletor.homescreen.tile.TileContract;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TilePresenter;

import timber.log.Timber;

public class AddAppsTilePresenter extends TilePresenter {

    /**
     * Receives the no-internet and install-error messages; the ERROR case of setState and
     * openContent both call it, so it must be non-null on those paths.
     */
    private ShowWarningMessage mMessageCallback;
    /**
     * Decides between a progress spinner and a warning while downloading; set by the constructor
     * and changed only through setInsConnectedToInternet.
     */
    private boolean mIsConnectedToInternet;

    AddAppsTilePresenter(TileModel tileModel, TileContract.View tileView, TileMode mode, boolean isConnectedToInternet, ShowWarningMessage messageCallback) {
        super(tileModel, tileView, mode);
        mMessageCallback = messageCallback;
        mIsConnectedToInternet = isConnectedToInternet;
    }

    /**
     * Re-applies the model's stored state only when the flag actually changes, so a tile sitting
     * in DOWNLOADING switches from spinner to warning, or back, without waiting for a new state
     * event.
     */
    void setInsConnectedToInternet(boolean isConnected) {
        if (mIsConnectedToInternet != isConnected) {
            mIsConnectedToInternet = isConnected;
            setState(mTileModel.getState());
        }
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // The button is recomputed here before the state is re-applied; for app tiles setState
        // recomputes it again, and its switch may then replace it.
        updateStoreAppButton();
        if (isAppType()) {
            setState(getState());
        }
    }

    /**
     * Picks the web-app search button: CHECK when the app is marked added or the model is
     * INSTALLED, otherwise DOWNLOAD for app tiles and PLUS for other tiles; outside web-app search
     * the button is hidden. For example, a tile that is not an app tile and not yet added gets
     * PLUS.
     */
    private void updateStoreAppButton() {
        if (mTileModel.getIsWebAppSearch()) {
            TileContract.View.ShowButtonType showType;
            if (mTileModel.getIsStoreAppAdded() || mTileModel.getState() == State.INSTALLED) {
                showType = TileContract.View.ShowButtonType.CHECK;
            } else {
                if (isAppType()) {
                    showType = TileContract.View.ShowButtonType.DOWNLOAD;
                } else {
                    showType = TileContract.View.ShowButtonType.PLUS;
                }
            }
            mTileView.showAddWebAppIcon(showType);
        } else {
            mTileView.hideAddWebAppIcon();
        }
    }

    @Override
    public void setState(State state) {
        if (!isAppType()) {
            return;
        }
        Timber.d("State is: %s", state);
        // The model is updated first so updateStoreAppButton sees the new state, but the added
        // flag it also reads is only updated later in the switch, and the switch's own icon calls
        // win. For example, DELETED after INSTALLED first shows CHECK, then DOWNLOAD.
        mTileModel.setState(state);
        updateStoreAppButton();
        // The warning is cleared on every transition; only the offline download case and ERROR
        // turn it back on.
        mTileView.showAppTileWarning(false);
        switch (state) {
            case UNDEF:
                mTileView.setTransparentMode(false);
                mTileView.hideDeleteIcon();
                mTileView.showProgress(false);
                mTileView.hideFavoriteIcon();
                mTileModel.setIsStoreAppAdded(false);
                break;

            case NOT_INSTALLED:
                mTileView.setTransparentMode(false);
                mTileView.hideDeleteIcon();
                mTileView.hideFavoriteIcon();
                mTileView.showAddWebAppIcon(TileContract.View.ShowButtonType.DOWNLOAD);
                mTileView.showProgress(false);
                mTileModel.setIsStoreAppAdded(false);
                break;

            case DOWNLOADING:
            case PENDING_DOWNLOAD:
                mTileView.setTransparentMode(true);
                mTileView.showDeleteIcon();
                mTileView.hideAddWebAppIcon();
                mTileModel.setIsStoreAppAdded(false);
                // Offline, the download cannot make progress, so the spinner is replaced by the
                // warning; openContent then explains it with the no-internet message.
                if (mIsConnectedToInternet) {
                    mTileView.showProgress(true);
                } else {
                    mTileView.showProgress(false);
                    mTileView.showAppTileWarning(true);
                }
                mTileView.hideFavoriteIcon();
                break;

            case DOWNLOADED:
            case PENDING_INSTALL:
            case INSTALLING:
                mTileView.setTransparentMode(true);
                mTileView.showDeleteIcon();
                mTileView.hideFavoriteIcon();
                mTileView.hideAddWebAppIcon();
                mTileView.showProgress(true);
                mTileModel.setIsStoreAppAdded(false);
                break;

            // The only case that marks the store app as added; the favorite icon is left as it
            // was.
            case INSTALLED:
                mTileView.setTransparentMode(false);
                mTileView.hideDeleteIcon();
                mTileView.showProgress(false);
                mTileView.showAddWebAppIcon(TileContract.View.ShowButtonType.CHECK);
                mTileModel.setIsStoreAppAdded(true);
                break;

            case DELETING:
                mTileView.setTransparentMode(true);
                mTileView.hideDeleteIcon();
                mTileView.hideFavoriteIcon();
                mTileView.hideAddWebAppIcon();
                mTileView.showProgress(true);
                mTileView.showAddWebAppIcon(TileContract.View.ShowButtonType.DOWNLOAD);
                mTileModel.setIsStoreAppAdded(false);
                break;

            case DELETED:
                mTileView.setTransparentMode(false);
                mTileView.hideDeleteIcon();
                mTileView.hideFavoriteIcon();
                mTileView.showProgress(false);
                mTileView.showAddWebAppIcon(TileContract.View.ShowButtonType.DOWNLOAD);
                mTileModel.setIsStoreAppAdded(false);
                break;

            case ERROR:
                mTileView.setTransparentMode(true);
                mTileView.showDeleteIcon();
                mTileView.hideAddWebAppIcon();
                mTileView.showProgress(false);
                mTileView.showAppTileWarning(true);
                mTileModel.setIsStoreAppAdded(false);
                mTileView.showAddWebAppIcon(TileContract.View.ShowButtonType.DOWNLOAD);
                // errorCode travels on the State value; openContent reports the same code again if
                // the user opens a tile still in ERROR.
                mMessageCallback.showInstallError(state.errorCode);
                break;
        }
    }

    @Override
    public void openContent() {
        // Reads the state from the model, so it sees whatever setState last stored.
        State currentState = mTileModel.getState();
        if (!mIsConnectedToInternet && (currentState == State.DOWNLOADING
                || currentState == State.PENDING_DOWNLOAD)) {
            mMessageCallback.showNoInternet();
        } else if (currentState == State.ERROR) {
            mMessageCallback.showInstallError(currentState.errorCode);
        }
    }
}
