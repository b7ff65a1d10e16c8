/*
 * Runs the Files library screen: a fragment that builds the tile list, the source, folder and sort
 * bars, search and the undo toast around one shared FilesModel, which holds the current source,
 * working directory and sort. Source, folder and sort changes are made on the model, then
 * refreshFilesLibraryContent lists again: non-SLS sources as one Single on the io scheduler, the
 * SLS source a page at a time, both ending in showSortingResults and the section presenter.
 * mLoadDisposable keeps one listing live at a time, while other subscriptions gather in
 * mDisposables until onDestroyView. The three setters called by newInstance must run before
 * onCreateView, which makes the presenters, bars and search object that onViewCreated and the
 * later callbacks use.
 */
package com.norletor.homescreen.files;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.filemanager.FileType;
import com.norletor.filemanager.FilesMoveResult;
import com.norletor.homescreen.HomeScreenApp;
import com.norletor.homescreen.R;
import com.norletor.homescreen.ScreenBaseFragment;
import com.norletor.homescreen.backstack.BackStackManager;
import com.norletor.homescreen.backstack.StackItem;
import com.norletor.homescreen.databinding.FragmentFilesBinding;
import com.norletor.homescreen.files.delete.DeleteController;
import com.norletor.homescreen.files.delete.DeleteTileModel;
import com.norletor.homescreen.files.folders.ContextualFolderBarModel;
import com.norletor.homescreen.files.folders.ContextualFolderBarPresenter;
import com.norletor.homescreen.files.newfiles.NewFilesUtil;
import com.norletor.homescreen.files.newfiles.NewFilesView;
import com.norletor.homescreen.files.search.FilesSearch;
import com.norletor.homescreen.files.sorting.ContextualSortBar;
import com.norletor.homescreen.files.sorting.SortType;
import com.norletor.homescreen.files.sorting.SortingResult;
import com.norletor.homescreen.files.sources.Category;
import com.norletor.homescreen.files.sources.ContextualSourceBar;
import com.norletor.homescreen.files.sources.SourceCategory;
import com.norletor.homescreen.files.sources.SourceTipPopup;
import com.norletor.homescreen.files.sources.SourceType;
import com.norletor.homescreen.files.tips.TipsViewManager;
import com.norletor.homescreen.files.undo.UndoView;
import com.norletor.homescreen.menu.ContextualDropDown;
import com.norletor.homescreen.menu.ContextualDropDownAdapter;
import com.norletor.homescreen.menu.DropDownItem;
import com.norletor.homescreen.personalization.FreemiumConfig;
import com.norletor.homescreen.personalization.FreemiumHelper;
import com.norletor.homescreen.recycler.LocationRecord;
import com.norletor.homescreen.recycler.TileAdapter;
import com.norletor.homescreen.recycler.TileLayoutManager;
import com.norletor.homescreen.recycler.TilesSection;
import com.norletor.homescreen.settings.FilesLibrarySettingsProvider;
import com.norletor.homescreen.MainContract;
import com.norletor.homescreen.accessmanager.IAccessManager;
import com.norletor.homescreen.accessmanager.RequestLockResponse;
import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.homescreen.provider.database.DatabaseWriter;
import com.norletor.homescreen.provider.database.Shortcut;
import com.norletor.homescreen.tile.TileContract;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TilePresenter;
import com.norletor.homescreen.utils.TileModifier;
import com.norletor.homescreen.tile.TileModelHelper;
import com.norletor.homescreen.tile.TileView;
import com.norletor.homescreen.utils.BetaFeatureUtils;
import com.norletor.homescreen.utils.EntitlementUtils;
import com.norletor.homescreen.utils.FileUtils;
import com.norletor.homescreen.utils.HomeScreenPreferences;
import com.norletor.homescreen.utils.IDeleteCSFilesHelper;
import com.norletor.homescreen.utils.Utils;
import com.norletor.userserviceclient.EntitlementProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The Files library: the source bar (board, shared, USB, cloud, recent and downloaded files), the
 * folder bar, the sort bar and the tiles of the current folder, which FilesModel lists. Folders
 * open on a click and back goes up as the back stack says.
 */
public class FilesFragment extends ScreenBaseFragment implements
        FilesSectionGroupLayoutView.FilesSectionGroupViewCallback,
        FilesSectionGroupLayoutPresenter.FilesSectionGroupPresenterCallback,
        ContextualSourceBar.OnFileSourceEventsListener,
        ContextualFolderBarPresenter.OnFolderSelectedListener,
        ContextualSortBar.OnFileSortEventsListener,
        FilesModel.FileSourceUpdateListener {
    private static final String TAG = "FilesFragment";
    /**
     * Argument key read in onViewCreated: when true the USB source opens instead of the saved one,
     * unless a folder to open is set, which picks the board source instead.
     */
    static final String SHOW_USB = "SHOW_USB";

    private EntitlementProvider mEntitlementProvider;
    private FilesModel mFilesModel;
    private IDeleteCSFilesHelper mDeleteCSFilesHelper;
    /**
     * Read once by onViewCreated, which opens it after the source is chosen and then sets it back
     * to null; a value set after the view exists waits for the next view creation.
     */
    private String mFolderToOpen;

    /**
     * Set by onCreateView and not cleared afterwards; the null checks on it guard calls made
     * before the first view.
     */
    private FragmentFilesBinding mBinding;
    /**
     * Both the recycler's layout manager and the owner of the shown sections: showSortingResults
     * reads and replaces its sections, and the end-of-list check reads its scroll offset.
     */
    private FilesSectionGroupLayoutPresenter mPresenter;
    /**
     * Holds the path the folder bar shows; refreshFilesLibraryContent sets it on each listing and
     * showFiles gives it the folder's children.
     */
    private ContextualFolderBarModel mFolderBarModel;
    private ContextualFolderBarPresenter mFolderBarPresenter;
    /**
     * Adapter of the drop-down now shown in the shared list; onDropDownItemClicked compares it
     * with the sort bar's adapter to tell a sort pick from a source pick. Null while no drop-down
     * is open.
     */
    private BaseAdapter mOpenDropDownAdapter;
    /**
     * Set by enterSearchMode and cleared by exitSearchMode; handleBackPress uses it to send back
     * presses to the search first.
     */
    private boolean mInSearchMode;
    /**
     * The last undo toast made by startDeletingFiles; while it is shown, back goes to it before
     * anything else.
     */
    private UndoView mUndoView;
    private FilesSearch mFilesSearch;
    /** A tile favourited or opened before Home kept it gets the new shortcut's id. */
    private final DatabaseWriter.Listener mShortcutListener = new DatabaseWriter.Listener() {
        @Override
        public void onInsertShortcut(Shortcut shortcut) {
            // The insert is handled on the UI thread by posting to the root view; the binding is
            // checked again inside because the task runs later.
            if (shortcut != null && mBinding != null) {
                mBinding.getRoot().post(() -> {
                    if (mBinding != null) {
                        // Both the folder's tiles and the search results get the id, so a later
                        // favourite or recent on either goes through insertFavorite or
                        // insertRecent instead of inserting a second shortcut.
                        mBinding.filesSectionGroupLayoutView.assignShortcutId(shortcut);
                        mFilesSearch.assignShortcutId(shortcut);
                    }
                });
            }
        }
    };
    /**
     * Holds the one live listing: set disposes the one it replaces, so an older folder's slower
     * result cannot overwrite a newer folder's tiles.
     */
    private final SerialDisposable mLoadDisposable = new SerialDisposable();
    /**
     * True while a cloud page request runs; onEndReached and loadCloudPageIfEndShown skip while it
     * is set, so one page is not asked for twice.
     */
    private boolean mCloudPageLoading;
    private TileAdapter mTileAdapter;
    private TilesMoveResolver mMoveResolver;
    private TipsViewManager mTipsViewManager;
    /**
     * Starts as STATE_ERROR and mFreemiumConfig as null; both are replaced from the streams
     * subscribed in onViewCreated for signed-in users, and each entitlement check here reads the
     * pair.
     */
    private EntitlementUtils.EntitlementState mEntitlementState = EntitlementUtils.EntitlementState.STATE_ERROR;
    private FreemiumConfig mFreemiumConfig;
    /** A new folder's name clashed or was empty: it is named again instead of the list refreshing. */
    private boolean mNameNewFolderAgain;
    /** The saved source is the cloud's, which shows once the entitlement allows it. */
    private boolean mCloudSourceWaiting;
    /**
     * Collects the subscriptions tied to the view; onDestroyView clears them, and the container
     * stays usable for the next view.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * All three collaborators must be set before onCreateView: it builds the presenter, search and
     * move resolver from the files model, and onViewCreated subscribes to the entitlement and the
     * deletion stream.
     */
    public static FilesFragment newInstance(Bundle args, EntitlementProvider entitlementProvider,
                                            FilesModel filesModel, IDeleteCSFilesHelper deleteCSFilesHelper) {
        FilesFragment fragment = new FilesFragment();
        fragment.setArguments(args);
        fragment.setEntitlementProvider(entitlementProvider);
        fragment.setFilesModel(filesModel);
        fragment.setDeleteCSFilesHelper(deleteCSFilesHelper);
        return fragment;
    }

    public void setEntitlementProvider(EntitlementProvider entitlementProvider) {
        mEntitlementProvider = entitlementProvider;
    }

    public void setFilesModel(FilesModel filesModel) {
        mFilesModel = filesModel;
    }

    public void setDeleteCSFilesHelper(IDeleteCSFilesHelper deleteCSFilesHelper) {
        mDeleteCSFilesHelper = deleteCSFilesHelper;
    }

    /**
     * A board-files folder (full path, or relative to their root) to open instead of the saved one.
     */
    public void setFolderToOpen(String folderToOpen) {
        mFolderToOpen = folderToOpen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything made here is used by onViewCreated, which switches the source and so lists
        // through the presenter, bars and search built below.
        mBinding = FragmentFilesBinding.inflate(inflater, container, false);
        Context context = inflater.getContext();

        // Dismissing the tip stores that it belongs after the tiles, which updateTips reads, and
        // lists again so it moves there.
        TipsViewManager tipsViewManager = new TipsViewManager(() -> {
            HomeScreenPreferences.getInstance(context).setIsTipViewOnTheLeft(false);
            refreshFilesLibraryContent();
        });
        mTipsViewManager = tipsViewManager;
        // The presenter reads the shared files model and the tip manager; the adapter below gets
        // the same tip manager.
        mPresenter = new FilesSectionGroupLayoutPresenter(mFilesModel, tipsViewManager);
        NewFilesView newFilesView = new NewFilesView(context);
        newFilesView.setNewSectionViewCallback(new NewFilesView.NewSectionViewCallback() {
            @Override
            public void onTileClicked(TileView tileView) {
                SourceType source = mFilesModel.currentFileSource();
                boolean cloud = source.ID == SourceType.SLS.ID; // a cloud file's parent is its folder's id
                // For the SLS source the new file goes into the current cloud folder id, null at
                // the top folder; other sources get the relative working directory. A failure is
                // only logged.
                NewFilesUtil.openNewFileInDirByContentUri(context, mFilesModel.getFullyQualifiedWorkingDirectory(),
                        cloud ? currentCloudFolderId() : mFilesModel.getWorkingDirectory(), tileView.getPresenter().getContentUri(),
                        cloud, source, error -> Log.e(TAG, "New file failed", error));
            }

            @Override
            public void onFavoriteClicked(TileView tileView) {
                clickFavoriteIcon(tileView);
            }

            @Override
            public void onInactiveTileClicked() {
                inactiveContentServicesTileClicked();
            }
        });
        // The new-files tiles are built asynchronously; showNewFilesTiles sizes the view from them
        // and then lists the folder again. The subscription is cleared with the view.
        mDisposables.add(NewFilesUtil.buildTileModelForNewFilesView(context, true)
                .subscribe(tiles -> showNewFilesTiles(newFilesView, tiles),
                        error -> Log.e(TAG, "New file tiles failed", error)));
        TileAdapter adapter = new TileAdapter(newFilesView,
                new TileModelHelper(HomeScreenApp.getInstance().getAccessManager()), tipsViewManager);
        mTileAdapter = adapter;
        // The retriever hands the resolver the current dialog service each time it asks, not only
        // the one passed here; its events end in onTilesMoveEvent.
        mMoveResolver = new TilesMoveResolver(context, mFilesModel, getDialogService());
        mMoveResolver.setDialogServiceRetriever(this::getDialogService);
        mMoveResolver.setListener(this::onTilesMoveEvent);
        mPresenter.setTileAdapter(adapter);
        mPresenter.setRecycler(mBinding.filesSectionGroupLayoutView);
        mPresenter.setFilesSectionGroupPresenterCallback(this);
        mPresenter.setLayoutStatusCallback(new TileLayoutManager.LayoutStatusCallback() {
            @Override
            public void onBeginReachedOrNot(boolean reachedBeginning) {
            }

            // Only the SLS source loads in pages, so reaching the end of other sources does
            // nothing; the loading flag stops a second request while one is in flight.
            @Override
            public void onEndReached() {
                SourceType source = mFilesModel.currentFileSource();
                if (source != null && source.ID == SourceType.SLS.ID && !mCloudPageLoading) {
                    loadCloudPage(true);
                }
            }
        });
        // The presenter doubles as the layout manager, so the view's scrolling and the section
        // state live in one object.
        mBinding.filesSectionGroupLayoutView.setLayoutManager(mPresenter);
        mBinding.filesSectionGroupLayoutView.setAdapter(adapter);
        mBinding.filesSectionGroupLayoutView.setPresenter(mPresenter);
        mBinding.filesSectionGroupLayoutView.setFilesSectionGroupViewCallback(this);
        mBinding.swipeToRefresh.setOnRefreshListener(() -> {
            // The spinner stops at once; the new listing replaces the tiles when it arrives and is
            // not waited on.
            mBinding.swipeToRefresh.setRefreshing(false);
            refreshFilesLibraryContent();
        });

        // Built before any entitlement or freemium config has arrived; updateCloudSource builds
        // the categories again each time either of them changes.
        mBinding.fileSourceBar.setSourceCategories(buildSourceCategories(context));
        mBinding.fileSourceBar.setOnFolderItemSelectedListener(this);
        mFolderBarModel = new ContextualFolderBarModel();
        mFolderBarPresenter = new ContextualFolderBarPresenter(mFolderBarModel, mBinding.folderToolbar,
                getString(R.string.sort_last_modified));
        mFolderBarPresenter.setFolderSelectedListener(this);
        // Sort items carry SortType ids; onDropDownItemClicked knows the sort adapter set below by
        // identity and passes the picked id to SortType.fromValue.
        mBinding.fileSortBar.setOnSortSelectedListener(this);
        ((ContextualDropDown) mBinding.fileSortBar.findViewById(R.id.dropdown_sort)).setAdapter(
                new ContextualDropDownAdapter(Arrays.asList(
                        DropDownItem.createItem(getString(R.string.sort_name), SortType.ALPHABETIC.ID),
                        DropDownItem.createItem(getString(R.string.sort_last_modified), SortType.LAST_MODIFIED.ID),
                        DropDownItem.createItem(getString(R.string.sort_type), SortType.FILE_TYPE.ID))));
        mBinding.toolbar.findViewById(R.id.button_add_new_folder).setOnClickListener(v -> startEditingNewFolder());
        mBinding.toolbar.findViewById(R.id.button_search).setOnClickListener(v -> enterSearchMode());
        // Connectivity and whether the user is signed in are read once here, when the view is
        // made; switchSource later tells the search whether to show cloud files.
        mFilesSearch = new FilesSearch(mBinding.searchbarView, mBinding.searchContentLayout,
                new FilesSearch.SearchViewCallback() {
                    @Override
                    public void startSearchEditMode() {
                        mBinding.toolbarSearchEditMode.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void stopSearchEditMode() {
                        mBinding.toolbarSearchEditMode.setVisibility(View.GONE);
                    }
                }, mBinding.toolbarSearchEditMode, mFilesModel, Utils.isConnectedToInternet(context),
                !SMARTUserHandle.isDefaultUser());
        mFilesSearch.setFilesSearchListener(mSearchListener);
        // The edit-mode toolbar hands its button clicks straight to the tile view.
        mBinding.toolbarEditMode.setOnButtonClickListener(
                mBinding.filesSectionGroupLayoutView::editModeContextualToolbarButtonClicked);
        // One list popup serves the source, folder and sort drop-downs; the touch interceptor
        // shown behind it closes it on a tap outside.
        mBinding.dropList.setOnItemClickListener(this::onDropDownItemClicked);
        mBinding.touchInterceptor.setOnClickListener(v -> hideDropDown());
        return mBinding.getRoot();
    }

    /**
     * TileAdapter places the new-files view by the pixel sizes in its layout parameters.
     */
    private void showNewFilesTiles(NewFilesView view, List<TileModel> tiles) {
        view.addNewFilesTiles(tiles);
        // An unspecified spec in both directions lets the view take its full wanted size, which
        // the adapter then reads from the layout parameters.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.setLayoutParams(new ViewGroup.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight()));
        // Listing again makes the adapter place the view at the size just set.
        refreshFilesLibraryContent();
    }

    /**
     * Signed-in users get their cloud files first and their own board files, with the shared board
     * files apart; the default user's board files are the shared ones. The drives appear where the
     * settings allow them.
     */
    private List<Category> buildSourceCategories(Context context) {
        List<Category> categories = new ArrayList<>();
        boolean signedIn = !SMARTUserHandle.isDefaultUser();
        // Signed-in users get a MY_FILES category; the default user gets NO_CATEGORY and no
        // PUBLIC_FILES category below, since its board source is already SHARED.
        Category main = new Category(signedIn ? SourceCategory.MY_FILES : SourceCategory.NO_CATEGORY);
        // The SLS source comes first in the bar, and only for a signed-in user whose entitlement
        // state and freemium config allow it.
        if (signedIn && EntitlementUtils.shouldShowSlsFiles(mEntitlementState, mFreemiumConfig)) {
            main.addSource(SourceType.SLS);
        }
        main.addSource(boardSource());
        main.addSource(SourceType.USB);
        main.addSource(SourceType.RECENTS);
        main.addSource(SourceType.DOWNLOADS);
        // The drive settings are secure settings read with a default of 0, so an unset field hides
        // the drive; a value above 0 shows it.
        if (isDriveAllowed(context, FilesLibrarySettingsProvider.FIELD_ID_FL_ALLOW_GDRIVE_INTEGRATION)) {
            main.addSource(SourceType.GDRIVE);
        }
        if (isDriveAllowed(context, FilesLibrarySettingsProvider.FIELD_ID_FL_ALLOW_ONEDRIVE_INTEGRATION)) {
            main.addSource(SourceType.ONEDRIVE);
        }
        categories.add(main);
        if (signedIn) {
            Category shared = new Category(SourceCategory.PUBLIC_FILES);
            shared.addSource(SourceType.SHARED);
            categories.add(shared);
        }
        return categories;
    }

    /**
     * Offers the cloud files as the entitlement allows: a saved cloud source waiting for it opens
     * once it does, and the cloud source is left for the board files while it does not.
     */
    private void updateCloudSource() {
        // Example: a cloud source saved earlier, an entitlement arriving that allows it, and
        // mCloudSourceWaiting true give switchSource(SLS); the SLS source being shown when the
        // state turns against it gives the board source; otherwise the current source is marked
        // again in the rebuilt bar.
        mBinding.fileSourceBar.setSourceCategories(buildSourceCategories(getContext()));
        SourceType source = mFilesModel.currentFileSource();
        boolean allowed = EntitlementUtils.shouldShowSlsFiles(mEntitlementState, mFreemiumConfig);
        if (mCloudSourceWaiting && allowed) {
            switchSource(SourceType.SLS);
        } else if (source != null && source.ID == SourceType.SLS.ID && !allowed) {
            switchSource(boardSource());
        } else if (source != null) {
            // The categories were just replaced above, so the current source is marked in the bar
            // again.
            mBinding.fileSourceBar.setSource(source);
        }
    }

    /**
     * The default user's board files are the shared source; each place here that means the board
     * files calls this, so tips, folder opening and the fallback from the cloud follow the user.
     */
    private static SourceType boardSource() {
        return SMARTUserHandle.isDefaultUser() ? SourceType.SHARED : SourceType.BOARD;
    }

    private static boolean isDriveAllowed(Context context, String field) {
        return Settings.Secure.getInt(context.getContentResolver(), field, 0) > 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HomeScreenPreferences preferences = HomeScreenPreferences.getInstance(getContext());
        Bundle args = getArguments();
        // The source comes from the SHOW_USB argument when set, otherwise from the saved
        // preference; a folder to open overrides both with the board source.
        SourceType source = args != null && args.getBoolean(SHOW_USB)
                ? SourceType.USB : SourceType.fromValue(preferences.getSource());
        if (mFolderToOpen != null) {
            source = boardSource();
        }
        // The model reports additions and removals in the watched folder to onFileAdded and
        // onFileRemoved; onDestroyView removes both this listener and the shortcut listener.
        mFilesModel.setFileSourceUpdateListener(this);
        getDatabaseWriter().addListener(mShortcutListener);
        // Only signed-in users subscribe; for the default user the entitlement state stays
        // STATE_ERROR and the config stays null.
        if (!SMARTUserHandle.isDefaultUser()) {
            // The cloud files show as the user's entitlement and, for freemium, its limits allow.
            mDisposables.add(mEntitlementProvider.getEntitlement()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(state -> {
                        // An error result maps to STATE_ERROR rather than keeping the old state.
                        mEntitlementState = state.isError() ? EntitlementUtils.EntitlementState.STATE_ERROR
                                : EntitlementUtils.getEntitlementState(state.getEntitlement());
                        updateCloudSource();
                    }, error -> Log.e(TAG, "Entitlement failed", error)));
            mDisposables.add(FreemiumHelper.freemiumInfo
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(config -> {
                        mFreemiumConfig = config;
                        updateCloudSource();
                    }, error -> Log.e(TAG, "Freemium limits failed", error)));
        }
        // Cloud files made or deleted elsewhere in the app show once the cloud has them.
        mDisposables.add(Observable.<Object>merge(NewFilesUtil.remoteCreationStatePublishSubject
                        .filter(state -> state != NewFilesUtil.RemoteCreationState.REMOTE_CREATION_START),
                mDeleteCSFilesHelper.getDeletionObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(changed -> mFilesModel.currentFileSource() != null
                        && mFilesModel.currentFileSource().ID == SourceType.SLS.ID)
                .subscribe(changed -> refreshFilesLibraryContent(), error -> Log.e(TAG, "Cloud changes failed", error)));
        // The sort bar's current pick goes to the model before the first listing, so the first
        // tiles already use it.
        mFilesModel.switchFileSort(SortType.fromValue(mBinding.fileSortBar.getSelectedItem()));
        // Example: saved source SLS while the entitlement does not yet allow the cloud: the board
        // source is shown, the SLS id is written back to the preference that switchSource just
        // overwrote, and the flag lets updateCloudSource return to the cloud once it is allowed.
        boolean cloudSourceWaiting = source.ID == SourceType.SLS.ID
                && !EntitlementUtils.shouldShowSlsFiles(mEntitlementState, mFreemiumConfig);
        switchSource(cloudSourceWaiting ? boardSource() : source);
        if (cloudSourceWaiting) { // still the saved source
            preferences.setSource(SourceType.SLS.ID);
            // Set after switchSource, which clears it on every call.
            mCloudSourceWaiting = true;
        }
        // Shown after the source switch; tapping it switches to Downloads.
        showDownloadsTipIfNeeded();
        if (mFolderToOpen != null) {
            // The back stack is not cleared again here; with a folder to open the source is the
            // board one, and the switch above has already cleared it.
            openBoardFilesFolder(mFolderToOpen, false);
            mFolderToOpen = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared rather than disposed: a view made again for this fragment lists through them.
        mLoadDisposable.set(null);
        mDisposables.clear();
        mFilesSearch.cleanup();
        mMoveResolver.terminate();
        // Listeners set in onViewCreated come off here, so the next view registers them once again
        // rather than twice.
        mFilesModel.setFileSourceUpdateListener(null);
        getDatabaseWriter().removeListener(mShortcutListener);
        mBinding.filesSectionGroupLayoutView.cleanUp();
        super.onDestroyView();
    }

    private void switchSource(SourceType source) {
        // Every switch ends a wait for the cloud source, which is why onViewCreated sets the flag
        // after its own switch.
        mCloudSourceWaiting = false;
        // Drives open outside this screen and return before anything is saved, so the current
        // source, folder and preference stay as they were.
        if (source.ID == SourceType.GDRIVE.ID || source.ID == SourceType.ONEDRIVE.ID) {
            Utils.openDrive(getContext(), source.ID);
            return;
        }
        HomeScreenPreferences.getInstance(getContext()).setSource(source.ID);
        mFilesModel.switchFileSource(source);
        // A new source starts at its top folder with an empty back stack, so back cannot return
        // into the previous source's folders.
        mFilesModel.switchToBaseWorkingDirectory();
        BackStackManager.getInstance().clearBackStack();
        mBinding.fileSourceBar.setSource(source);
        mFolderBarPresenter.setFileSource(getString(source.TITLE_RES_ID));
        mFolderBarPresenter.setLumioSource(source.ID == SourceType.SLS.ID);
        mFilesSearch.setShouldShowCloudFiles(source.ID == SourceType.SLS.ID);
        refreshFilesLibraryContent();
    }

    /**
     * Lists the current folder of the current source again.
     */
    public void refreshFilesLibraryContent() {
        // Does nothing before the view exists or before a source has been chosen.
        if (mBinding == null || mFilesModel.currentFileSource() == null) {
            return;
        }
        SourceType source = mFilesModel.currentFileSource();
        // The folder bar gets the relative and the full path before the listing starts, so it
        // shows the new folder at once.
        mFolderBarModel.setCurrentPath(mFilesModel.getWorkingDirectory(),
                mFilesModel.getFullyQualifiedWorkingDirectory());
        // Tips are decided from the folder alone, before the tiles arrive.
        updateTips(source);
        if (source.ID == SourceType.SLS.ID) {
            // A refresh of the SLS source resets the model's cloud query and loads a first page,
            // which replaces the shown sections instead of merging.
            mFilesModel.resetCloudFilesQuery();
            loadCloudPage(false);
            return;
        }
        // Connectivity, the signed-in state and whether SLS files may show in the recent files are
        // read again on each listing; the work runs on the io scheduler and the result is shown on
        // the main thread.
        mLoadDisposable.set(mFilesModel.retrieveNonCloudFilesSingle(source,
                        Utils.isConnectedToInternet(getContext()), !SMARTUserHandle.isDefaultUser(),
                        EntitlementUtils.shouldShowSlsFilesInRecentFilesFolder(mEntitlementState, mFreemiumConfig),
                        mFilesModel.getFullyQualifiedWorkingDirectory())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showFiles, error -> Log.e(TAG, "Listing files failed", error)));
    }

    /**
     * The cloud files of the current cloud folder (the last part of the working directory), a page
     * at a time: the first page replaces what is shown, each next one merges into it.
     */
    private void loadCloudPage(boolean nextPage) {
        // doFinally runs on success, error and disposal alike, so the loading flag is cleared
        // however the request ends.
        mLoadDisposable.set(mFilesModel.retrieveCloudFilesSingle(BetaFeatureUtils.isLumioFolderSupportEnabled(getContext()),
                        currentCloudFolderId(), mFilesModel.getFullyQualifiedWorkingDirectory())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> mCloudPageLoading = false)
                .subscribe(filesSorted -> {
                    // A first page (nextPage false) replaces the sections; a next page is merged
                    // by the sorter's group actions.
                    showSortingResults(filesSorted.sortingResults, nextPage);
                    // An empty page ends the chain; a non-empty one is followed by a check after
                    // layout, since a page that leaves the tiles' end on screen gives no scroll to
                    // reach onEndReached.
                    if (!filesSorted.sortingResults.isEmpty()) {
                        mBinding.filesSectionGroupLayoutView.post(this::loadCloudPageIfEndShown);
                    }
                }, error -> Log.e(TAG, "Listing cloud files failed", error)));
        // Set after the load it replaces is disposed, whose end would clear it.
        mCloudPageLoading = true;
    }

    /**
     * The board files and the cloud files show their tips at their top folder: before the tiles
     * until "Got it", then after them.
     */
    private void updateTips(SourceType source) {
        TipsViewManager.TipsViewState state = new TipsViewManager.TipsViewState();
        // Tips show only at the top folder, whose working directory is the empty string, and only
        // for the SLS source or the user's board source; elsewhere a fresh state is passed without
        // setting showTipsView.
        if (mFilesModel.getWorkingDirectory().isEmpty()
                && (source.ID == SourceType.SLS.ID || source.ID == boardSource().ID)) {
            state.type = source.ID == SourceType.SLS.ID
                    ? TipsViewManager.ViewType.SLS_TIPS_VIEW : TipsViewManager.ViewType.BOARD_TIPS_VIEW;
            // START while the preference says the tip is on the left, END once its dismissal has
            // cleared it.
            state.place = HomeScreenPreferences.getInstance(getContext()).isTipViewOnTheLeft()
                    ? TipsViewManager.ViewPlace.START : TipsViewManager.ViewPlace.END;
            state.showTipsView = true;
        }
        mTipsViewManager.setState(state);
    }

    /**
     * Files in Downloads get a tip at the source bar until it is tapped, which opens them.
     */
    private void showDownloadsTipIfNeeded() {
        HomeScreenPreferences preferences = HomeScreenPreferences.getInstance(getContext());
        // Shown until its flag is cleared, which here only a tap on the tip does.
        if (!preferences.sourceBarTipNeedToShow()) {
            return;
        }
        SourceTipPopup tip = new SourceTipPopup(getContext(), R.string.downloads_tip);
        tip.setOnClickListener(v -> {
            preferences.sourceBarTipNeedToShow(false);
            tip.dismiss();
            switchSource(SourceType.DOWNLOADS);
        });
        // Posted so the source bar has been laid out before the tip anchors to it; the binding is
        // checked again because the task runs later.
        mBinding.fileSourceBar.post(() -> {
            if (mBinding != null) {
                tip.showAsDropDown(mBinding.fileSourceBar);
            }
        });
    }

    private String currentCloudFolderId() {
        String workingDirectory = mFilesModel.getWorkingDirectory();
        // Example: working directory "a/b/c" parses as a relative URI whose last path segment is
        // "c", the folder id the cloud calls get; the top folder gives null.
        return workingDirectory.isEmpty() ? null : Uri.parse(workingDirectory).getLastPathSegment();
    }

    /**
     * Scrolling to the end asks for the next page; when the tiles end on screen there is nothing
     * to scroll, so the next page is asked for at once.
     */
    private void loadCloudPageIfEndShown() {
        // Skips while a page is loading or before the view exists; it is posted after each
        // non-empty page.
        if (mBinding == null || mCloudPageLoading) {
            return;
        }
        List<LocationRecord> locations = mTileAdapter.getLocationList();
        View tiles = mBinding.filesSectionGroupLayoutView;
        // The tiles lay out sideways: the last tile's right edge at or before the visible right
        // edge means the end is on screen. Example: last tile ending at x 900, scroll offset 0 and
        // width 1200 give 900 <= 1200, so the next page is asked for at once; with width 800 the
        // scroll must reach it.
        if (!locations.isEmpty() && locations.get(locations.size() - 1).location.right
                <= mPresenter.getScrollX() + tiles.getWidth()) {
            loadCloudPage(true);
        }
    }

    private void showFiles(FilesModel.FilesSorted filesSorted) {
        // A non-cloud listing replaces what is shown; the folder bar then reads the children of
        // the current folder from its full path.
        showSortingResults(filesSorted.sortingResults, false);
        mFolderBarModel.updateCurrentFolderChildren(mFilesModel.getFullyQualifiedWorkingDirectory());
    }

    /**
     * Shows the sorter's groups in order, or, when merging, applies its group changes to what is
     * shown.
     */
    private void showSortingResults(List<SortingResult> sortingResults, boolean merge) {
        // A merge starts from the presenter's current sections; otherwise from an empty list, so
        // only the new results show.
        MergeSectionsHelper sections = new MergeSectionsHelper(merge ? mPresenter.getSections() : new ArrayList<>());
        for (SortingResult result : sortingResults) {
            // A null title becomes the empty string, so removal by title and the new section use
            // the same value.
            String title = result.getTitle() != null ? result.getTitle() : "";
            TilesSection section = new TilesSection(title, result.getTiles());
            // REMOVE is applied in both modes; in a full listing the other groups are added in the
            // sorter's order, and in a merge ADD places a group after the one its after names,
            // while any other action updates the shown group from the section.
            if (result.getGroupingAction() == SortingResult.GroupingAction.REMOVE) {
                sections.removeTilesSection(title);
            } else if (!merge) {
                sections.addTilesSection(section, "");
            } else if (result.getGroupingAction() == SortingResult.GroupingAction.ADD) {
                sections.addTilesSection(section, result.getAfter() != null ? result.getAfter() : "");
            } else {
                sections.updateTilesSection(section);
            }
        }
        // The presenter gets the whole merged list in one call.
        mPresenter.updateSections(sections.getMergedSections());
    }

    public boolean isInSearchMode() {
        return mInSearchMode;
    }

    private void enterSearchMode() {
        mInSearchMode = true;
        // The model readies the non-cloud files for search, and the folder list hides while the
        // search view shows.
        mFilesModel.retrieveNonCloudFilesForSearch();
        mBinding.swipeToRefresh.setVisibility(View.GONE);
        mFilesSearch.start(false);
    }

    public void exitSearchMode() {
        // The flag is cleared even before a view exists, so a later back press is not sent to
        // search.
        mInSearchMode = false;
        if (mBinding != null) {
            mFilesSearch.end();
            mBinding.swipeToRefresh.setVisibility(View.VISIBLE);
        }
    }

    /** A search result opens its folder, or is favourited or recorded like the folder's tiles. */
    private final FilesSearch.OnFilesSearchListener mSearchListener = new FilesSearch.OnFilesSearchListener() {
        @Override
        public void onFilesSearchEnded() {
            exitSearchMode();
        }

        @Override
        public void onFolderClicked(String folderPath) {
            // A folder in the results opens as a board folder, switching to the board source first
            // when another source is shown.
            openBoardFilesFolder(folderPath, false);
        }

        @Override
        public void onFavoriteIconClicked(TileView tileView) {
            clickFavoriteIcon(tileView);
        }

        @Override
        public void onShortcutAddedToRecents(TileView tileView) {
            addShortcutToRecents(tileView);
        }

        @Override
        public void onInactiveContentServicesTileClicked() {
            inactiveContentServicesTileClicked();
        }

        @Override
        public void onInactiveUploadInProgressTileClicked() {
            inactiveUploadInProgressTileClicked();
        }

        @Override
        public void onFileSearchResultUpdated() {
        }

        @Override
        public void showNeedInternetToast(boolean showToast) {
            if (showToast) {
                showNeedInternetInteractiveToast(getString(R.string.warning_need_internet_for_file));
            }
        }
    };

    public void openUsb() {
        switchSource(SourceType.USB);
    }

    /**
     * Opens a folder of the board files, given by its full path (as Home's folder tiles keep it)
     * or relative to the board files' root.
     */
    public void openBoardFilesFolder(String path, boolean clearBackStack) {
        // Switching clears the back stack and lists the top folder; the folder set below is then
        // listed at once, and its listing replaces the first through mLoadDisposable.
        if (mFilesModel.currentFileSource() == null || mFilesModel.currentFileSource().ID != boardSource().ID) {
            switchSource(boardSource());
        }
        // When the source is already the board one, only this flag decides whether earlier folders
        // stay on the back stack.
        if (clearBackStack) {
            BackStackManager.getInstance().clearBackStack();
        }
        String root = mFilesModel.getBaseWorkingDir();
        // A full path starting with the board root is cut to the part after the root. Example:
        // root "/r" and path "/r/docs" give "/docs"; a path without that start is kept as it is.
        mFilesModel.switchWorkingDirectory(root != null && path.startsWith(root) ? path.substring(root.length()) : path);
        refreshFilesLibraryContent();
    }

    /**
     * Back leaves search, then edit mode, then goes up a folder; false when there is nothing left
     * to go back to.
     */
    public boolean handleBackPress() {
        // An undo toast takes back first, then search, then edit mode, then the folder back stack.
        if (mUndoView != null && mUndoView.isShown()) {
            mUndoView.handleBackPress();
            return true;
        }
        if (mInSearchMode) {
            // In search, back first leaves the search's edit mode, and only the next press leaves
            // search.
            if (mFilesSearch.isInEditMode()) {
                mFilesSearch.handleExitFromEditMode();
            } else {
                exitSearchMode();
            }
            return true;
        }
        if (isInEditMode()) {
            stopEditMode();
            return true;
        }
        // False tells the caller the Files screen has nothing left to go back to.
        if (BackStackManager.getInstance().isBackStackEmpty()) {
            return false;
        }
        StackItem item = BackStackManager.getInstance().goBack();
        Object path = item.getData();
        // An item without a String path goes to the base folder. The true flag is the value
        // onFolderSelected passes when history is not to be updated, so going back does not push a
        // new entry.
        mFilesModel.switchWorkingDirectory(path instanceof String ? (String) path : FilesModel.BASE_SOURCE_DIR, true);
        refreshFilesLibraryContent();
        return true;
    }

    @Override
    public boolean isInEditMode() {
        return mBinding != null && mBinding.filesSectionGroupLayoutView.isEditMode();
    }

    @Override
    public void stopEditMode() {
        if (mBinding != null) {
            mBinding.filesSectionGroupLayoutView.stopEditMode();
        }
    }

    @Override
    public boolean onNavigationBarItemClicked(int itemId) {
        // Handled only when the tile view consumes the click; before the view exists it is not.
        return mBinding != null && mBinding.filesSectionGroupLayoutView.navigationBarItemClicked();
    }

    // FilesSectionGroupViewCallback

    @Override
    public void clickFolder(String label, String previousPath, String path) {
        // The one-argument switchWorkingDirectory is used here, unlike back and the folder bar,
        // which pass a history flag.
        mFilesModel.switchWorkingDirectory(path);
        refreshFilesLibraryContent();
    }

    @Override
    public void clickFavoriteIcon(TileView view) {
        // isFavorited is read as the state after the click. Cases: not favourited with a shortcut
        // deletes the favourite; not favourited without one does nothing; favourited with a
        // shortcut adds the favourite; favourited without one inserts shortcut and favourite
        // together, and mShortcutListener later gives the tile the new id.
        TileContract.Presenter presenter = view.getPresenter();
        long shortcutId = presenter.getShortcutId();
        if (!presenter.isFavorited()) {
            if (shortcutId > 0) {
                getDatabaseWriter().deleteFavorite(shortcutId);
            }
        } else if (shortcutId > 0) {
            getDatabaseWriter().insertFavorite(shortcutId);
        } else {
            getDatabaseWriter().insertShortcutAndFavorite(shortcutOf(presenter));
        }
    }

    @Override
    public void addShortcutToRecents(TileView view) {
        // A tile that already has a shortcut only gets a recent entry; otherwise a shortcut is
        // inserted with its recent entry, and mShortcutListener assigns its id to the tile.
        TileContract.Presenter presenter = view.getPresenter();
        if (presenter.getShortcutId() > 0) {
            getDatabaseWriter().insertRecent(presenter.getShortcutId());
        } else {
            getDatabaseWriter().insertShortcutAndRecentTable(shortcutOf(presenter));
        }
    }

    /**
     * The tile's file or folder as Home keeps it: folders by their full path, files by their
     * content URI with the type in mimeType, as TilePresenter opens them.
     */
    private Shortcut shortcutOf(TileContract.Presenter presenter) {
        TileModel model = presenter.getTileModel();
        boolean isFolder = model.getTileType() == TileModel.TileType.FOLDER;
        Shortcut shortcut = new Shortcut();
        shortcut.name = model.getLabel();
        // Local folders are stored with the presenter's root path in front of the tile's URI,
        // making the full path; cloud folders and all files keep the tile's URI. Example: root
        // "/r" and folder URI "/docs" give "/r/docs".
        shortcut.uri = isFolder && !FileUtils.isFileFromCS(model.getContentUri())
                ? mPresenter.getRootPath() + model.getContentUri() : model.getContentUri();
        shortcut.path = model.getPath();
        shortcut.dateModified = model.getModifiedDate();
        shortcut.shortcutType = (isFolder ? HomeScreenContract.ShortcutType.ST_FOLDER
                : HomeScreenContract.ShortcutType.ST_SHORTCUT).getValue();
        if (!isFolder) {
            shortcut.mimeType = model.getAppUri();
            // Files of this one notebook MIME type also carry a fixed app package.
            if ("application/x-norletor-notebook".equals(shortcut.mimeType)) {
                shortcut.appPackage = "com.norletor.notebookplayer";
            }
        }
        return shortcut;
    }

    @Override
    public void clickTileToOpenContent() {
    }

    /**
     * Renames the tile's file or folder once its lock is granted; a clash keeps the label editing.
     */
    @Override
    public void stopEditingTile(TileView view, String label, String path) {
        TilePresenter presenter = (TilePresenter) view.getPresenter();
        // An unchanged label, or the old name without its extension, means nothing to rename.
        // Example: "plan.pdf" edited to "plan" returns here.
        if (label.equals(presenter.getLabel())
                || label.equals(FileUtils.getFileNameWithoutExtension(presenter.getLabel()))) {
            return;
        }
        Context context = getContext();
        // The lock is asked for on the tile's own path, or on the path given when the tile has
        // none.
        String lockPath = presenter.getPath() != null ? presenter.getPath() : path;
        IAccessManager accessManager = HomeScreenApp.getInstance().getAccessManager();
        mDisposables.add(accessManager.request(lockPath, 25)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A refused lock shows the locked-file dialog and lists the folder again, so
                    // the tile shows the name the file still has.
                    if (response != RequestLockResponse.GRANTED) {
                        showRequestUnlockingFailedDialog(getString(R.string.rename_file_locked_error_title),
                                getString(R.string.rename_file_locked_error_description), null);
                        refreshFilesLibraryContent();
                        return;
                    }
                    // The lock is given back at once, before TileModifier renames.
                    accessManager.release(lockPath);
                    mDisposables.add(new TileModifier(presenter, null).updateTileTitle(label, path, context, event -> {
                        // A name clash shows a popup over the tile and keeps its label editing;
                        // any other outcome lists the folder again.
                        if (event == TileModifier.ModifyEvent.MODIFY_NAME_CONFLICT) {
                            showNameConflict(presenter, TileModifier.getWarningMessage(context, presenter.getTileType(), label));
                        } else {
                            refreshFilesLibraryContent();
                        }
                    }));
                }, error -> Log.e(TAG, "Locking for rename failed", error)));
    }

    private void showNameConflict(TilePresenter presenter, String message) {
        showNamePopup(presenter, message);
        presenter.forceEditingLabel();
    }

    private void showNamePopup(TilePresenter presenter, String message) {
        MainContract.View mainView = getMainView();
        // Without a main view no popup is shown; callers still go on as if it were.
        if (mainView != null) {
            mainView.showPopupWithError(presenter.getRect(), NameConflictFragment.newInstance(message));
        }
    }

    /**
     * Lists the folder again with a new folder's tile first, its label open for the name.
     */
    @Override
    public void startEditingNewFolder() {
        // The strings are the new folder's label and the group headers it falls under in the date
        // and the type sort.
        mFilesModel.retrieveFilesWithLeadingNewFolder(getString(R.string.files_new_folder),
                getString(R.string.date_header_today), getString(R.string.type_header_directories),
                (groupedFiles, folders) -> {
                    showSortingResults(groupedFiles, false);
                    // Label editing is forced only after the sections are in place, so the new
                    // tile exists to edit.
                    mPresenter.forceEditingNewFolderLabel();
                });
    }

    @Override
    public void startEditMode() {
        mBinding.toolbarEditMode.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the toolbar's space, so the layout does not shift under
        // the edit toolbar.
        mBinding.toolbar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void startNormalMode(boolean forRename) {
        mBinding.toolbarEditMode.setVisibility(View.GONE);
        mBinding.toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * The tiles leave at once; the files go when the undo toast ends without an undo.
     */
    @Override
    public void startDeletingFiles(List<TileModel> fileModelList) {
        Context context = getContext();
        List<DeleteTileModel> deleteTileModels = new ArrayList<>();
        List<Long> tileIds = new ArrayList<>();
        for (TileModel model : fileModelList) {
            // Cloud files are given by their content URI and local ones by their path, with the
            // flag telling the controller which. Example: a tile with a cloud content URI passes
            // that URI, any other passes model.getPath().
            boolean isLocal = !FileUtils.isFileFromCS(model.getContentUri());
            deleteTileModels.add(new DeleteTileModel(model.getTileId(), model.getShortcutId(), model.getTileType(),
                    model.getLabel(), isLocal ? model.getPath() : model.getContentUri(), isLocal));
            tileIds.add(model.getTileId());
        }
        // The controller takes file locks through the access manager and reports through the
        // callbacks set below.
        DeleteController controller = new DeleteController(context, deleteTileModels,
                HomeScreenApp.getInstance().getAccessManager());
        controller.setDeleteUndoCallback(new DeleteController.DeleteCallback() {
            @Override
            public void refreshAfterUndo() {
                refreshFilesLibraryContent();
            }

            @Override
            public void showLockProgressDialog() {
                showRequestUnlockingProgressDialog(controller.getLockProgressDialogTitle());
            }

            @Override
            public void dismissLockDialog() {
                if (getDialogService() != null) {
                    getDialogService().dismiss();
                }
            }

            @Override
            public void showLockErrorDialog(List<String> lockedFiles) {
                showRequestUnlockingFailedDialog(controller.getLockErrorDialogTitle(),
                        controller.getLockErrorDialogDescription(lockedFiles), null);
            }

            @Override
            public void delete(List<String> filePathList, List<String> folderList, List<Long> shortcutIdList) {
                // Runs when the undo toast ends without an undo; deleteFiles splits the paths by
                // where they live.
                deleteFiles(context, filePathList, shortcutIdList);
            }
        });
        // Edit mode ends and the tiles leave the view at once, before any file is touched.
        stopEditMode();
        mBinding.filesSectionGroupLayoutView.removeTilesForDeletingFiles(tileIds);
        // Kept in mUndoView so handleBackPress can hand back presses to it while it is shown.
        mUndoView = new UndoView(getDialogService(), controller);
        mUndoView.show(controller.getUndoToastMessage(), controller.getUndoButtonText());
    }

    private void deleteFiles(Context context, List<String> paths, List<Long> shortcutIds) {
        List<String> localPaths = new ArrayList<>();
        List<String> cloudPaths = new ArrayList<>();
        // Each path goes to the cloud list or the local list by the same isFileFromCS check used
        // when the models were built.
        for (String path : paths) {
            (FileUtils.isFileFromCS(path) ? cloudPaths : localPaths).add(path);
        }
        if (!cloudPaths.isEmpty()) {
            // Cloud deletion is handed to the helper; its deletion stream, merged in
            // onViewCreated, lists again when the SLS source is shown.
            mDeleteCSFilesHelper.deleteFilesFromCS(cloudPaths);
        }
        for (Long shortcutId : shortcutIds) {
            // Null and non-positive ids are skipped, as tiles without a saved shortcut carry no
            // positive id elsewhere in this class.
            if (shortcutId != null && shortcutId > 0) {
                getDatabaseWriter().deleteRecentFavoriteAndShortcut(shortcutId);
            }
        }
        // Local files are deleted on the io scheduler and the folder is listed again on the main
        // thread when done; a failure is only logged.
        mDisposables.add(Completable.fromAction(() -> DeleteFilesHelper.deleteFiles(localPaths, context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshFilesLibraryContent, error -> Log.e(TAG, "Deleting files failed", error)));
    }

    @Override
    public void stopEditingNewFolder(String folderName, TileView newFolderTile) {
        // On the SLS source the folder is made under the current cloud folder id, null at the top,
        // and the folder is listed when the model reports success.
        if (mFilesModel.currentFileSource().ID == SourceType.SLS.ID) {
            mFilesModel.createSLSFolder(currentCloudFolderId(), folderName.trim(),
                    folderId -> refreshFilesLibraryContent(), error -> Log.e(TAG, "Cannot create cloud folder", error));
            return;
        }
        String name = folderName.trim();
        File folder = new File(mFilesModel.getFullyQualifiedWorkingDirectory(), name);
        // Example: a blank name, or "Docs" where "Docs" already exists, shows the warning and sets
        // the flag; the presenter's next onRefreshFilesForSortingNewFolder then starts a new
        // folder again instead of listing.
        if (name.isEmpty() || folder.exists()) {
            // The list shown next leads with the new folder again, its label open for another name.
            showNamePopup((TilePresenter) newFolderTile.getPresenter(),
                    TileModifier.getWarningMessage(getContext(), TileModel.TileType.FOLDER, name));
            mNameNewFolderAgain = true;
            return;
        }
        // A failed mkdirs is only logged; the listing that follows shows no new folder.
        if (!folder.mkdirs()) {
            Log.e(TAG, "Cannot create folder " + folder);
        }
        refreshFilesLibraryContent();
    }

    @Override
    public void inactiveContentServicesTileClicked() {
        showNeedInternetInteractiveToast(getString(R.string.warning_need_internet_for_file));
    }

    @Override
    public void inactiveUploadInProgressTileClicked() {
        showNeedInteractiveToast(getString(R.string.file_uploading_in_progress));
    }

    // FilesSectionGroupPresenterCallback

    @Override
    public void onDnDChanged(boolean isInDragMode) {
        // Tiles dragged in a folder may be dropped on the source button, which moves them to the
        // source's top folder.
        mBinding.fileSourceBar.allowDragAndDropForCurrentSource(isInDragMode
                && !mFilesModel.getWorkingDirectory().isEmpty() && mFilesModel.currentFileSource().ID != SourceType.SLS.ID);
    }

    @Override
    public void onTilesMovedFolder(Set<TileModel> selectedList, String path) {
        if (path != null) {
            moveTiles(selectedList, path);
        }
    }

    /**
     * Moves the tiles' files into the folder; the resolver asks about name clashes and shows the
     * progress.
     */
    private void moveTiles(Set<TileModel> tiles, String folderPath) {
        // Empty selections and moves into a cloud path are ignored; the set is copied, so the
        // resolver works on its own set.
        if (!tiles.isEmpty() && !FileUtils.isFileFromCS(folderPath)) {
            mMoveResolver.moveTiles(new HashSet<>(tiles), folderPath, FileType.ALL_FILE_TYPES);
        }
    }

    private void onTilesMoveEvent(TilesMoveResolver.Callback.Event state, FilesMoveResult data) {
        // BLOCK_UI and UNBLOCK_UI only bracket the move; each other event ends edit mode and lists
        // the folder again.
        if (state != TilesMoveResolver.Callback.Event.BLOCK_UI && state != TilesMoveResolver.Callback.Event.UNBLOCK_UI) {
            stopEditMode();
            refreshFilesLibraryContent();
        }
    }

    @Override
    public void onTileSelectionChanged(int categorySize, int selectedListSize) {
        mBinding.toolbarEditMode.handleTileSelectionChange(categorySize, selectedListSize, false);
    }

    @Override
    public void onEditingLabel(boolean isEditing) {
    }

    @Override
    public void onRefreshFilesForSortingNewFolder() {
        // Set by stopEditingNewFolder after a refused name and consumed once here, so the refresh
        // after that lists normally.
        if (mNameNewFolderAgain) {
            mNameNewFolderAgain = false;
            startEditingNewFolder();
        } else {
            refreshFilesLibraryContent();
        }
    }

    @Override
    public void onDraggedTilePath(String tilePath) {
    }

    @Override
    public void onSelectionChanged(Set<String> selectedFileNames) {
    }

    // The source, folder and sort bars' drop-downs share one list popup.

    @Override
    public void onDroppedToSource() {
        // Moves the selection to the current source's top folder, given as the fully qualified
        // local path of BASE_SOURCE_DIR.
        moveTiles(mPresenter.getEditSelectionList(), mFilesModel.getFullyQualifiedLocalFolderPath(FilesModel.BASE_SOURCE_DIR));
    }

    @Override
    public void onSourceClicked() {
        hideDropDown();
    }

    @Override
    public void onShowDropDown(boolean looksLikeItIsOpening, RectF viewBox, ContextualDropDownAdapter adapter) {
        showDropDown(looksLikeItIsOpening, viewBox, adapter);
    }

    @Override
    public void onShowCategoryDropDown(boolean looksLikeItIsOpening) {
    }

    @Override
    public void onShowDropDown(boolean shown, RectF viewBox, BaseAdapter dropDownListAdapter) {
        showDropDown(shown, viewBox, dropDownListAdapter);
    }

    @Override
    public void onShowDropDown(boolean show, RectF visibleAnchor, ContextualDropDown anchor) {
        showDropDown(show, visibleAnchor, anchor.getAdapter());
    }

    private void showDropDown(boolean show, RectF viewBox, BaseAdapter adapter) {
        // A hide request or a missing adapter closes any open drop-down.
        if (!show || adapter == null) {
            hideDropDown();
            return;
        }
        // Remembered so a later click can tell which bar's list was shown.
        mOpenDropDownAdapter = adapter;
        mBinding.dropList.setAdapter(adapter);
        // The list is placed at the anchor's left edge and matches its width, both cut to whole
        // pixels.
        mBinding.dropList.setPosition((int) viewBox.left, (int) viewBox.width());
        mBinding.dropList.show();
        mBinding.touchInterceptor.setVisibility(View.VISIBLE);
    }

    private void hideDropDown() {
        // Clears the remembered adapter and folds all three bars' chevrons, since any of them may
        // have opened the list.
        mOpenDropDownAdapter = null;
        mBinding.dropList.hideImmediately();
        mBinding.touchInterceptor.setVisibility(View.GONE);
        mBinding.fileSourceBar.collapseChevron();
        mBinding.fileSortBar.collapseChevron();
        mFolderBarPresenter.collapseChevron();
    }

    private void onDropDownItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is read before hideDropDown clears it.
        BaseAdapter adapter = mOpenDropDownAdapter;
        hideDropDown();
        if (!(adapter instanceof ContextualDropDownAdapter)) {
            return;
        }
        DropDownItem item = ((ContextualDropDownAdapter) adapter).getItem(position);
        ContextualDropDown sortDropDown = mBinding.fileSortBar.findViewById(R.id.dropdown_sort);
        // The sort bar's adapter is known by identity; its item ids are SortType ids, and items of
        // other adapters are tried as SourceType ids.
        if (adapter == sortDropDown.getAdapter()) {
            mBinding.fileSortBar.setSelectedItem(item.id);
            mFilesModel.switchFileSort(SortType.fromValue(item.id));
            refreshFilesLibraryContent();
        } else if (item.id >= 0 && SourceType.fromValue(item.id) != null) {
            switchSource(SourceType.fromValue(item.id));
        }
    }

    @Override
    public void onFolderSelected(String path, boolean updateHistory) {
        hideDropDown();
        // updateHistory is inverted into the model's flag, the same flag handleBackPress sets to
        // true.
        mFilesModel.switchWorkingDirectory(path, !updateHistory);
        refreshFilesLibraryContent();
    }

    @Override
    public void requestCollapseBeforeResize(boolean beforeCollapse) {
    }

    @Override
    public void onDroppedToFolder(String path) {
        // A drop on a folder moves the selection to that folder's fully qualified local path.
        moveTiles(mPresenter.getEditSelectionList(), mFilesModel.getFullyQualifiedLocalFolderPath(path));
    }

    // FileSourceUpdateListener: the watched folder changed.

    @Override
    public void onFileAdded(String path) {
        // A change in the watched folder lists it again, whichever source is shown.
        refreshFilesLibraryContent();
    }

    @Override
    public void onFileRemoved(String path) {
        refreshFilesLibraryContent();
    }
}
