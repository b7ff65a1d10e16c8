/*
 * Builds and maintains the home screen's horizontal list: a clock item, a Recent section (recent
 * shortcuts plus running apps that are not already recents) and a Favorites section, rebuilt each
 * time HomeDatabaseObserver delivers new lists. The lifecycle wires this up in a fixed order:
 * onCreate makes the time view model and database observer, onCreateView builds the recycler view,
 * favicon loader and app-change observer, onStart attaches the database, writer and service-event
 * listeners, and onResume resolves entitlement and freemium state, which decides whether CS files
 * are shown, disabled or hidden before refreshItems asks for data. Tile gestures arrive through
 * one TileClickCallback and drive edit mode, favoriting, deletion and renaming; renames of non-CS
 * files first take an access lock. mRecentList, mFavoriteList, mRunningApps and mExtraRunningApps
 * are the shared state from which buildRecentSection and buildFavoritesSection rebuild the
 * adapter's sections.
 */
package com.norletor.homescreen.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.commonframework.app.State;
import com.norletor.commonframework.provider.AdvancedSettings;
import com.norletor.homescreen.CurrentTimeVM;
import com.norletor.homescreen.HomeScreenApp;
import com.norletor.homescreen.MainContract;
import com.norletor.homescreen.MixPanelUtil;
import com.norletor.homescreen.R;
import com.norletor.homescreen.ScreenBaseFragment;
import com.norletor.homescreen.accessmanager.IAccessManager;
import com.norletor.homescreen.apps.webloader.IWebDataLoader;
import com.norletor.homescreen.apps.webloader.PageData;
import com.norletor.homescreen.apps.webloader.WebDataLoader;
import com.norletor.homescreen.common.EllipsisButton;
import com.norletor.homescreen.databinding.FragmentHomeBinding;
import com.norletor.homescreen.dialog.IDialogService;
import com.norletor.homescreen.files.NameConflictFragment;
import com.norletor.homescreen.files.newfiles.NewFilesUtil;
import com.norletor.homescreen.files.sources.SourceType;
import com.norletor.homescreen.personalization.FreemiumConfig;
import com.norletor.homescreen.personalization.FreemiumHelper;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.provider.database.DatabaseWriter;
import com.norletor.homescreen.provider.database.Shortcut;
import com.norletor.homescreen.recycler.HomeLayoutManager;
import com.norletor.homescreen.recycler.ItemsAdapter;
import com.norletor.homescreen.recycler.RecyclerItem;
import com.norletor.homescreen.section.SectionLayoutModel;
import com.norletor.homescreen.section.SectionLayoutView;
import com.norletor.homescreen.services.internal.HomeScreenService;
import com.norletor.homescreen.services.internal.events.LocalUserFileUploadFinishedEvent;
import com.norletor.homescreen.services.internal.events.LocalUserFileUploadStartedEvent;
import com.norletor.homescreen.services.internal.events.RemovableStorageDatabaseEntriesRemovedEvent;
import com.norletor.homescreen.smartboard.ChannelPickerManager;
import com.norletor.homescreen.smartboard.KappIQBoardUtils;
import com.norletor.homescreen.tile.TileClickCallback;
import com.norletor.homescreen.tile.TileContract;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TileModelHelper;
import com.norletor.homescreen.tile.TilePresenter;
import com.norletor.homescreen.tile.TileView;
import com.norletor.homescreen.ui.commondialogs.callbacks.DialogCallback;
import com.norletor.homescreen.ui.commondialogs.parameters.AlertDialogParameters;
import com.norletor.homescreen.utils.Constants;
import com.norletor.homescreen.utils.EntitlementUtils;
import com.norletor.homescreen.utils.FileUtils;
import com.norletor.homescreen.utils.HomeScreenPreferences;
import com.norletor.homescreen.utils.SignInNotificationPreference;
import com.norletor.homescreen.utils.TileModifier;
import com.norletor.homescreen.utils.Utils;
import com.norletor.homescreen.utils.apps.AppsTilesHelper;
import com.norletor.homescreen.utils.apps.CoreNativeApps;
import com.norletor.homescreen.utils.apps.NativeApps;
import com.norletor.userserviceclient.EntitlementProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Implements RectAdapter so the video input manager, which registers this fragment in onAttach,
 * can ask for the rectangles of the visible tiles.
 */
public class HomeFragment extends ScreenBaseFragment implements RectAdapter {

    private static final String TAG = HomeFragment.class.getSimpleName();
    private static final int SCROLL_THRESHOLD = 25; // 25px scrolled from left side is threshold for showing channel picker
    private static final long SEND_RECTS_TO_SCALER_DELAY_MS = 300; // Delay this amount in ms when sending rects to scaler
    private static final Object sLock = new Object(); // Guards mDialogIsPopup between the rename lock callbacks and dialogs
    /**
     * Null until onCreateView inflates the layout; getVisibleRects and canGetVisibleRects test it
     * before use.
     */
    private HomeRecyclerView mRecyclerView = null;
    private ItemsAdapter mHomeRecyclerAdapter;
    private HomeLayoutManager mHomeLayoutManager;
    private RecyclerView.OnScrollListener mOnScrollListener;
    private CurrentTimeVM mCurrentTimeVM;
    private HomeDatabaseObserver mHomeDatabaseObserver;
    private DatabaseWriter.Listener mDatabaseListener;
    private IWebDataLoader mWebDataLoader;
    private NativeApps.Observer mNativeAppsAppsObserver;
    private Disposable mHomeScreenServiceDisposable;
    private EntitlementProvider entitlementProvider;
    /**
     * Horizontal offset built by summing every dx passed to onScrolled; the shown code never
     * resets it, so it tracks the distance from the list's start.
     */
    private int mScrollX;
    private boolean mIsEditMode = false;
    private FragmentEditModeListener mFragmentEditModeListener;
    private IAccessManager mAccessManager = HomeScreenApp.getInstance().getAccessManager();
    private TileModelHelper mTileModelHelper = new TileModelHelper(mAccessManager);
    /**
     * Set by refreshItems while a recent-items request is outstanding, so repeated refreshItems
     * calls collapse into one query; onRecentItemsChanged reads it to also refresh favorites, then
     * clears it.
     */
    private boolean mRefreshBothSections = false;
    /**
     * Records, at the moment edit mode starts, whether the channel picker was off, so
     * startNormalMode only turns it off again if edit mode turned it on.
     */
    private boolean pickerWasDisabled = true;
    /**
     * Snapshot of running app tiles taken in onStart; getExtraRunningApps and
     * removeAppfromExtraRunningApps shrink it as apps turn out to be recents or are stopped.
     */
    private List<TileModel> mRunningApps = new ArrayList<>();
    /**
     * Running apps that have no tile of their own in the recent list; buildRecentSection appends
     * them to Recent or uses them to fill it up to the maximum.
     */
    private List<TileModel> mExtraRunningApps = new ArrayList<>();
    private List<TileModel> mRecentList = new ArrayList<>();
    private List<TileModel> mFavoriteList = new ArrayList<>();
    /**
     * State chosen by the last buildRecentSection call; COLLAPSE_ENABLED means every item is
     * shown, so callers test for it to rebuild the section in the same expanded or collapsed form.
     */
    private EllipsisButton.ButtonState mEllipsisBtnState = EllipsisButton.ButtonState.STATE_DISABLED;
    private Disposable favoriteCheckDisposable;
    /**
     * Non-null while a remote file creation is running; onRecentItemsChanged puts it at the front
     * of each recent list delivered.
     */
    private TileModel progressTileModel = null;
    private Disposable remoteFileCreationDisposable;
    /**
     * Handshake flag between the delayed lock progress dialog and the lock result handler;
     * whichever of the two runs first sets it, and the second one reads it to decide whether to
     * show or dismiss the dialog.
     */
    private boolean mDialogIsPopup = false;
    private final CompositeDisposable mUserRetrieverDisposable = new CompositeDisposable();
    private boolean mIsOnPause = false;
    /**
     * Set from outside through setNeedToSendRectsToScaler, cleared in onAttach, and consumed once
     * by the delayed task posted in onCreateView.
     */
    private boolean mNeedToSendRectsToScaler = false;
    private PromptView mPromptView;
    private CompositeDisposable mFreemiumDisposable = new CompositeDisposable();
    /**
     * Null whenever the subscription is valid or entitlement failed; EntitlementUtils uses it with
     * mEntitlementState to decide whether CS files are hidden.
     */
    private FreemiumConfig mFreemiumConfig = null;
    /**
     * Starts as STATE_ERROR, so until an entitlement result arrives, CS files in both sections are
     * kept but shown disabled.
     */
    private EntitlementUtils.EntitlementState mEntitlementState = EntitlementUtils.EntitlementState.STATE_ERROR;
    /**
     * Last tile type that produced a no-network toast; getNoNetworkMessage picks its text from it.
     */
    private TileModel.TileType noNetworkTileType = TileModel.TileType.EMPTY;
    /**
     * Holds the pending lock request of the latest rename; set() disposes the request it replaces,
     * and onDestroy clears it the same way.
     */
    private final SerialDisposable renameDisposable = new SerialDisposable();

    /**
     * For users other than the default one, onResume calls getEntitlement on this provider, so it
     * has to be set before the fragment resumes.
     */
    public void setEntitlementProvider(EntitlementProvider entitlementProvider) {
        this.entitlementProvider = entitlementProvider;
    }

    /**
     * Single callback handed to HomeLayoutManager in createHomeRecyclerView; each override calls
     * the base behaviour first or falls back to it, then adds home screen handling.
     */
    private TileClickCallback callback = new TileClickCallback() {

        // Only taps in NORMAL mode are handled. The checks run in order: a disabled web app gives
        // the no-internet toast, a player app opens normally, a folder goes to openFolder, the
        // add-new tile creates a file, and anything else is routed on its content services state.
        public void onTileClicked(TileView tile) {
            TileContract.Presenter presenter = tile.getPresenter();
            if (presenter.getMode() == TilePresenter.TileMode.NORMAL) {
                boolean shouldShowNoNetworkMessage = false;
                // A web app tile that is disabled gets the network warning rather than an attempt
                // to open it.
                if (!presenter.isTileEnabled() && presenter.isWebApp()) {
                    shouldShowNoNetworkMessage = true;
                }

                if (shouldShowNoNetworkMessage) {
                    noNetworkTileType = TileModel.TileType.WEBAPP;
                    showNeedInternetInteractiveToast(getString(R.string.warning_need_internet));
                } else if (presenter.isPlayerApp()) {
                    super.onTileClicked(tile);
                } else if (presenter.getTileType() == TileModel.TileType.FOLDER) { // handle folder clicks
                    openFolder(presenter.getContentServicesState(), presenter.getPath());
                } else if (presenter.getTileType() == TileModel.TileType.APP_ADD_NEW) {
                    Context context = tile.getContext();
                    if (context != null) {
                        // The new file is created in the default source type's base directory, and
                        // the current connectivity flag is passed along.
                        NewFilesUtil.openNewFileInBaseDirByContentUri(context, presenter.getContentUri(), mIsConnectedToInternet, NewFilesUtil.getDefaultSourceType(context), null);
                    }
                } else {
                    // DISABLED opens the file unless it is a CS file and there is no internet;
                    // uploads that are pending or in progress only show a toast; every other state
                    // opens normally.
                    switch (presenter.getContentServicesState()) {
                        case DISABLED:
                            if (!mIsConnectedToInternet && FileUtils.isFileFromCS(presenter.getContentUri())) {
                                noNetworkTileType = TileModel.TileType.SHORTCUT;
                                showNeedInternetInteractiveToast(getString(R.string.warning_need_internet_for_file));
                            } else {
                                super.onTileClicked(tile);
                            }
                            break;
                        case UPLOAD_IN_PROGRESS:
                        case UPLOAD_PENDING:
                            showNeedInteractiveToast(getString(R.string.file_uploading_in_progress));
                            break;
                        default:
                            super.onTileClicked(tile);
                    }
                }
            }
        }

        // Enters edit mode only once: the sign-in prompt is hidden, the background darkened, the
        // picker state saved and the picker enabled, then the recycler view starts editing around
        // the pressed tile and the listener is told.
        public void onTileLongClicked(final TileView tile) {
            super.onTileLongClicked(tile);
            if (!mIsEditMode) { // start edit mode only if not already editing
                mPromptView.hideSignInPrompt();
                getMainView().showDarkBackground();
                // Must be read before enablePicker below, otherwise the saved state would always
                // say the picker was on.
                pickerWasDisabled = !ChannelPickerManager.isPickerEnabled();
                ChannelPickerManager.enablePicker(getContext());
                mRecyclerView.startEditMode(tile);
                mIsEditMode = true;
                if (mFragmentEditModeListener != null) {
                    mFragmentEditModeListener.onEditModeChanged(true);
                }
            }
        }

        @Override
        public void onInactiveTileClicked(final TileView tile) {
            // A tap on an inactive tile during editing ends label editing first, or edit mode if
            // no label is being edited.
            super.onInactiveTileClicked(tile);
            stopEditMode();
        }

        @Override
        public void onDeleteIconClicked(final TileView tile) {
            super.onDeleteIconClicked(tile);
            TileModel tileModel = tile.getPresenter().getTileModel();
            if (mRecyclerView.isTileFromRecentSection(tile)) {
                MixPanelUtil.sendRemoveRecent(getContext(), tileModel);
            } else {
                MixPanelUtil.sendPinningTile(getContext(), tileModel, false);
            }
            handleDeleteIconClick(tile);
        }

        @Override
        public void onShortcutAddedToRecents(final TileView tile) {
            super.onShortcutAddedToRecents(tile);
            TileContract.Presenter presenter = tile.getPresenter();
            if (presenter == null) {
                return;
            }
            if (presenter.isAppType()) {
                // check if this native app can be added to recents
                if (presenter.canAddToRecents()) {
                    getDatabaseWriter().insertRecent(presenter.getTileId());
                }
            } else {
                getDatabaseWriter().insertRecent(presenter.getTileId());
            }
        }

        @Override
        public void onEditingLabel(boolean isEditingLabel) {
            mRecyclerView.setScollEnabled(!isEditingLabel);
            mRecyclerView.setLabelToEdit(isEditingLabel);
        }

        @Override
        public void onFinishEditingLabel(TileView tile) {
            mRecyclerView.setScollEnabled(true);
            Context context = getContext();
            if (tile != null && context != null && !mIsOnPause) {
                processRenamingLabel(context, tile);
            }
        }

        @Override
        public void onFavoriteIconClicked(TileView tile) {
            super.onFavoriteIconClicked(tile);
            TileContract.Presenter presenter = tile.getPresenter();
            if (presenter == null) {
                return;
            }
            long tileId = presenter.getTileId();
            DatabaseWriter databaseWriter = getDatabaseWriter();
            if (!presenter.isFavorited()) {
                databaseWriter.deleteFavorite(tileId);
                removeTileFromList(mFavoriteList, tileId);
                buildFavoritesSection();
            } else {
                // A native app tile with id 0 has no shortcut row yet, so it is added by label and
                // app URI instead of by id.
                if (presenter.isAppType() && tileId == 0) {
                    databaseWriter.addNativeAppWhenFavorited(presenter.getLabel(), presenter.getAppUri());
                } else {
                    databaseWriter.insertFavorite(tileId);
                    databaseWriter.saveWebApp(tileId);
                }
                addToFavoritesSection(tileId);
            }
        }
    };

    /**
     * A folder on CS with services DISABLED and no internet gives the files warning; otherwise a
     * non-empty path opens in the files fragment, and a null or empty path does nothing.
     */
    private void openFolder(TileModel.ContentServicesState contentServicesState, String path) {
        if (TileModel.ContentServicesState.DISABLED == contentServicesState &&
                !mIsConnectedToInternet && FileUtils.isFileFromCS(path)) {
            noNetworkTileType = TileModel.TileType.SHORTCUT;
            showNeedInternetInteractiveToast(getString(R.string.warning_need_internet_for_file));
        } else if (path != null && !path.isEmpty()) {
            // handle folder clicks
            getMainView().openFolderInFilesFragment(path);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCurrentTimeVM = new CurrentTimeVM(getActivity()); // Get a working vm instance for clock time e.g hours and minutes
        mHomeDatabaseObserver = new HomeDatabaseObserver(getActivity());
        // Placeholder so the disposal checks in onStop and onDestroy have an object;
        // handleAddShortcutsToRecent later replaces it with the subscription it makes.
        if (favoriteCheckDisposable == null) {
            favoriteCheckDisposable = new SerialDisposable();
        }
    }

    @Override
    public void onDestroy() {
        mHomeDatabaseObserver.shutDown();
        Context context = getContext();
        if (context != null && SignInNotificationPreference.needToShowSignIn(context)) {
            SignInNotificationPreference.setSignIn(context, false);
            mPromptView.hideSignInPrompt();
        }
        mUserRetrieverDisposable.dispose();
        if (favoriteCheckDisposable != null && !favoriteCheckDisposable.isDisposed()) {
            favoriteCheckDisposable.dispose();
        }
        favoriteCheckDisposable = null;
        // Setting null disposes any lock request for a rename still in flight.
        renameDisposable.set(null);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHomeBinding binding = FragmentHomeBinding.inflate(inflater, container, false);
        createHomeRecyclerView(binding);
        // Send rect data to video input
        runOnUiThreadWithDelay(() -> {
            if (mNeedToSendRectsToScaler) {
                mNeedToSendRectsToScaler = false;
                if (getContext() != null && KappIQBoardUtils.isAM50AndBsqPanel(getContext())) {
                    HomeScreenApp.getInstance().getVideoInputManager().sendTileReport();
                }
            }
        }, SEND_RECTS_TO_SCALER_DELAY_MS);
        mPromptView = binding.promptView;
        // A click on the layout's background, not on the recycler view, leaves edit mode.
        binding.homeLayout.setOnClickListener(v -> {
            if (v != mRecyclerView && mIsEditMode) {
                stopEditMode();
            }
        });

        // Start loading favicons from web
        mWebDataLoader = new WebDataLoader();
        // When a page finishes loading and has an icon, that icon's href is applied to every
        // browser shortcut for the page URL.
        mWebDataLoader.setOnDataLoadedListener(new IWebDataLoader.Listener() {
            @Override
            public void onDataLoaded(PageData pageData) {
                if (pageData.getPageIcon() != null) {
                    updateBrowserShortcutFaviconWhenLoaded(pageData.getPageUrl(), pageData.getPageIcon().getHref());
                }
            }
        });

        // this allows listening to change in the current list of active applications
        mNativeAppsAppsObserver = new NativeApps.Observer(getContext());
        // Both app state and app list changes ignore their arguments and requery both sections, so
        // tiles pick up the new running state.
        mNativeAppsAppsObserver.startTrackingAppsChanges(new NativeApps.NativeAppsChangesListener() {
            @Override
            public void onAppStateChanged(final String packageName, final State state) {
                refreshBothSections();
            }

            @Override
            public void onAppsChanged(final List<TileModel> tilesFromRunningApps) {
                refreshBothSections();
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        mNativeAppsAppsObserver.stopTrackingChanges();
        mWebDataLoader.setOnDataLoadedListener(null); // Stop getting notifications about loaded data
        mWebDataLoader.destroy();
        destroyHomeRecyclerView();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getContext() == null) {
            return;
        }
        attachDatabaseWriterListener();
        attachDatabaseObserver();
        attachHomeScreenServiceObserver();

        getMainView().setSelectedNavigationBarButton(MainContract.NavigationBarButton.NONE);
        mRunningApps = AppsTilesHelper.getTilesFromRunningApps(getContext());

        boolean needToShowSignIn = SignInNotificationPreference.needToShowSignIn(getContext());
        // The sign-out notice is one-shot: it shows the prompt and its flag is cleared at once,
        // while the sign-in flag keeps showing the prompt until scrolling or onDestroy clears it.
        if (SignInNotificationPreference.needToShowSignOut(getContext())) {
            mPromptView.showSignInPrompt();
            SignInNotificationPreference.setSignOut(getContext(), false);
        } else if (needToShowSignIn) {
            mPromptView.showSignInPrompt();
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Make sure to never send rects on attach.
        mNeedToSendRectsToScaler = false;
        HomeScreenApp.getInstance().getVideoInputManager().setRectAdapter(this);
    }

    @Override
    public void onStop() {
        detachHomeScreenServiceObserver();
        detachDatabaseObserver();
        detachDatabaseWriterListener();
        if (favoriteCheckDisposable != null && !favoriteCheckDisposable.isDisposed()) {
            favoriteCheckDisposable.dispose();
        }
        NewFilesUtil.clearDisposables();
        super.onStop();
    }

    /**
     * Falls back to the error state: freemium limits are dropped, the default save path is set to
     * board files, and the sections are requested again so CS tiles are shown disabled.
     */
    private void handleEntitlementError() {
        mEntitlementState = EntitlementUtils.EntitlementState.STATE_ERROR;
        mFreemiumConfig = null;
        if (mPromptView.getContext() != null) {
            NewFilesUtil.setAccountDefaultPath(mPromptView.getContext(), NewFilesUtil.DefaultPathType.BOARD_FILES, false); // When no getting Entitlement, set default path to board.
        }
        refreshItems();
        Timber.e("Fail to get user Entitlement.");
    }

    @Override
    public void onResume() {
        super.onResume();

        mIsOnPause = false;

        updateShortcutsIfSettingsChanged();

        // Update time VM and start updating time VM on timer
        mCurrentTimeVM.notifyTimeChanged();
        mCurrentTimeVM.startClockTimer();

        checkNetworkConnectivityAndNotifyAsChanged();
        mPromptView.onResume();
        if (SMARTUserHandle.isDefaultUser()) {
            refreshItems();
        } else {
            // On a valid subscription, the first login or a move up from an invalid stored state
            // shows the save path dialog, and otherwise the path is taken from the duplicated
            // property; None or Error states force board files. Example: stored state invalid, new
            // state valid, not first login, so the dialog shows and the new state is saved, so the
            // next resume takes the duplicated property branch.
            mUserRetrieverDisposable.add(entitlementProvider.getEntitlement()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            userEntitlementState -> {
                                if (userEntitlementState.isError()) {
                                    Timber.e("Get Entitlement error in UserEntitlementState.");
                                    handleEntitlementError();
                                    return;
                                }
                                mEntitlementState = EntitlementUtils.getEntitlementState(userEntitlementState.getEntitlement());
                                Context context = mPromptView.getContext();
                                if (context == null) {
                                    Timber.e("context is null after getting Entitlement.");
                                    refreshItems();
                                    return;
                                }
                                HomeScreenPreferences prefs = HomeScreenPreferences.getInstance(context);
                                EntitlementUtils.EntitlementState oldEntitlementState = prefs.getEntitlementState();
                                boolean firstLogin = prefs.isFirstLogin();
                                if (EntitlementUtils.isValidSubscription(mEntitlementState)) {
                                    if (firstLogin) {
                                        showDialogForSettingDefaultSavePath();
                                        prefs.setFirstLoginToFalse();
                                    } else {
                                        if (EntitlementUtils.isInvalidSubscription(oldEntitlementState)) {
                                            showDialogForSettingDefaultSavePath();
                                        } else {
                                            NewFilesUtil.setAccountDefaultPathFromDuplicatedProperty(context);
                                        }
                                    }
                                } else if (EntitlementUtils.isStateNone(mEntitlementState) || EntitlementUtils.isStateError(mEntitlementState)) {
                                    NewFilesUtil.setAccountDefaultPath(context, NewFilesUtil.DefaultPathType.BOARD_FILES, false);
                                }

                                // The state is stored only on first login or when its value
                                // changed, and the first login flag is cleared only in the
                                // valid-subscription branch.
                                if (firstLogin || mEntitlementState.getValue() != oldEntitlementState.getValue()) {
                                    prefs.setEntitlementState(mEntitlementState);
                                }
                                refreshItems();
                            },
                            throwable -> {
                                Timber.e(throwable, "Get Entitlement error in HS.");
                                handleEntitlementError();
                            }
                    ));
        }
        // A start event adds the progress tile and any other state removes it; both requery
        // recents so the change shows up. onPause disposes this subscription.
        remoteFileCreationDisposable = NewFilesUtil.remoteCreationStatePublishSubject.subscribe(remoteFileCreationState -> {
            switch (remoteFileCreationState) {
                case REMOTE_CREATION_START:
                    progressTileModel = Utils.buildProgressTileModel(getString(R.string.start_new_file));
                    mHomeDatabaseObserver.refreshRecentItems(false);
                    break;
                default:
                    progressTileModel = null;
                    mHomeDatabaseObserver.refreshRecentItems(false);
                    break;
            }
        });
        // Ignored when the subscription is valid. Otherwise, when the config reports 20 or more
        // files, a stored SLS source is switched to BOARD with its previous folder cleared and the
        // path set to board files; below 20, the path comes from the duplicated property and a
        // stored BOARD source becomes SLS if that is now the default. Example: 20 files with
        // stored SLS gives BOARD.
        mFreemiumDisposable.add(FreemiumHelper.freemiumInfo
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(freemiumConfig -> {
                    Context context = getContext();
                    if (EntitlementUtils.isValidSubscription(mEntitlementState)) {
                        mFreemiumConfig = null;
                        if (context != null) {
                            NewFilesUtil.setAccountDefaultPathFromDuplicatedProperty(context);
                        }
                    } else {
                        mFreemiumConfig = freemiumConfig;
                        if (mFreemiumConfig != null && context != null) {
                            HomeScreenPreferences homeScreenPreferences = HomeScreenPreferences.getInstance(context);
                            SourceType oldSloSource = SourceType.fromValue(homeScreenPreferences.getSource());
                            if (mFreemiumConfig.getTotalFiles() >= 20) {
                                if (oldSloSource == SourceType.SLS) {
                                    homeScreenPreferences.setSource(SourceType.BOARD.ID);
                                    homeScreenPreferences.setPreviousFolder("");
                                }
                                NewFilesUtil.setAccountDefaultPath(context, NewFilesUtil.DefaultPathType.BOARD_FILES, false);
                            } else {
                                NewFilesUtil.setAccountDefaultPathFromDuplicatedProperty(context);
                                SourceType sloSource = NewFilesUtil.getDefaultSourceType(context);

                                if (sloSource == SourceType.SLS && oldSloSource == SourceType.BOARD) {
                                    homeScreenPreferences.setSource(SourceType.SLS.ID);
                                }
                            }
                        }
                    }
                    refreshItems();
                }, e -> Timber.e(e)));
    }

    @Override
    public void onPause() {
        mIsOnPause = true;
        mPromptView.onPause();
        stopEditModeCompletely();
        mCurrentTimeVM.stopClockTimer(); // Stop updating time VM on time
        if (remoteFileCreationDisposable != null) {
            remoteFileCreationDisposable.dispose();
        }
        if (mFreemiumDisposable != null) {
            mFreemiumDisposable.clear();
        }
        super.onPause();
    }

    @Override
    public boolean onNavigationBarItemClicked(int id) {
        if (!isAdded()) {
            return false;
        }

        if (mIsEditMode) {
            stopEditMode();
            return true;
        } else if (R.id.def_navbar_input == id) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (KappIQBoardUtils.isInGlassTouchPanel(activity)) {
                    mRecyclerView.scrollToStart();
                }
            }
        }
        return false;
    }

    /**
     * Compares the stored enabled flags of the browser and the player app with their current
     * settings and, where one differs, hides or shows the related shortcuts in the database.
     */
    private void updateShortcutsIfSettingsChanged() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        DatabaseWriter dbWriter = getDatabaseWriter();
        HomeScreenPreferences prefs = HomeScreenPreferences.getInstance(activity);

        boolean isBrowserEnabled = CoreNativeApps.isBrowserEnabled(activity);
        boolean isPlayerEnabled = CoreNativeApps.isPlayerEnabled(activity);

        if (prefs.wasBrowserEnabled() != isBrowserEnabled) {
            dbWriter.updateWebShortcutsVisibility(!isBrowserEnabled);
        }

        if (prefs.wasNBPEnabled() != isPlayerEnabled) {
            dbWriter.updateAppShortcutsVisibility("com.norletor.notebookplayer", !isPlayerEnabled);
        }
    }

    /**
     * The positive button saves SLS as both default path and source; any other button saves board
     * files. Nothing is shown if there is no dialog service.
     */
    private void showDialogForSettingDefaultSavePath() {
        IDialogService dialogMgr = getDialogService();
        Context context = mPromptView.getContext();
        if (dialogMgr != null) {
            dialogMgr.showDialog(buildDialogForSettingDefaultPath(context),
                    new DialogCallback() {
                        @Override
                        public void onButtonClicked(int buttonId, SparseArray<String> inputs) {
                            super.onButtonClicked(buttonId, inputs);
                            if (DialogInterface.BUTTON_POSITIVE == buttonId) {
                                NewFilesUtil.setAccountDefaultPath(context, NewFilesUtil.DefaultPathType.SLS_FILES, true); // save as sls path for positive button
                                HomeScreenPreferences.getInstance(context).setSource(SourceType.SLS.ID);
                            } else {
                                NewFilesUtil.setAccountDefaultPath(context, NewFilesUtil.DefaultPathType.BOARD_FILES, true); // save as board path for negative button
                                HomeScreenPreferences.getInstance(context).setSource(SourceType.BOARD.ID);
                            }
                        }
                    });
        }
    }

    /**
     * Only the first call before the pending recent query is answered does anything; it pushes the
     * connectivity flag into the view and asks for recents, whose handler then also fetches
     * favorites.
     */
    private void refreshItems() {
        if (!mRefreshBothSections) {
            mRecyclerView.setIsConnectedToInternet(getIsConnectedToInternetFlag());
            mHomeDatabaseObserver.refreshRecentItems(false);
            mRefreshBothSections = true;
        }
    }

    /**
     * Asks for both lists with true, unlike the false passed by refreshItems and
     * onLibraryCheckCompleted.
     */
    private void refreshBothSections() {
        mHomeDatabaseObserver.refreshRecentItems(true);
        mHomeDatabaseObserver.refreshFavoriteItems(true);
    }

    @Override
    public void stopEditMode() {
        stopEditingLabelOrStartNormalMode();
    }

    @Override
    public boolean isInEditMode() {
        return mIsEditMode;
    }

    @Override
    protected void onNetworkConnectivityChanged(boolean isConnectedToInternet) {
        super.onNetworkConnectivityChanged(isConnectedToInternet);
        mRecyclerView.enableWebApps(isConnectedToInternet);
        mHomeRecyclerAdapter.setNetworkAvailable(isConnectedToInternet);
        // Update all tiles and their presenters after network changes
        mRecyclerView.updateAllTilesContentServicesState(isConnectedToInternet, mTileModelHelper);
        Context context = getContext();
        if (isConnectedToInternet && context != null && SignInNotificationPreference.needToShowSignIn(context)) {
            mPromptView.retrieveAndSetSigninInfo();
        }
    }

    /**
     * Has no effect outside edit mode.
     */
    private void stopEditingLabelOrStartNormalMode() {
        if (mIsEditMode) {
            if (mRecyclerView.isEditlabel()) {
                mRecyclerView.setLabelToEdit(false);
            } else { //the label is not in edit mode, so stop edit mode completely
                startNormalMode();
            }
        }
    }

    /**
     * Unlike stopEditMode, ends label editing and edit mode in one call, as onPause needs.
     */
    private void stopEditModeCompletely() {
        if (mIsEditMode) {
            mRecyclerView.setLabelToEdit(false); //if lable is in edit mode, disable inline edit
            startNormalMode();
        }
    }

    /**
     * Undoes onTileLongClicked: light background, normal tiles, picker disabled only if it was off
     * before editing, and the listener told.
     */
    private void startNormalMode() {
        mIsEditMode = false;
        getMainView().showLightBackground();
        mRecyclerView.startNormalMode();
        if (pickerWasDisabled) {
            ChannelPickerManager.disablePicker(getContext());
        }
        if (mFragmentEditModeListener != null) {
            mFragmentEditModeListener.onEditModeChanged(false);
        }
    }

    /**
     * Works out the extra running apps first, since the recent list is rebuilt from the delivered
     * items. CS files are disabled when entitlement is in error and dropped when EntitlementUtils
     * says to hide them; app tiles are forced large.
     */
    public void handleAddShortcutsToRecent(List<TileModel> shortcuts, boolean needRefreshLayout) {
        if (getActivity() == null) {
            return;
        }
        getExtraRunningApps(shortcuts);
        // Clear all added items
        mRecentList.clear();
        for (TileModel ti : shortcuts) {
            // make native app tiles bigger
            if (ti.getTileType() == TileModel.TileType.APP) {
                ti.setForceUseLargeTile(true);
            }
            if (FileUtils.isFileFromCS(ti.getContentUri())) { //not readd error file in recent if entitlement is error, readd other file
                if (EntitlementUtils.isStateError(mEntitlementState)) {
                    ti.setTileEnabled(false); // disable file when error
                } else {
                    if (EntitlementUtils.shouldHideSlsFilesInRecentAndFavorites(mEntitlementState, mFreemiumConfig)) {
                        continue;
                    }
                }
            }
            mRecentList.add(ti);
        }

        // With nothing to show and no Recent section in the adapter, no section is built; the
        // adapter is notified only if there is no Favorites section either, since building that
        // section already notifies.
        if (mRecentList.isEmpty() && !mHomeRecyclerAdapter.isAdapterContainsSection(DatabaseInitializer.RECENT_SECTION_ID)) {
            if (!mHomeRecyclerAdapter.isAdapterContainsSection(DatabaseInitializer.FAVORITES_SECTION_ID)) {
                mHomeRecyclerAdapter.notifyDataSetChanged();
            }
            return;
        }

        // The favorite status of a copy of the extra running apps is checked on an io thread, then
        // Recent is rebuilt on the main thread in its current expanded or collapsed form.
        favoriteCheckDisposable = Single.just(new ArrayList<>(mExtraRunningApps)).
                map(this::getRunningAppsFavorateStatus).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(b -> {
                    if (mEllipsisBtnState == EllipsisButton.ButtonState.STATE_COLLAPSE_ENABLED) {
                        buildRecentSection(true, needRefreshLayout);
                    } else {
                        buildRecentSection(false, needRefreshLayout);
                    }
                }, e -> Timber.e(e, "Error checking running apps favorite status."));
    }

    /**
     * Applies the same CS file rules as Recent, and also drops the shared whiteboard tile while
     * that setting is off.
     */
    public void handleAddShortcutsToFavorites(List<TileModel> shortcuts) {
        if (getActivity() == null) {
            return;
        }
        // Clear all added live items
        mFavoriteList.clear();
        for (TileModel ti : shortcuts) {

            if (FileUtils.isFileFromCS(ti.getContentUri())) { //not read error file in favorite if entitlement is error, read other file
                if (EntitlementUtils.isStateError(mEntitlementState)) {
                    ti.setTileEnabled(false);
                } else {
                    if (EntitlementUtils.shouldHideSlsFilesInRecentAndFavorites(mEntitlementState, mFreemiumConfig)) {
                        continue;
                    }
                }
            }
            // Reading the setting inside the loop means it is read once per tile that passes the
            // CS checks.
            final boolean isWhiteboardEnabled = AdvancedSettings.isSharedWhiteboardEnabled(getContext(), false);
            if ("WHITEBOARD_SHARED".equals(ti.getContentUri()) && !isWhiteboardEnabled) {
                continue;
            }
            mFavoriteList.add(ti);
        }
        // An empty list with no Favorites section in the adapter just notifies the adapter and
        // builds nothing.
        if (mFavoriteList.isEmpty()
                && !mHomeRecyclerAdapter.isAdapterContainsSection(DatabaseInitializer.FAVORITES_SECTION_ID)) {
            mHomeRecyclerAdapter.notifyDataSetChanged();
            return;
        }
        // mShouldSendToMixPanel comes from the base class; the count sent is the size before
        // filtering, and it is sent once until the flag is set again.
        if (mShouldSendToMixPanel) {
            MixPanelUtil.sendCount(getActivity(), "Favorites", shortcuts.size());
            mShouldSendToMixPanel = false;
        }
        buildFavoritesSection();
    }

    /**
     * In Recent, an app with a URI is stopped first; if it was only an extra running app it is
     * dropped from the running lists, otherwise its recent row and list entry are deleted. In
     * Favorites, the tile is unfavorited in the adapter, database and recent copies before the
     * section is rebuilt.
     */
    private void handleDeleteIconClick(final TileView tile) {
        TileContract.Presenter presenter = tile.getPresenter();
        final long tileId = presenter.getTileId();
        if (mRecyclerView.isTileFromRecentSection(tile)) {
            String appUri = presenter.getAppUri();
            if (presenter.getTileType() == TileModel.TileType.APP && !TextUtils.isEmpty(appUri)) {
                HomeScreenApp.getInstance().getAppsManager().stopApplication(appUri);
            }
            if (!removeAppfromExtraRunningApps(appUri)) {
                getDatabaseWriter().deleteRecent(tileId);
                removeTileFromList(mRecentList, tileId);
            }

            if (mEllipsisBtnState == EllipsisButton.ButtonState.STATE_COLLAPSE_ENABLED) {
                // update recent section with all items including running apps
                buildRecentSection(true, true);
            } else {
                buildRecentSection(false, true);
            }
        } else {
            mHomeRecyclerAdapter.unFavoriteDeletedTile(tileId);
            getDatabaseWriter().deleteFavorite(tileId);
            unfavoriteTileFromRecent(tileId);
            removeTileFromList(mFavoriteList, tileId);
            buildFavoritesSection();
        }
    }

    /**
     * Shows a toast naming the new web app; nothing is shown without a dialog service or context.
     */
    private void handleNewWebAppCreated(final Shortcut shortcut) {

        IDialogService dialogMgr = getDialogService();
        if (dialogMgr == null) {
            return;
        }
        Context context = getContext();
        if (context != null) {
            String message = getString(R.string.app_has_been_added_to_library, shortcut.name);
            dialogMgr.showRoundedTextToast(getActivity(), message);
        }
    }

    /**
     * Only new shortcuts and visibility changes trigger a refresh; new web apps are handled on the
     * UI thread since the listener may be called from another thread.
     */
    private void attachDatabaseWriterListener() {
        // listen for changes in database made by database writer
        mDatabaseListener = new DatabaseWriter.Listener() {
            @Override
            public void onInsertShortcut(final Shortcut shortcut) {
                refreshItems();
            }

            @Override
            public void onInsertFavorite(final Shortcut shortcut) {
                //do nothing
            }

            @Override
            public void onDeleteRecent(final Shortcut shortcut) {
                //do nothing
            }

            @Override
            public void onDeleteFavorite(final Shortcut shortcut) {
                //do nothing
            }

            @Override
            public void onNewWebAppCreated(final Shortcut shortcut) {
                runOnUiThread(() -> handleNewWebAppCreated(shortcut));
            }

            @Override
            public void onDataVisibilityChanged() {
                refreshItems();
            }
        };
        getDatabaseWriter().addListener(mDatabaseListener);
    }

    private void detachDatabaseWriterListener() {
        getDatabaseWriter().removeListener(mDatabaseListener);
    }

    /**
     * The listener is set before start so the first delivery is not lost. Both callbacks hop to
     * the UI thread before touching lists or views.
     */
    private void attachDatabaseObserver() {
        mHomeDatabaseObserver.setListener(new HomeDatabaseObserver.Listener() {
            @Override
            public void onRecentItemsChanged(final List<TileModel> items, final boolean isConnectedToInternet) {
                // Favicons are requested before the list is handled. When the delivery answers a
                // refreshItems call, favorites are requested too and the layout refresh is
                // skipped, since buildFavoritesSection will notify the adapter.
                runOnUiThread(() -> {
                    // Start loading favicons for every web app web app before adding it to recent section live tiles
                    startLoadingBrowserShortcutFavicon(items);
                    //if recent section changed ,refresh favorite
                    if (mRefreshBothSections) {
                        mHomeDatabaseObserver.refreshFavoriteItems(false);
                    }
                    if (progressTileModel != null) {
                        // Inserts the progress tile into the delivered list itself, so it takes
                        // the first place in Recent.
                        items.add(0, progressTileModel);
                    }

                    handleAddShortcutsToRecent(items, !mRefreshBothSections);
                    mRefreshBothSections = false;
                });
            }

            @Override
            public void onFavoriteItemsChanged(final List<TileModel> items, final boolean isConnectedToInternet) {
                runOnUiThread(() -> handleAddShortcutsToFavorites(items));
            }
        });
        Activity activity = getActivity();
        if (activity != null) {
            mHomeDatabaseObserver.start(activity.getContentResolver());
        }
    }

    /**
     * Stops content observation if there is still an activity, and always drops the listener.
     */
    private void detachDatabaseObserver() {
        Activity activity = getActivity();

        if (activity != null) {
            mHomeDatabaseObserver.stop(activity.getContentResolver());
        }

        mHomeDatabaseObserver.setListener(null);
    }

    /**
     * Detaches first, so a second onStart cannot leave two subscriptions running. Upload start
     * refreshes one tile's state, upload finish turns a local tile into a remote one, and removed
     * storage entries requery the sections.
     */
    private void attachHomeScreenServiceObserver() {
        detachHomeScreenServiceObserver();

        mHomeScreenServiceDisposable = HomeScreenService.getEventBus()
                .getEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (event instanceof LocalUserFileUploadStartedEvent) {
                        LocalUserFileUploadStartedEvent uploadStartedEvent = (LocalUserFileUploadStartedEvent) event;
                        mRecyclerView.updateTileContentServicesState(uploadStartedEvent.getAbsolutePath(), mIsConnectedToInternet, mTileModelHelper);
                    } else if (event instanceof LocalUserFileUploadFinishedEvent) {
                        LocalUserFileUploadFinishedEvent uploadFinishedEvent = (LocalUserFileUploadFinishedEvent) event;
                        mRecyclerView.convertLocalToRemoteTile(uploadFinishedEvent.getAbsolutePath(), uploadFinishedEvent.getContentServicesId(), mTileModelHelper);
                    } else if (event instanceof RemovableStorageDatabaseEntriesRemovedEvent) {
                        refreshItems();
                    }
                }, e -> Timber.e(e, "Error observing home screen service events."));
    }

    private void detachHomeScreenServiceObserver() {
        if (mHomeScreenServiceDisposable != null) {
            mHomeScreenServiceDisposable.dispose();
            mHomeScreenServiceDisposable = null;
        }
    }

    /**
     * The clock item is added first, so it sits at adapter position 0 and buildRecentSection
     * inserts Recent after it at position 1.
     */
    private void createHomeRecyclerView(FragmentHomeBinding binding) {
        mRecyclerView = binding.homeRecyclerView;
        mHomeRecyclerAdapter = new ItemsAdapter(getContext(), mCurrentTimeVM, new TileModelHelper(HomeScreenApp.getInstance().getAccessManager()));
        mHomeLayoutManager = new HomeLayoutManager(getContext());
        mRecyclerView.setHomeScreenLayoutManager(mHomeLayoutManager);
        mRecyclerView.setHomeScreenItemsAdapter(mHomeRecyclerAdapter);

        // Add clock view at start
        mHomeRecyclerAdapter.addItem(new RecyclerItem(RecyclerItem.VHItemType.CLOCK_VIEW));

        mRecyclerView.setHomeRecyclerViewCallback(new HomeRecyclerView.HomeRecyclerViewCallback() {
            @Override
            public void onEditStateChanged(boolean isStartEditMode) {
                if (!isStartEditMode) {
                    stopEditMode();
                }
            }

            @Override
            public void onEllipsisButtonClick(EllipsisButton.ButtonState state) {
                // Expanding shows every extra running app, and only if there are any; collapsing
                // goes back to the capped list.
                if (state == EllipsisButton.ButtonState.STATE_EXPAND_ENABLED) {
                    // show all items including running apps
                    if (mExtraRunningApps.size() > 0) {
                        buildRecentSection(true, true);
                    }
                } else if (state == EllipsisButton.ButtonState.STATE_COLLAPSE_ENABLED) {
                    // show default items and import button if exist, without running apps
                    buildRecentSection(false, true);
                }
            }

            @Override
            public void onDnDCompleted(long dragTileId, long dropTileId) {
                // update DB
                Point dropPos = findDropPosition(dragTileId, dropTileId);
                if (dropPos != null) {
                    buildFavoritesSection();
                    getDatabaseWriter().moveItemWithinSection(DatabaseInitializer.FAVORITES_SECTION_ID, dragTileId, dropPos.x, dropPos.y);
                }
            }
        });

        mOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mScrollX += dx;
                // Hide the sign-in prompt once scrolled away from the start and update the sign in preference
                if ((dx > 0 || mScrollX > 0) && mPromptView.hideSignInPromptDelayed()) {
                    SignInNotificationPreference.setSignIn(recyclerView.getContext(), false);
                }
                Context context = getContext();
                if (context == null) {
                    return;
                }
                if (isInEditMode()) {
                    if (!ChannelPickerManager.isPickerEnabled()) {
                        ChannelPickerManager.enablePicker(context);
                    }
                } else {
                    if (mScrollX <= 0 && dx != 0 && ChannelPickerManager.isPickerEnabled()) {
                        ChannelPickerManager.disablePicker(context);
                    }
                    if (mScrollX > SCROLL_THRESHOLD && !ChannelPickerManager.isPickerEnabled()) {
                        ChannelPickerManager.enablePicker(context);
                    }
                }
            }
        };
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mHomeLayoutManager.setTileClickCallback(callback);
    }

    @Override
    protected void showInternetError() {
        ChannelPickerManager.enablePicker(getContext());
        super.showInternetError();
    }

    @Override
    public String getTagForNoNetworkFragment() {
        return "NO_NETWORK_HOME_FRAGMENT_TAG";
    }

    @Override
    public String getNoNetworkMessage() {
        if (noNetworkTileType == TileModel.TileType.SHORTCUT) {
            return getResources().getString(R.string.no_network_files_library);
        } else if (noNetworkTileType == TileModel.TileType.WEBAPP) {
            return getResources().getString(R.string.no_network_apps_library);
        }
        return "";
    }

    /**
     * The format's placeholder is filled with "img", and an ImageSpan with the icon scaled to the
     * small icon size replaces the three characters at the first "img" found in the formatted
     * text.
     */
    private AlertDialogParameters buildDialogForSettingDefaultPath(Context context) {
        Drawable d = ContextCompat.getDrawable(context, R.drawable.ic_lumio_favicon);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.lumio_small_icon_size);
        d.setBounds(0, 0, iconSize, iconSize);
        ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);

        String msgFormat = getString(R.string.default_path_dialog_description);
        msgFormat = String.format(msgFormat, "img");
        SpannableString msgSpannable = new SpannableString(msgFormat);
        msgSpannable.setSpan(imageSpan, msgFormat.indexOf("img"), msgFormat.indexOf("img") + 3, 0);

        return new AlertDialogParameters<>()
                .setMessage(msgSpannable)
                .setTitle(getString(R.string.lobby_entry_whiteboard_path))
                .withButtons(true)
                .withNegativeButton(true)
                .withPositiveButton(true)
                .setNegativeButtonText(context, R.string.no)
                .setPositiveButtonText(context, R.string.yes)
                .withWarningStrip(true);
    }

    /**
     * Removes the callbacks and scroll listener set in createHomeRecyclerView before clearing the
     * view.
     */
    private void destroyHomeRecyclerView() {
        mHomeLayoutManager.setTileClickCallback(null);
        mRecyclerView.removeOnScrollListener(mOnScrollListener);
        mRecyclerView.setHomeRecyclerViewCallback(null);
        mRecyclerView.clear();
    }

    /**
     * Loads a page only for tiles with a positive id, the fixed app URI tested here, no favicon
     * yet and a content URI; results come back through the listener set in onCreateView.
     */
    private void startLoadingBrowserShortcutFavicon(final List<TileModel> items) {
        // Start loading icon from web for whatever icon is absent: ask have callback when page is loaded to update its icon urls
        for (TileModel tileModel : items) {
            if (tileModel != null && tileModel.getTileId() > 0 && "org.chromium.chrome/recent".equals(tileModel.getAppUri())
                    && tileModel.getFaviconUri() == null && tileModel.getContentUri() != null) {
                mWebDataLoader.startLoading(tileModel.getContentUri());
            }
        }
    }

    /**
     * Updates the tiles on screen and the adapter's models, then saves the favicon for every
     * shortcut id the adapter changed, so the next launch does not reload it.
     */
    private void updateBrowserShortcutFaviconWhenLoaded(final String pageUrl, final String faviconUri) {
        // Find final shortcuts with this page url and replace their faviconUrl
        mRecyclerView.updateAllTilesWithBrowserFavicon(pageUrl, faviconUri);
        List<Long> updatedShortcutIds = mHomeRecyclerAdapter.updateBrowserShortcutFaviconWhenLoaded(pageUrl, faviconUri);

        // Update shortcut in DB to avoid loading icon from web again after next application load
        for (long id : updatedShortcutIds) {
            getDatabaseWriter().updateFavicon(id, faviconUri);
        }
    }

    @Override
    public List<Rect> getVisibleRects() {
        if (mRecyclerView != null) {
            return mRecyclerView.getVisibleRects();
        }
        return Collections.emptyList();
    }

    @Override
    public boolean canGetVisibleRects() {
        // if mRecyclerView == null we can 't get visible rect.
        return mRecyclerView != null;
    }

    @Override
    public void setNeedToSendRectsToScaler(final boolean needToSend) {
        mNeedToSendRectsToScaler = needToSend;
    }

    public void setEditModeListener(FragmentEditModeListener listener) {
        mFragmentEditModeListener = listener;
    }

    @Override
    protected int getScrollXToSave() {
        return mHomeLayoutManager.getScrollX();
    }

    @Override
    protected void onLibraryCheckCompleted() {
        super.onLibraryCheckCompleted();
        runOnUiThreadWithDelay(() -> {
            // Refresh adapters from database that might have been marked invisible until this moment.
            mHomeDatabaseObserver.refreshFavoriteItems(false);
            mHomeDatabaseObserver.refreshRecentItems(false);
        }, SEND_RECTS_TO_SCALER_DELAY_MS);
    }

    /**
     * Drops every running app that already has an APP tile with the same URI among the recents,
     * from both the copy and mRunningApps. Example: running A, B, C with an app tile for B in
     * recents gives extras A and C, and B stays out of mRunningApps until the next onStart.
     */
    private void getExtraRunningApps(List<TileModel> recentTiles) {
        List<TileModel> runningApps = new ArrayList<>(mRunningApps);
        List<TileModel> toRemove = new ArrayList<>();
        for (TileModel runningApp : runningApps) {
            for (TileModel recentTile : recentTiles) {
                if (recentTile.getTileType() == TileModel.TileType.APP &&
                        recentTile.getAppUri() != null &&
                        Utils.isStringEqual(recentTile.getAppUri(), runningApp.getAppUri())) {
                    toRemove.add(runningApp);
                }
            }
        }

        // drop the running apps already shown as recent tiles from the copy
        runningApps.removeAll(toRemove);

        // remove the recent tiles from all running apps
        mRunningApps.removeAll(toRemove);

        // make running apps bigger
        for (TileModel ti : runningApps) {
            if (ti.getTileType() == TileModel.TileType.APP) {
                ti.setForceUseLargeTile(true);
            }
        }
        mExtraRunningApps = runningApps;
    }

    /**
     * Runs on an io thread and updates each tile's favorite status in place; the return value is
     * always true and only serves to emit an item.
     */
    private boolean getRunningAppsFavorateStatus(List<TileModel> extraRunningApps) {
        // check which running apps has been favorited from db
        for (TileModel tm : extraRunningApps) {
            Utils.checkAppsFavoritedStatus(getContext(), tm, true);
        }
        return true;
    }

    /**
     * Searches the full running list; a match is always removed from mRunningApps, but true is
     * returned only when it was also an extra, which tells the caller no recent row has to be
     * deleted.
     */
    private boolean removeAppfromExtraRunningApps(String uri) {
        TileModel appTile = null;
        for (TileModel tile : mRunningApps) { // search in complete running apps list to avoid duplicates when unfavoriting
            if (Utils.isStringEqual(uri, tile.getAppUri())) {
                appTile = tile;
                break;
            }
        }
        if (appTile != null) {
            mRunningApps.remove(appTile);
            if (mExtraRunningApps.contains(appTile)) {
                mExtraRunningApps.remove(appTile);
                return true;
            }
        }
        return false;
    }

    /**
     * Expanded appends every extra and leaves none counted as hidden; collapsed adds extras only
     * until DEFAULT_RECENT_MAX and counts those left out. Example: max minus 2 recents and 3
     * extras collapsed gives max tiles with 1 hidden, so the ellipsis is EXPAND_ENABLED; expanded
     * gives max plus 1 tiles, so COLLAPSE_ENABLED.
     */
    private void buildRecentSection(boolean combineWithRunningApps, boolean refresh) {
        String sectionTitle = "Recent";
        if (getContext() != null) {
            sectionTitle = getString(R.string.recent);
        }

        int numExtraRunningApps = mExtraRunningApps.size();
        List<TileModel> recentTilesAll = new ArrayList<>(mRecentList);

        if (combineWithRunningApps) {
            // append extra apps to the end of section
            recentTilesAll.addAll(mExtraRunningApps);
            numExtraRunningApps = 0;
        } else {
            // fill up with extra running apps until the set max is reached
            if (recentTilesAll.size() < Constants.DEFAULT_RECENT_MAX && mExtraRunningApps.size() > 0) {
                for (TileModel tile : mExtraRunningApps) {
                    recentTilesAll.add(tile);
                    --numExtraRunningApps;
                    if (recentTilesAll.size() == Constants.DEFAULT_RECENT_MAX) {
                        break;
                    }
                }
            }
        }
        SectionLayoutModel adapterModel =
                new SectionLayoutModel(sectionTitle, recentTilesAll, TilePresenter.TileMode.NORMAL, false);
        adapterModel.setViewType(SectionLayoutView.SectionViewType.LARGE);
        adapterModel.setSectionId(DatabaseInitializer.RECENT_SECTION_ID);
        // The ellipsis shows when the list is past the maximum or extras are hidden; exactly the
        // maximum means extras are held back, any other count means all are shown.
        if (recentTilesAll.size() > Constants.DEFAULT_RECENT_MAX || numExtraRunningApps > 0) {
            adapterModel.setNeedEllipsisButton(true);
            if (recentTilesAll.size() == Constants.DEFAULT_RECENT_MAX) {
                mEllipsisBtnState = EllipsisButton.ButtonState.STATE_EXPAND_ENABLED;
            } else {
                mEllipsisBtnState = EllipsisButton.ButtonState.STATE_COLLAPSE_ENABLED;
            }
        } else {
            adapterModel.setNeedEllipsisButton(false);
            mEllipsisBtnState = EllipsisButton.ButtonState.STATE_DISABLED;
        }
        // Position 1 keeps Recent right after the clock item.
        mHomeRecyclerAdapter.insertSection(adapterModel, 1);
        mHomeLayoutManager.setAllSectionsGeometry(mHomeRecyclerAdapter.getAllSectionsGeometry());
        if (refresh) {
            mHomeRecyclerAdapter.notifyDataSetChanged();
        }
        // check in case all items are unfavaroted in edit mode
        if (recentTilesAll.size() == 0 && mIsEditMode) {
            startNormalMode();
        }
    }

    /**
     * Builds the section straight from mFavoriteList, so later in-place changes to that list, such
     * as those made by findDropPosition, show up on the next rebuild.
     */
    private void buildFavoritesSection() {
        String sectionTitle = "Favorites";
        if (getContext() != null) {
            sectionTitle = getString(R.string.favorites);
        }

        SectionLayoutModel adapterModel =
                new SectionLayoutModel(sectionTitle, mFavoriteList, TilePresenter.TileMode.NORMAL, true);
        adapterModel.setViewType(SectionLayoutView.SectionViewType.MIX);
        adapterModel.setSectionId(DatabaseInitializer.FAVORITES_SECTION_ID);
        mHomeRecyclerAdapter.replaceSection(adapterModel);
        mHomeLayoutManager.setAllSectionsGeometry(mHomeRecyclerAdapter.getAllSectionsGeometry());
        // Always notifies, because placeholder states must refresh even when the list is
        // unchanged.
        mHomeRecyclerAdapter.notifyDataSetChanged(); //even favorites not changed , placeholder need to update for status
        // check in case all items are unfavaroted in edit mode
        if (mFavoriteList.size() == 0 && mIsEditMode) {
            startNormalMode();
        }
    }

    /**
     * Removes only the first tile with the given id; a missing id leaves the list unchanged.
     */
    private void removeTileFromList(List<TileModel> list, long rid) {
        TileModel ti = null;
        for (TileModel model : list) {
            if (model.getTileId() == rid) {
                ti = model;
                break;
            }
        }
        if (ti != null) {
            list.remove(ti);
        }
    }

    /**
     * Looks in recents and extra running apps and adds a copy with no favorite icon, whose label
     * is editable unless it is one of the app tile types. Nothing is added if the id is not found.
     */
    private void addToFavoritesSection(long rid) {
        List<TileModel> allRecentTiles = new ArrayList<>(mRecentList);
        allRecentTiles.addAll(mExtraRunningApps);
        TileModel ti = null;
        for (TileModel model : allRecentTiles) {
            if (model.getTileId() == rid) {
                ti = new TileModel(model);
                ti.setNeedFavoriteIcon(false);
                if (model.getTileType() != TileModel.TileType.APP
                        && model.getTileType() != TileModel.TileType.CHROMEBOX_APP
                        && model.getTileType() != TileModel.TileType.CONNECT_CHROMEBOX_APP) {
                    ti.setCanEditLabel(true);
                }
                break;
            }
        }
        if (ti != null) {
            mFavoriteList.add(ti);
            buildFavoritesSection();
        }
    }

    /**
     * Returns early when the recent list is empty, even if an extra running app has the id. Every
     * matching copy is marked unfavorited, and Recent is rebuilt without notifying the adapter,
     * since the caller's buildFavoritesSection notifies.
     */
    private void unfavoriteTileFromRecent(long rid) {
        if (mRecentList.size() == 0) {
            return;
        }
        boolean changed = false;
        List<TileModel> allRecentTiles = new ArrayList<>(mRecentList);
        allRecentTiles.addAll(mExtraRunningApps);
        for (TileModel model : allRecentTiles) {
            if (model.getTileId() == rid) {
                model.setFavorited(false);
                changed = true;
            }
        }
        if (changed) {
            // update recent section
            if (mEllipsisBtnState == EllipsisButton.ButtonState.STATE_COLLAPSE_ENABLED) {
                buildRecentSection(true, false);
            } else {
                buildRecentSection(false, false);
            }
        }
    }

    /**
     * Uses -10 as the not-found index. A negative drop id moves the dragged tile to the end;
     * otherwise it goes to the drop index. Example: a, b, c, d with b (1) dropped on d (3) removes
     * b, inserts it at 2 and gives a, c, b, d, returning (1, 3).
     */
    private Point findDropPosition(long dragId, long dropId) {
        TileModel dragTileModel = null;
        int dragIndex = -10;
        int dropIndex = -10;
        int index = 0;
        for (TileModel model : mFavoriteList) {
            long id = model.getTileId();
            if (id == dragId) {
                dragTileModel = model;
                dragIndex = index;
            }
            if (id == dropId) {
                dropIndex = index;
            }
            index++;
        }
        // A positive drag or drop id that is not in the list aborts the move, and the caller then
        // does not rebuild or write anything.
        if ((dropId > 0 && dropIndex < 0) || (dragId > 0 && dragIndex < 0)) {
            return null;
        }

        if (dropId < 0) {
            mFavoriteList.remove(dragIndex);
            mFavoriteList.add(dragTileModel);
        } else {
            if (dragIndex < dropIndex) {
                mFavoriteList.remove(dragIndex);
                mFavoriteList.add(dropIndex - 1, dragTileModel);
            } else {
                mFavoriteList.remove(dragIndex);
                mFavoriteList.add(dropIndex, dragTileModel);
            }
        }
        return new Point(dragIndex, dropIndex);
    }

    /**
     * CS files are renamed straight away using the label without its extension; any other file or
     * folder first takes an access lock. It stops without effect when the presenter, URI, label or
     * located presenter is missing.
     */
    private void processRenamingLabel(Context ctx, TileView tile) {
        // update db and refresh data
        TileContract.Presenter presenter = tile.getPresenter();
        if (presenter == null) {
            return;
        }

        String uri = presenter.getContentUri();
        if (uri == null) {
            return;
        }

        String label = FileUtils.isFileFromCS(uri)
                ? tile.getLabelTextWithoutFileExtension()
                : tile.getLabelText();
        if (label == null) {
            return;
        }

        long tId = presenter.getTileId();
        // The located pair's first presenter is required; both are passed to TileModifier so each
        // gets the new title.
        Pair<TilePresenter, TilePresenter> locatedPresenter = mRecyclerView.getTilePresentersFromTileId(tId);
        TilePresenter lPresenter = locatedPresenter.first;
        if (lPresenter == null) {
            return;
        }

        TileModifier tileModifier = new TileModifier(lPresenter, locatedPresenter.second);

        if (FileUtils.isFileFromCS(uri)) {
            tileModifier.updateTileTitle(label, uri, ctx, ev -> {
                MainContract.View view = getMainView();
                if (ev == TileModifier.ModifyEvent.MODIFY_NAME_CONFLICT) {
                    NameConflictFragment errorFragment = NameConflictFragment.newInstance(
                            TileModifier.getWarningMessage(ctx, lPresenter.getTileType(), label));
                    if (view != null) {
                        view.showPopupWithError(lPresenter.getRect(), errorFragment);
                    }
                    lPresenter.forceEditingLabel();
                }

                // The label on screen changes at once only on success with a non-empty label that
                // does not start with Constants.DOT; otherwise it waits for the data refresh
                // below.
                if (ev == TileModifier.ModifyEvent.MODIFY_SUCCESS && !label.isEmpty() && !label.startsWith(Constants.DOT)) {
                    // Update edit label immediately without waiting for content observer to do so
                    mRecyclerView.updateTileLabel(lPresenter.getTileId(), label);
                }
                refreshBothSections();
            });
        } else {
            // Folders use their URI as the lock path; other files have the fixed content prefix
            // removed and are trimmed.
            String fileUri = lPresenter.getTileType() == TileModel.TileType.FOLDER ? uri :
                    uri.replace("content://vnd.smart.notebookplayer.local", "").trim();
            // Cleared before the progress dialog is scheduled, so the handshake below starts fresh
            // for this rename.
            mDialogIsPopup = false;
            showRenamingLockProgressDialog(tile, lPresenter.getLabel());
            Disposable lockDisposable = mAccessManager.request(fileUri, 25)
                    .subscribe(response -> {
                        switch (response) {
                            case GRANTED:
                                // Whoever flips the flag first wins. Example: a grant after 50 ms
                                // sets it, so the 200 ms progress task sees it set and shows
                                // nothing; a grant after 500 ms finds the dialog already shown,
                                // dismisses it and clears the flag.
                                synchronized (sLock) {
                                    //if the dialog is already popped up, it means another rename file is done at the same time, need to
                                    //dismiss this dialog and continue
                                    if (mDialogIsPopup) {
                                        getDialogService().dismiss();
                                        mDialogIsPopup = false;
                                    } else {
                                        //a sign that one rename task is done
                                        mDialogIsPopup = true;
                                    }
                                }
                                // The lock is released as soon as it is granted, before the title
                                // update starts.
                                mAccessManager.release(fileUri);
                                tileModifier.updateTileTitle(label, uri, ctx, event -> {
                                    MainContract.View view = getMainView();
                                    if (event == TileModifier.ModifyEvent.MODIFY_NAME_CONFLICT) {
                                        NameConflictFragment errorFragment = NameConflictFragment.newInstance(
                                                TileModifier.getWarningMessage(ctx, lPresenter.getTileType(), label));
                                        if (view != null) {
                                            view.showPopupWithError(lPresenter.getRect(), errorFragment);
                                        }
                                        lPresenter.forceEditingLabel();
                                    } else {
                                        if (event == TileModifier.ModifyEvent.MODIFY_SUCCESS && !label.isEmpty() &&
                                                !label.startsWith(Constants.DOT)) {
                                            // Update edit label immediately without waiting for content observer to do so
                                            mRecyclerView.updateTileLabel(lPresenter.getTileId(), label);
                                        }
                                        // After a successful update in edit mode the highlight
                                        // hole is hidden, then both sections are requeried.
                                        if (view != null && isInEditMode()) {
                                            view.hideHole(true);
                                        }
                                        refreshBothSections();
                                    }
                                });
                                break;
                            // Every rejected outcome shows the lock error dialog; other responses
                            // are ignored.
                            case REJECTED:
                            case REJECTED_OWNED:
                            case REJECTED_PENDING:
                                // Show lock failed popup.
                                showRenamingLockErrorDialog(tile, lPresenter.getLabel());
                                break;
                            default:
                                break;
                        }
                    }, t -> {
                        Timber.e(t, "Error locking file.");
                    });
            // Replacing the holder's content disposes any earlier lock request that has not
            // finished.
            renameDisposable.set(lockDisposable);
        }
    }

    /**
     * Shows the progress dialog after 200 ms, and only if no lock result has flipped the flag
     * first; it does nothing once the context is gone.
     */
    private void showRenamingLockProgressDialog(TileView tile, String oldLabel) {
        // Show the locking progress only if locking takes longer than 200ms.
        runOnUiThreadWithDelay(() -> {
            if (getContext() == null)
                return;
            synchronized (sLock) {
                //if the dialog is already popped up, it means another rename file is done at the same time, need to
                //dismiss this dialog and continue
                if (!mDialogIsPopup) {
                    mDialogIsPopup = true;
                } else {
                    //a sign that one rename task is done
                    return;
                }
                String title = getString(R.string.rename_file_locked_title);
                showRequestUnlockingProgressDialog(title);
            }
        }, 200);
    }

    /**
     * Closes the progress dialog if it is showing, using the same handshake, then shows the error
     * 400 ms later; its button closes the dialog and puts the old label back on the tile.
     */
    private void showRenamingLockErrorDialog(TileView tile, String oldLabel) {
        // If lock result was un-expected, dismiss the lock progress dialog.
        synchronized (sLock) {
            //if the dialog is already popped up, it means another rename file is done at the same time, need to
            //dismiss this dialog and continue
            if (mDialogIsPopup) {
                getDialogService().dismiss();
                mDialogIsPopup = false;
            } else {
                //a sign that one rename task is done
                mDialogIsPopup = true;
            }
        }
        runOnUiThreadWithDelay(() -> {
            String title = getString(R.string.rename_file_locked_error_title);
            String content = getString(R.string.rename_file_locked_error_description);
            showRequestUnlockingFailedDialog(title, content, new DialogCallback() {

                @Override
                public void onDialogDismissed() {
                }

                @Override
                public void onButtonClicked(int buttonId, SparseArray<String> inputs) {
                    getDialogService().dismiss();
                    tile.setLabel(oldLabel, false);
                }
            });
        }, 400);
    }
}
