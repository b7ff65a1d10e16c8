/*
 * Shows the apps screen: an all-apps section of board apps and a second section filled by
 * ChromeboxApps.Observer, with edit mode, tile deletion and web app previews. onCreateView binds
 * the views, and onViewCreated builds the presenters, callbacks and observers that use them.
 * onDestroyView stops the observers again. NativeApps.Observer reports shortcut lists, which are
 * filtered against a hidden-apps list on an io thread and pushed into the board section on the
 * main thread. WebDataLoader results update tile previews and titles and re-sort the section, but
 * only while mIsInEditMode is false.
 */
package com.norletor.homescreen.apps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.norletor.commonframework.app.State;
import com.norletor.homescreen.HomeScreenApp;
import com.norletor.homescreen.MainContract;
import com.norletor.homescreen.MixPanelUtil;
import com.norletor.homescreen.R;
import com.norletor.homescreen.ScreenBaseFragment;
import com.norletor.homescreen.apps.webloader.IWebDataLoader;
import com.norletor.homescreen.apps.webloader.PageData;
import com.norletor.homescreen.apps.webloader.WebDataLoader;
import com.norletor.homescreen.databinding.FragmentAppsBinding;
import com.norletor.homescreen.menu.ContextualToolbarAppsEditMode;
import com.norletor.homescreen.section.SectionLayoutContract;
import com.norletor.homescreen.section.SectionLayoutPresenter;
import com.norletor.homescreen.smartboard.KappIQBoardUtils;
import com.norletor.homescreen.tile.TileContract;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TilePresenter;
import com.norletor.homescreen.ui.commonviews.HorizontalScroll;
import com.norletor.homescreen.utils.BetaFeatureUtils;
import com.norletor.homescreen.utils.HomeScreenPreferences;
import com.norletor.homescreen.utils.Utils;
import com.norletor.homescreen.utils.apps.ChromeboxApps;
import com.norletor.homescreen.utils.apps.CoreNativeApps;
import com.norletor.homescreen.utils.apps.NativeApps;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import timber.log.Timber;

/**
 * Passes itself to each AppsTilePresenter as its TilePresenter.PreviewUpdater, so previews
 * captured by tiles reach the database through updatePreview.
 */
public class AppsFragment extends ScreenBaseFragment implements
        TilePresenter.PreviewUpdater, ShowWarningMessage {

    private CoreNativeApps.Observer mCoreAppsObserver;
    private NativeApps.Observer mNativeAppsObserver;
    /**
     * All three observers are created in onViewCreated and stopped in onDestroyView;
     * mChromeboxAppsObserver stays null unless KappIQBoardUtils.isScalerBoard() is true, so every
     * use checks it for null first.
     */
    private ChromeboxApps.Observer mChromeboxAppsObserver;
    private ContextualToolbarAppsEditMode mEditModeContextualToolbar;
    private SectionLayoutPresenter mChromeboxAppsLayoutPresenter;
    private DeleteDialogsController mDeleteDialogsController;
    private AppsSectionView mBoardAppsView;
    private AppsSectionView mChromeAppsView;
    private SectionLayoutPresenter mBoardAppsLayoutPresenter;
    /**
     * Loads page data for web search apps that have no thumbnail yet; its listener feeds
     * updateWebAppPreview.
     */
    private IWebDataLoader mWebDataLoader;
    private HorizontalScroll mBoardAppsScrollView;
    private View mScrollViewLayout;
    private View mAppsLayout;
    /**
     * Set true on entering edit mode and again when tile title editing ends; while true,
     * updateWebAppPreview drops loaded previews, and handleStopEditMode reads it to decide whether
     * to queue preview loads before clearing it.
     */
    private boolean mIsInEditMode = false;
    private NewAppsTipsView mNewAppsTipsView;

    public static AppsFragment newInstance() {
        return new AppsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the returned root is attached by the fragment
        // framework; every view field captured here must be set before onViewCreated dereferences
        // it.
        FragmentAppsBinding binding = FragmentAppsBinding.inflate(inflater, container, false);
        mBoardAppsScrollView = binding.boardAppsContentLayout;
        mEditModeContextualToolbar = binding.toolbarEditMode;
        mNewAppsTipsView = binding.newAppsTipsLayoutView;
        mBoardAppsView = binding.boardAppsSectionLayoutView;
        mChromeAppsView = binding.chromeAppsSectionLayoutView;
        mAppsLayout = binding.appsLayout;
        mScrollViewLayout = binding.boardAppsScrollViewLayout;
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        // Toolbar buttons act on the board apps section, which owns the tile selection.
        mEditModeContextualToolbar.setOnButtonClickListener(
                button -> mBoardAppsView.editModeContextualToolbarButtonClicked(button));

        mBoardAppsLayoutPresenter = new SectionLayoutPresenter(getString(R.string.all_apps),
                mBoardAppsView.getLayoutView(), false
        );
        // Selection counts from the board section reach handleTileSelectionChange, which updates
        // the toolbar.
        mBoardAppsLayoutPresenter.setTileSelectionChangeListener(this::handleTileSelectionChange);
        mBoardAppsView.setLayoutPresenter(mBoardAppsLayoutPresenter);
        mBoardAppsView.setDatabaseWriter(getDatabaseWriter());
        // Routes section view events to the fragment's mode handling, the hole overlay of the main
        // view, the delete controller and the native apps observer.
        mBoardAppsView.setBoardAppsSectionViewCallback(new AppsSectionView.AppsSectionViewCallback() {
            @Override
            public void startNormalMode() {
                handleStartNormalMode();
            }

            @Override
            public void startEditMode() {
                handleStartEditMode();
            }

            @Override
            public void startEditingTile(RectF rect, Fragment fragment) {
                getMainView().showHoleWithContainer(rect, fragment);
            }

            @Override
            public void stopEditingTile(long tileId, String title, String url) {
                getMainView().hideHole(true);
                updateTitleAndUrl(tileId, title, url);
                getDatabaseWriter().updateWebApp(tileId, title, url);
                mIsInEditMode = true;
            }

            @Override
            public void startDeletingTiles(List<TileModel> allDeletingTileModel) {
                mDeleteDialogsController.prepareDeletingDialogs(allDeletingTileModel);
            }

            @Override
            public void startAddingNewTiles() {
                handleStartAddingNewTiles();
            }

            @Override
            public void showNeedInternetToast() {
                showInternetError();
            }

            @Override
            public void exitEditTitleEditing() {
                getMainView().hideHole(true);
                mIsInEditMode = true;
            }

            @Override
            public void undoInstalling(String packageName) {
                mNativeAppsObserver.cancelInstalling(packageName);
            }
        });

        mChromeboxAppsLayoutPresenter = new SectionLayoutPresenter(getString(R.string.chromebox_apps),
                mChromeAppsView.getLayoutView(), false
        );
        mChromeAppsView.setDatabaseWriter(getDatabaseWriter());
        mChromeAppsView.setLayoutPresenter(mChromeboxAppsLayoutPresenter);

        // Clicks on the background areas outside the tiles leave edit mode.
        mAppsLayout.setOnClickListener(v -> handleStopEditMode());

        mScrollViewLayout.setOnClickListener(v -> handleStopEditMode());

        mNativeAppsObserver = new NativeApps.Observer(context);
        mNativeAppsObserver.startTrackingAppsChanges(new NativeApps.NativeAppsChangesListener() {
            @Override
            public void onAppStateChanged(String packageName, State state) {
                handleAppStateChanged(packageName, state);
            }

            @Override
            public void onAppsChanged(List<TileModel> shortcuts) {
                // Both sources emit once, so zipWith yields a single filtered list. A shortcut is
                // dropped when any hidden app's package equals its app URI; for example, shortcuts
                // with URIs pkg.a and pkg.b against hidden [pkg.b] give [pkg.a]. When
                // Utils.showAllInstalledApps is true, the empty hidden list keeps every shortcut.
                // The work runs on the io scheduler, the result is delivered on the main thread,
                // and the subscription is tracked in the inherited mDisposable.
                mDisposable.add(
                        Observable.fromCallable(() -> {
                                    if (Utils.showAllInstalledApps(context)) {
                                        return new ArrayList<HiddenApp>();
                                    }
                                    String data = Utils.readJsonFromAssets("BlackList.json", context);
                                    return new Gson().fromJson(data, BlackList.class).getHiddenApps();
                                }
                        )
                        .zipWith(Observable.fromIterable(shortcuts).toList().toObservable(),
                            (hiddenApps, shortcutTiles) -> shortcutTiles.stream()
                                    .filter(shortcut -> hiddenApps.stream()
                                            .noneMatch(hiddenApp -> hiddenApp.getPackage().equals(shortcut.getAppUri()))
                                    )
                                    .collect(Collectors.toList())
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(shortcutTileModels -> handleAddShortcutsToAllApps(shortcutTileModels))
                );
            }
        });

        // Any core app change ignores its arguments and triggers a full shortcut refresh, whose
        // result comes back through onAppsChanged above.
        mCoreAppsObserver = new CoreNativeApps.Observer(context);
        mCoreAppsObserver.startTrackingAppsChanges(
                (packageName, erasableAppTiles) ->
                        mNativeAppsObserver.refreshAllAppsShortcuts()
        );

        // On other boards the observer stays null, and onStart then empties and hides the second
        // section.
        if (KappIQBoardUtils.isScalerBoard()) {
            mChromeboxAppsObserver = new ChromeboxApps.Observer(context);
            mChromeboxAppsObserver.startTrackingAppsChanges(this::updateChromeboxSection);
        }

        mWebDataLoader = new WebDataLoader();
        // Only pages with an icon update a tile; the icon's href becomes the preview URL, matched
        // to the tile by the page URL.
        mWebDataLoader.setOnDataLoadedListener(new IWebDataLoader.Listener() {
            @Override
            public void onDataLoaded(PageData pageData) {
                if (pageData.getPageIcon() != null) {
                    updateWebAppPreview(pageData.getPageUrl(), pageData.getPageTitle(), pageData.getPageIcon().getHref());
                }
            }
        });

        // Deletion runs in steps: startDeletingTiles prepares the dialogs, hideSelectedTiles
        // removes the tiles from view only, and then undo or remove finishes the action.
        mDeleteDialogsController = new DeleteDialogsController(context, getDialogService());
        mDeleteDialogsController.setDeleteUndoViewCallback(new DeleteDialogsController.DeleteUndoViewCallback() {
            @Override
            public void hideSelectedTiles(List<TileModel> selectedAppTileModels) {
                hideSelectedApps(selectedAppTileModels);
            }

            // Hidden tiles were removed only from the presenter, so refreshing the shortcuts
            // brings them back.
            @Override
            public void undoClicked() {
                handleStopEditMode();
                mNativeAppsObserver.refreshAllAppsShortcuts();
            }

            @Override
            public void removeClicked(List<TileModel> allDeletingTileModel) {
                handleStopEditMode();
                // Leaves edit mode first, then deletes the apps through the native apps observer.
                mNativeAppsObserver.delete(allDeletingTileModel);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops every observer and clears every listener set in onViewCreated, so no callback that
        // touches this fragment's views outlives them; super runs last.
        mCoreAppsObserver.stopTrackingChanges();
        mNativeAppsObserver.stopTrackingChanges();
        if (mChromeboxAppsObserver != null) {
            mChromeboxAppsObserver.stopTrackingChanges();
        }
        mWebDataLoader.destroy();
        mDeleteDialogsController.setDeleteUndoViewCallback(null);
        mScrollViewLayout.setOnClickListener(null);
        mAppsLayout.setOnClickListener(null);
        mBoardAppsView.setBoardAppsSectionViewCallback(null);
        mBoardAppsLayoutPresenter.setTileSelectionChangeListener(null);
        mChromeboxAppsLayoutPresenter.setTileSelectionChangeListener(null);
        mEditModeContextualToolbar.setOnButtonClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Context context = getContext();
        // The section is requested only when the observer exists, the context is present and the
        // feature is enabled; the tiles then arrive in updateChromeboxSection. In every other case
        // the section is emptied and hidden.
        if (mChromeboxAppsObserver != null && context != null && ChromeboxApps.isChromeboxAppsEnabled(context)) {
            mChromeboxAppsObserver.requestChromeboxAppsTiles();
        } else {
            mChromeboxAppsLayoutPresenter.removeAll();
            mChromeAppsView.setVisibility(View.GONE);
        }

        // The tips view shows only when both settings allow it and the opened flag in
        // HomeScreenPreferences is still false.
        if (context != null && BetaFeatureUtils.isAptoideEnabled(context) && Utils.isAllowAppStoreEnabled(context)
                && !HomeScreenPreferences.getInstance(context).getAptoideOpened()) {
            mNewAppsTipsView.show(true);
        } else {
            mNewAppsTipsView.hide(false);
        }

        getMainView().setSelectedNavigationBarButton(MainContract.NavigationBarButton.APPS);
        // Refreshes on every start, so apps changed while the fragment was stopped are picked up.
        refreshAppsLibrary();
    }

    public void refreshAppsLibrary() {
        mNativeAppsObserver.refreshAllAppsShortcuts();
    }

    // Sorts the tiles alphabetically while keeping leading app store / add-new tiles in front.
    public void refreshSectionLayoutForTileLabelChange() {
        // Sorts the whole list unless the first tiles are app store or add-new tiles. For example,
        // [AppStore, AddNew, Zoo, Apple] becomes [AppStore, AddNew, Apple, Zoo]. When both leading
        // tiles are special but not app store followed by add-new (add-new first, for instance),
        // nothing is reordered.
        final List<TilePresenter> presenters = mBoardAppsLayoutPresenter.getTilePresenters();
        final int size = presenters.size();
        // Zero or one tile has no order to fix, and presenters.get(1) below needs at least two
        // tiles.
        if (size <= 1) {
            return;
        }

        final TilePresenter firstTile = presenters.get(0);
        final TilePresenter secondTile = presenters.get(1);
        List<TileModel> tileModels = new ArrayList<>();

        for (TilePresenter tilePresenter : presenters) {
            tileModels.add(tilePresenter.getTileModel());
        }

        boolean isFirstTileImportant = firstTile.isAppStore() || firstTile.isAddNew();
        boolean isSecondTileImportant = secondTile.isAppStore() || secondTile.isAddNew();
        boolean isFirstSecondImportant = firstTile.isAppStore() && secondTile.isAddNew();
        if (!isFirstTileImportant) {
            // With an ordinary first tile, the whole list is sorted, including any special tile
            // further back.
            Collections.sort(tileModels, Utils.getTileModelAlphaSort());
            mBoardAppsLayoutPresenter.updateSection(tileModels, true);
        } else if (!isSecondTileImportant) {
            // With two tiles, the single tile after the pinned one is already in order.
            if (size > 2) {
                TileModel important = tileModels.remove(0);
                Collections.sort(tileModels, Utils.getTileModelAlphaSort());
                tileModels.add(0, important);
                mBoardAppsLayoutPresenter.updateSection(tileModels, true);
            }
        } else if (isFirstSecondImportant) {
            // At least two tiles must follow the two pinned ones for a sort to change anything.
            if (size > 3) {
                TileModel first = tileModels.remove(0);
                TileModel second = tileModels.remove(0);
                Collections.sort(tileModels, Utils.getTileModelAlphaSort());
                tileModels.add(0, second);
                tileModels.add(0, first);
                mBoardAppsLayoutPresenter.updateSection(tileModels, true);
            }
        }
    }

    private void enqueueNoPreviewAppsForUpdate() {
        final List<TilePresenter> presenters = mBoardAppsLayoutPresenter.getTilePresenters();
        // Only web search apps with no thumbnail and a tile id above zero are loaded; results
        // arrive later through the loader's listener.
        for (TilePresenter tilePresenter : presenters) {
            TileModel model = tilePresenter.getTileModel();
            if (!model.isWebSearchApp()) {
                continue;
            }
            String origUrl = model.getContentUri();
            if (model.getThumbnailBitmap() == null && model.getTileId() > 0) {
                mWebDataLoader.startLoading(origUrl);
            }
        }
    }

    @Override
    public void onPause() {
        // Leaves every edit state when paused; unlike handleStopEditMode, it neither clears
        // mIsInEditMode nor queues preview loads.
        mNewAppsTipsView.stopEditMode();
        mBoardAppsView.stopEditMode();
        mChromeAppsView.stopEditMode();
        super.onPause();
    }

    @Override
    public boolean onNavigationBarItemClicked(int itemId) {
        // Returns false until the fragment is added and the board view exists; after that, the
        // board view's result is passed through.
        return isAdded() && mBoardAppsView != null && mBoardAppsView.navigationBarItemClicked();
    }

    @Override
    public void stopEditMode() {
        handleStopEditMode();
    }

    @Override
    public boolean isInEditMode() {
        // Read from the board view rather than mIsInEditMode, which can differ, for instance
        // staying true after title editing ends.
        return mBoardAppsView.isEditMode();
    }

    /**
     * Reached through the section callback; restores the light background, resets and hides the
     * toolbar, rechecks connectivity and stops edit mode in all three views.
     */
    private void handleStartNormalMode() {
        getMainView().hideHole(true);
        getMainView().showLightBackground();
        mEditModeContextualToolbar.resetButtonStates();
        mEditModeContextualToolbar.setVisibility(View.GONE);
        checkNetworkConnectivityAndNotifyAsChanged();
        mNewAppsTipsView.stopEditMode();
        mBoardAppsView.stopEditMode();
        mChromeAppsView.stopEditMode();
        mIsInEditMode = false;
    }

    /**
     * The second section goes into an inactive state while the board section is being edited.
     */
    private void handleStartEditMode() {
        mIsInEditMode = true;
        getMainView().showDarkBackground();
        mEditModeContextualToolbar.setVisibility(View.VISIBLE);
        mNewAppsTipsView.startEditMode();
        mChromeAppsView.startInactiveState();
    }

    private void handleStopEditMode() {
        mNewAppsTipsView.stopEditMode();
        mBoardAppsView.stopEditMode();
        mChromeAppsView.stopEditMode();
        // Preview loads are queued only when edit mode was active and the device is online;
        // clearing the flag afterwards lets updateWebAppPreview accept results again.
        if (mIsInEditMode && Utils.isConnectedToInternet(getActivity())) {
            enqueueNoPreviewAppsForUpdate();
        }
        mIsInEditMode = false;
    }

    private void hideSelectedApps(List<TileModel> selectedAppTileModels) {
        for (TileModel appTileModel : selectedAppTileModels) {
            // Each tile is removed without a redraw and dropped from the selection; the single
            // refreshSection afterwards redraws the section once.
            mBoardAppsLayoutPresenter.removeTileWithoutUpdate(appTileModel.getTileId());
            mBoardAppsLayoutPresenter.removeTileFromSelectedList(appTileModel.getTileId());
        }
        mBoardAppsLayoutPresenter.refreshSection();
    }

    private void handleStartAddingNewTiles() {
        getMainView().switchToAppsAddingFragment();
    }

    private void handleTileSelectionChange(int totalCount,
                                           int selectedCount) {
        // True when every selected tile has canDelete false: three selected tiles that cannot be
        // deleted give 3 == 3, while one deletable tile among them gives 2 != 3.
        final boolean allSelected =
                getNumberOfSelectedKnownLocalApps() == selectedCount;
        mEditModeContextualToolbar
            .handleTileSelectionChange(totalCount, selectedCount, allSelected);
    }

    private void handleAppStateChanged(final String packageName,
                                       final State state) {
        final SectionLayoutContract.Presenter presenter = mBoardAppsView.getLayoutView().getPresenter();
        // A known package updates its tile's state in place; an unknown package that becomes
        // INSTALLED triggers a full refresh so its tile appears, and other states for unknown
        // packages are ignored.
        final TileContract.Presenter tilePresenter = presenter.getAppTileByPackage(packageName);
        if (tilePresenter != null) {
            presenter.updateState(tilePresenter, state);
        } else if (state == State.INSTALLED) {
            Timber.d("App installed, refreshing all apps.");
            mNativeAppsObserver.refreshAllAppsShortcuts();
        }
    }

    private void handleAddShortcutsToAllApps(List<TileModel> shortcutTileModels) {
        // An empty list leaves the section untouched. The factory gives each AppsTilePresenter the
        // inherited connectivity flag and this fragment as its preview updater; the app count is
        // sent only while the inherited mShouldSendToMixPanel is true and then cleared.
        if (!shortcutTileModels.isEmpty()) {
            mBoardAppsView.getLayoutView().getPresenter().updateSection(
                    shortcutTileModels,
                    true,
                    this,
                    (model, view, showExternalToast) -> new AppsTilePresenter(model, view, showExternalToast, mIsConnectedToInternet, this));
            if (mShouldSendToMixPanel) {
                MixPanelUtil.sendCount(getActivity(), "Apps", shortcutTileModels.size());
                mShouldSendToMixPanel = false;
            }

            checkNetworkConnectivityAndNotifyAsChanged();
            restoreScrollOnNextLayout(mBoardAppsScrollView);
        }
    }

    public void updateTitleAndUrl(final long tileId, final String title, String origUrl) {
        // Updates only the presenter; the database write happens in the stopEditingTile callback.
        mBoardAppsLayoutPresenter.updateTitleAndUrl(tileId, title, origUrl, true);
    }

    @Override
    public void updatePreview(long shortcutId, Bitmap preview) {
        getDatabaseWriter().updatePreviewImage(shortcutId, preview);
    }

    private int getNumberOfSelectedKnownLocalApps() {
        int count = 0;
        // Counts the selected tiles whose canDelete is false.
        for (TileModel tileModel : mBoardAppsLayoutPresenter.getTileSelectedList()) {
            if (!tileModel.canDelete()) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void onNetworkConnectivityChanged(boolean connected) {
        super.onNetworkConnectivityChanged(connected);
        // The presenter is null until onViewCreated runs, hence the check; web apps are enabled or
        // disabled only while tiles are visible.
        if (mBoardAppsLayoutPresenter != null
                && mBoardAppsLayoutPresenter.tilesVisible()) {
            mBoardAppsLayoutPresenter.enableWebApps(connected);
        }
        // A regained connection is a chance to load previews that failed or were skipped while
        // offline.
        if (connected) {
            enqueueNoPreviewAppsForUpdate();
        }

        notifyAppsOnConnectionStatus(connected);
    }

    private void notifyAppsOnConnectionStatus(boolean isConnected) {
        // Only AppsTilePresenter tiles receive the flag; other presenters are skipped.
        for (TilePresenter tilePresenter : mBoardAppsLayoutPresenter.getTilePresenters()) {
            if (tilePresenter instanceof AppsTilePresenter) {
                ((AppsTilePresenter) tilePresenter).setIsConnectedToInternet(isConnected);
            }
        }
    }

    protected void updateWebAppPreview(String origUrl, String title, String previewUrl) {
        // Results during edit mode are dropped; the thumbnail stays null, so the enqueue on
        // leaving edit mode loads it again.
        if (mIsInEditMode) {
            return;
        }

        // Re-sorts only when the presenter reports a change, since a new title can move the tile
        // in alphabetical order.
        if (mBoardAppsLayoutPresenter.updateWebAppPreviewAndTitle(origUrl, title, previewUrl)) {
            refreshSectionLayoutForTileLabelChange();
        }
    }

    @Override
    protected int getScrollXToSave() {
        return mBoardAppsScrollView.getScrollX();
    }

    private void updateChromeboxSection(List<TileModel> tileModels) {
        // The database visibility flag is the inverse of hasConnectButtonOrEmpty. An empty list
        // with that flag true hides the section. An empty list otherwise gets one default
        // TileModel added to the caller's list, so the section shows a single tile. Tiles use
        // plain TilePresenter with no preview updater.
        mChromeAppsView.setVisibility(View.VISIBLE);
        mChromeboxAppsLayoutPresenter.removeAll();
        boolean hasConnectButtonOrEmpty = ChromeboxApps.hasConnectButtonOrEmpty(tileModels);
        HomeScreenApp.getInstance().getDatabaseWriter().setChromeboxShortcutsVisibile(!hasConnectButtonOrEmpty);
        if (tileModels.isEmpty()) {
            if (hasConnectButtonOrEmpty) {
                mChromeAppsView.setVisibility(View.GONE);
                return;
            }

            tileModels.add(new TileModel());
        }
        mChromeboxAppsLayoutPresenter.updateSection(tileModels, true, null, TilePresenter::new);
    }

    @Override
    public void showNoInternet() {
        showInternetError();
    }

    @Override
    public void showInstallError(int error) {
        // The numeric error code is formatted into the warning text.
        showNeedInteractiveToast(getString(R.string.warning_install_app_failed, Integer.valueOf(error)));
    }

    @Override
    public String getNoNetworkMessage() {
        return getResources().getString(R.string.no_network_apps_library);
    }

    @Override
    public String getTagForNoNetworkFragment() {
        return "NO_NETWORK_APPS_FRAGMENT_TAG";
    }
}
