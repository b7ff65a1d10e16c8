/*
 * Lets the user browse and search an app store and add Android or web apps from it. On start, or
 * on an empty query, it loads categories and fetches each category's apps one after another; a
 * non-empty query runs an Android search, then a web search. Each result set goes through a
 * database check before becoming a section of tiles in the app_search_container layout. Every
 * asynchronous callback compares its session UUID with the current field and is ignored when they
 * differ, so clearing or stopping drops work already in flight. The background executor lives from
 * onStart to onStop, and contentServiceSearch is non-null only from onStart or onResume until
 * onPause.
 */
package com.norletor.homescreen.addingapps;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.norletor.commonframework.app.State;
import com.norletor.commonframework.app.model.App;
import com.norletor.homescreen.MainContract;
import com.norletor.homescreen.R;
import com.norletor.homescreen.ScreenBaseFragment;
import com.norletor.homescreen.apps.Industry;
import com.norletor.homescreen.apps.SearchBarView;
import com.norletor.homescreen.apps.ShowWarningMessage;
import com.norletor.homescreen.apps.webloader.IWebDataLoader;
import com.norletor.homescreen.apps.webloader.PageData;
import com.norletor.homescreen.apps.webloader.WebDataLoader;
import com.norletor.homescreen.databinding.FragmentAppsAddingBinding;
import com.norletor.homescreen.dialog.IDialogService;
import com.norletor.homescreen.dialog.InteractiveToastParameters;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.section.SectionLayoutPresenter;
import com.norletor.homescreen.section.SectionLayoutView;
import com.norletor.homescreen.tile.TileClickCallback;
import com.norletor.homescreen.tile.TileContract;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TilePresenter;
import com.norletor.homescreen.tile.TileView;
import com.norletor.homescreen.utils.PreviewManager;
import com.norletor.homescreen.utils.Utils;
import com.norletor.homescreen.utils.apps.NativeApps;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import timber.log.Timber;

public class AppsAddingFragment extends ScreenBaseFragment implements ShowWarningMessage {

    /**
     * Search bar inflated in onViewCreated; the query it holds on onStart decides between category
     * browsing and keyword search.
     */
    SearchBarView searchView;
    /**
     * Future of the running keyword search step; searchAllApps and searchWebApps each overwrite it
     * in turn.
     */
    Future<?> appSearchFuture;
    /**
     * Progress indicator shown while categories or search results load, and hidden on every
     * finishing or error path.
     */
    View bingSearchProgressView;
    AppDatabase database;
    /**
     * Only regenerated by invalidateSessions; no callback in this class compares against it.
     */
    UUID currentSessionId;
    /**
     * Token for category browsing; callbacks from getCategories, getAppsForCategory and their
     * database checks run only while their id equals this value.
     */
    UUID appStoreSessionID;

    Thread previousThread = null;
    Thread previousDbThread = null;
    Future<?> categoriesFuture = null;
    Future<?> getAppsFuture = null;
    Future<?> isAddedFuture = null;

    /**
     * Created in onStart and shut down in onStop, so every submission needs onStart to have run
     * first.
     */
    private ExecutorService backgroundExecutor = null;
    ContentServiceSearch contentServiceSearch = null;
    /**
     * Token for keyword searches; reassigned at each search step, so only callbacks from the
     * newest step pass the equality checks.
     */
    UUID appStoreSearchSessionID = null;
    Future<?> appStoreSearchFuture = null;
    /**
     * True when the fragment is recreated from saved state, until onViewStateRestored; it
     * suppresses searches fired by restored query text.
     */
    boolean isRestoring = false;

    private IWebDataLoader mWebDataLoader;
    private AppsManagerHelper appsManagerHelper = new AppsManagerHelper();
    /**
     * Defaults to EDU until onStart reads the board's industry, and is passed to every content
     * service request.
     */
    private Industry industry = Industry.EDU;

    public static AppsAddingFragment newInstance() {
        AppsAddingFragment fragment = new AppsAddingFragment();
        return fragment;
    }

    /**
     * Delivers the Android and web result lists of one keyword search together, or an error for
     * that session.
     */
    public interface AppStoreSearchListener {
        void onSearchResult(UUID sessionID, AppStoreAppsList appStoreApps, AppStoreAppsList appStoreWebApps);
        void onSearchError(UUID sessionID);
    }

    /**
     * The flag must be set before super.onCreate, because the view hierarchy may be restored in
     * that call and its restored text would trigger onQueryTextChange.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(savedInstanceState != null)
            isRestoring = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the root view is used; the binding object is not kept, and views are looked up by
        // id later.
        FragmentAppsAddingBinding binding = FragmentAppsAddingBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    /**
     * Second search stage: it asks for web apps (flag true) and hands the earlier Android list
     * plus the web list to the listener together.
     */
    private void searchWebApps(final String locale, final String keyword, final AppStoreAppsList appStoreApps, AppStoreSearchListener appStoreSearchListener) {
        final AppStoreSearchListener listener = appStoreSearchListener;
        final AppStoreAppsList androidAppsResult = appStoreApps;

        // A fresh token makes any late callback from the Android stage fail the equality check
        // below.
        appStoreSearchSessionID = UUID.randomUUID();
        appSearchFuture = contentServiceSearch.getAppsForKeyword(backgroundExecutor, appStoreSearchSessionID, locale, keyword, true, industry,
                new ContentService.CSAppsListener() {
            @Override
            public void onResult(UUID sessionID, AppStoreAppsList appStoreApps) {
                if (!appStoreSearchSessionID.equals(sessionID))
                    return;

                listener.onSearchResult(sessionID, androidAppsResult, appStoreApps);
            }

            @Override
            public void onError(UUID sessionID) {
                if (!appStoreSearchSessionID.equals(sessionID))
                    return;

                listener.onSearchError(sessionID);
            }
        });
    }

    /**
     * First search stage: it asks for Android apps (flag false) with the app store locale and, on
     * success, chains into searchWebApps with the same locale and keyword.
     */
    private void searchAllApps(final String keyword, AppStoreSearchListener appStoreSearchListener) {
        final AppStoreSearchListener listener = appStoreSearchListener;

        appStoreSearchSessionID = UUID.randomUUID();

        final String localeString = getAppStoreLocaleString();

        appSearchFuture = contentServiceSearch.getAppsForKeyword(backgroundExecutor, appStoreSearchSessionID, localeString,
                keyword, false, industry, new ContentService.CSAppsListener() {
            @Override
            public void onResult(UUID sessionID, AppStoreAppsList appStoreApps) {
                if (!appStoreSearchSessionID.equals(sessionID))
                    return;

                // The listener is only told once both stages have finished, so the caller never
                // sees a partial result.
                searchWebApps(localeString, keyword, appStoreApps, listener);
            }

            @Override
            public void onError(UUID sessionID) {
                if (!appStoreSearchSessionID.equals(sessionID))
                    return;

                listener.onSearchError(sessionID);
            }
        });
    }

    /**
     * Runs a full keyword search: it cancels the previous one, clears the sections, shows
     * progress, searches both platforms, marks already added apps through the database, then adds
     * up to two sections.
     */
    private void searchAppStore(String keyword) {
        // contentServiceSearch is null between onPause and onResume, so searches typed while
        // paused are dropped with only a log entry.
        if (contentServiceSearch == null) {
            Timber.e("Content service object is null.");
            return;
        }

        cancelSearchFuture();

        // clearSections also invalidates all session ids, so callbacks from the earlier browse or
        // search are discarded.
        clearSections();
        bingSearchProgressView.setVisibility(View.VISIBLE);

        appStoreSearchSessionID = UUID.randomUUID();

        searchAllApps(keyword, new AppStoreSearchListener() {
            @Override
            public void onSearchResult(UUID sessionID, AppStoreAppsList appStoreApps, AppStoreAppsList appStoreWebApps) {
                if (!appStoreSearchSessionID.equals(sessionID))
                    return;

                // With nothing found on either platform, the suggestions are shown again and the
                // text is refreshed instead of building sections.
                if (AppStoreAppsList.isEmpty(appStoreApps) && AppStoreAppsList.isEmpty(appStoreWebApps)) {
                    searchView.setSuggestionsVisibility(true);
                    searchView.refreshText();
                    bingSearchProgressView.setVisibility(View.INVISIBLE);
                }
                else {

                    // Both lists are merged so one database query can set the added state of every
                    // result.
                    List<AppStoreAppsList.AppStoreApp> appsList = new ArrayList<>();

                    if (!AppStoreAppsList.isEmpty(appStoreApps))
                        appsList.addAll(appStoreApps.appsList);
                    if (!AppStoreAppsList.isEmpty(appStoreWebApps))
                        appsList.addAll(appStoreWebApps.appsList);

                    isAddedFuture =
                            DbQuery.checkIfAppIsAddedAndUpdate(backgroundExecutor, database, appStoreSearchSessionID, appsList, new DbQuery.OnDbCheckCallback() {
                        @Override
                        public void onResult(UUID sessionID, List<AppStoreAppsList.AppStoreApp> checkedApps) {
                            if (!appStoreSearchSessionID.equals(sessionID))
                                return;

                            // The Android section is added first and the web section second, so
                            // Android results sit at the left with no margin.
                            if (!AppStoreAppsList.isEmpty(appStoreApps)) {
                                List<TileModel> modelList = new ArrayList<>();
                                // maxCount 0 means no limit, so every result becomes a tile.
                                final List<TileModel> tileModels = appListToTileModelList(appStoreApps.appsList, modelList, 0);
                                String sectionName = getString(R.string.app_store_search_android);
                                addNewSection(sectionName, tileModels);
                            }

                            if (!AppStoreAppsList.isEmpty(appStoreWebApps)) {
                                List<TileModel> modelList = new ArrayList<>();
                                final List<TileModel> tileModels = appListToTileModelList(appStoreWebApps.appsList, modelList, 0);
                                String sectionName = getString(R.string.app_store_search);
                                addNewSection(sectionName, tileModels);
                            }

                            bingSearchProgressView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError(UUID sessionID) {
                            if (!appStoreSearchSessionID.equals(sessionID))
                                return;

                            bingSearchProgressView.setVisibility(View.INVISIBLE);
                            Timber.d("Error while checking if web apps are already added, in search app store. ");
                        }
                    });
                }
            }

            @Override
            public void onSearchError(UUID sessionID) {
                if (!appStoreSearchSessionID.equals(sessionID))
                    return;

                bingSearchProgressView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Null or blank text falls back to category browsing without the "no apps" toast; other text
     * is searched after trimming, e.g. "  maps " searches "maps".
     */
    private void keywordSearch(String keyword) {
        if (keyword == null) {
            getFromAppStore(false);
            return;
        }

        String keywordWithoutSpaces = keyword.trim();

        if (keywordWithoutSpaces.length() == 0) {
            getFromAppStore(false);
        }
        else
            searchAppStore(keywordWithoutSpaces);
    }

    /**
     * The window token comes from the search bar, so this works only after onViewCreated has set
     * searchView.
     */
    private void hideKeyboard() {
        final Context context = getContext();

        if (context != null) {
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            if(imm != null) {
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
        }

        // Clearing focus also fires the text focus listener, which removes the focus background
        // from the main view.
        searchView.clearFocus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Activity activity = getActivity();

        if (activity == null)
            return;

        SectionLayoutView searchLayoutView = view.findViewById(R.id.search_layout);
        searchLayoutView.setSectionTitle(getString(R.string.add_a_new_app));
        LinearLayout sectionContainer = view.findViewById(R.id.section_container);

        // The search bar is added under the section title in code, not declared in the fragment
        // layout.
        searchView = (SearchBarView) LayoutInflater.from(getContext()).inflate(R.layout.app_search_bar, sectionContainer, false);
        sectionContainer.addView(searchView);

        searchView.setTextFocusListener((v, hasFocus) -> getMainView().showSearchViewFocusBackground(hasFocus));

        bingSearchProgressView = view.findViewById(R.id.bingSearchProgress);

        // Starts with the unfocused background, because focus changes only arrive through the
        // listener above.
        getMainView().showSearchViewFocusBackground(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting hides the suggestions and keyboard before searching; returning true
                // marks the submit as handled.
                searchView.setSuggestionsVisibility(false);
                hideKeyboard();
                keywordSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text set by state restoration is ignored here; isRestoring is cleared in
                // onViewStateRestored, so later typing searches at once.
                if (!isRestoring) {
                    Timber.d("Text view is in NOT in restore state.");
                    searchView.setSuggestionsVisibility(false);
                    keywordSearch(newText);
                }
                else
                    Timber.d("Text view is in restore state.");
                // Returning false leaves the search view's default handling of text changes in
                // place.
                return false;
            }
        });

        database = AppDatabase.getAppDatabase(getContext());

        mWebDataLoader = new WebDataLoader();

        mWebDataLoader.setOnDataLoadedListener(new IWebDataLoader.Listener() {
            @Override
            public void onDataLoaded(PageData pageData) {
                // Pages with no icon leave their tile unchanged.
                if (pageData.getPageIcon() != null) {
                    updateWebAppPreview(pageData.getPageUrl(), pageData.getPageIcon().getHref(), pageData.getPageTitle());
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before destroy, so no load finishing during teardown can reach
        // the removed views.
        mWebDataLoader.setOnDataLoadedListener(null);
        mWebDataLoader.destroy();
        super.onDestroyView();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        isRestoring = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The helper is initialised here and cleaned up in onStop, matching the executor's
        // lifetime.
        appsManagerHelper.init();

        // The executor must exist before the searches below, since each one submits work to it.
        backgroundExecutor = Utils.newExecutorServiceInstance();

        contentServiceSearch = new ContentServiceSearch();

        CharSequence text = searchView.getQuery();
        // An empty query loads categories and shows a toast if none yield apps; otherwise the
        // stored query is searched again, because onStop discarded all earlier results.
        if(text == null || text.length() == 0)
            getFromAppStore(true);
        else
            keywordSearch(text.toString());

        getMainView().setSelectedNavigationBarButton(MainContract.NavigationBarButton.APPS);

        industry = Industry.getBoardIndustry(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Searches are possible only while this is set, from onStart or onResume until onPause.
        // searchAppStore returns early while this is null.
        contentServiceSearch = new ContentServiceSearch();
    }

    @Override
    public void onPause() {
        // Nulling this makes searchAppStore return early until the next onResume.
        contentServiceSearch = null;

        super.onPause();
    }

    @Override
    public void onStop() {
        // Interrupting can throw a SecurityException, so failures are logged and teardown
        // continues.
        try {
            if (previousThread != null)
                previousThread.interrupt();

            if (previousDbThread != null)
                previousDbThread.interrupt();
        }
        catch (Exception e) {
            Timber.e("Exception while interrupting threads inside onStop.");
        }

        previousThread = null;
        previousDbThread = null;

        // Futures are cancelled before invalidateSessions, and the executor is shut down after
        // them, so nothing pending delivers into a stopped fragment.
        cancelIsAddedFuture();
        cancelGetAppsFuture();
        cancelCategoriesFuture();
        cancelSearchFuture();
        invalidateSessions();

        // shutdownNow interrupts running tasks and drops queued ones; onStart makes a new
        // executor, since a shut-down executor accepts no more tasks.
        backgroundExecutor.shutdownNow();

        appsManagerHelper.cleanUp();

        super.onStop();
    }

    /**
     * The cancel helpers follow one pattern: cancel(true) interrupts a pending task, and the field
     * is nulled only when the future was still pending.
     */
    private void cancelGetAppsFuture() {
        if (getAppsFuture != null && !getAppsFuture.isDone()) {
            try {
                getAppsFuture.cancel(true);
            } catch (Exception e) {
                Timber.e("Exception while cancelling getAppsFuture.");
            }
            getAppsFuture = null;
        }
    }

    private void cancelCategoriesFuture() {
        if (categoriesFuture != null && !categoriesFuture.isDone()) {
            try {
                categoriesFuture.cancel(true);
            }
            catch (Exception e) {
                Timber.e("Exception while cancelling categoriesFuture.");
            }
            categoriesFuture = null;
        }
    }

    /**
     * Unlike the other helpers, this always nulls the field, even for a finished future.
     */
    private void cancelSearchFuture() {
        if (appSearchFuture != null && !appSearchFuture.isDone()) {
            try {
                appSearchFuture.cancel(true);
            } catch (Exception e) {
                Timber.e(e, "Exception while cancelling search future.");
            }
        }

        appSearchFuture = null;
    }

    private void cancelIsAddedFuture() {
        if (isAddedFuture != null && !isAddedFuture.isDone()) {
            try {
                isAddedFuture.cancel(true);
            }
            catch (Exception e) {
                Timber.e("Exception while cancelling isAddedFuture.");
            }
            isAddedFuture = null;
        }
    }

    private void cancelAppStoreSearchFuture() {
        if (appStoreSearchFuture != null && !appStoreSearchFuture.isDone()) {
            try {
                appStoreSearchFuture.cancel(true);
            }
            catch (Exception e) {
                Timber.e("Exception while cancelling appStoreSearchFuture.");
            }
            appStoreSearchFuture = null;
        }
    }

    /**
     * Called when a web page's metadata loads; it searches every section for the tile whose URL
     * matches and refreshes its icon and title.
     */
    protected void updateWebAppPreview(final String pageUrl, final String iconUrl, final String pageTitle) {
        final Activity activity = getActivity();

        if (activity == null)
            return;

        LinearLayout sectionContainer = activity.findViewById(R.id.app_search_container);
        // Each child is cast to SectionLayoutView, so the container must hold only section views.
        for (int i = 0; i < sectionContainer.getChildCount(); ++i) {
            SectionLayoutView sectionLayoutView = (SectionLayoutView) sectionContainer.getChildAt(i);
            TileContract.Presenter tilePresenter =
                sectionLayoutView.getPresenter().getTilePresenterFromUrl(pageUrl);

            if (tilePresenter != null) {
                updatePreviewIcon(tilePresenter, pageTitle, iconUrl);
            }
        }
    }

    /**
     * Marks a store tile as waiting, as a search result with no favorite icons, and copies the
     * added state, preview URL and remote id from the store entry.
     */
    final private void initAppStoreAppModel(final AppStoreAppsList.AppStoreApp app, final TileModel model) {
        model.setNeedFavoriteIconInEditMode(false);
        model.setNeedFavoriteIcon(false);
        model.setIsWaiting(true);
        model.setIsWebAppSearch(true);
        model.setIsStoreAppAdded(app.isAdded);
        model.setThumbnailBitmapUri(app.preview);
        model.setContentServiceId(app.remoteId);
    }

    /**
     * A platform of "ANDROID", in any case, becomes an APP tile keyed by package name and APK URL;
     * any other platform becomes a WEBAPP tile keyed by the page URL.
     */
    final private TileModel appStoreAppToModel(final AppStoreAppsList.AppStoreApp app) {
        TileModel model;
        if ("ANDROID".equalsIgnoreCase(app.platform)) {
            model = new TileModel(app.rowId, -1, app.name, app.packageName, app.apkUrl, null,
                    TileModel.TileType.APP, false, false);
            initAppStoreAppModel(app, model);
        }
        else {
            model = new TileModel(app.rowId, -1, app.name, "appstore.example", app.url, null,
                    TileModel.TileType.WEBAPP, false, false);
        }

        initAppStoreAppModel(app, model);
        return model;
    }

    /**
     * Turns store entries into tiles, at most maxCount when it is positive. allModels is cleared
     * and gets only the real tiles, while the returned list is padded with EMPTY tiles up to five.
     */
    final private List<TileModel> appListToTileModelList(List<AppStoreAppsList.AppStoreApp> apps, List<TileModel> allModels, int maxCount) {
        if (allModels != null) {
            allModels.clear();
        }

        final List<TileModel> tileModelList = new ArrayList<>();

        // Null or empty input returns an empty list without padding, and addNewSection then skips
        // it.
        if (apps == null || apps.size() == 0) {
            return tileModelList;
        }

        int count = 0;
        for (AppStoreAppsList.AppStoreApp app : apps) {
            TileModel model = appStoreAppToModel(app);
            tileModelList.add(model);
            count++;
            if (maxCount > 0 && count >= maxCount) {
                break;
            }
        }

        if (allModels != null) {
            allModels.addAll(tileModelList);
        }

        final int size = tileModelList.size();
        // Example: 2 apps give 2 real tiles plus EMPTY tiles at indexes 2, 3 and 4, 5 in all; 5 or
        // more apps get no padding.
        if(size <= 4) { // Pad short sections with empty tiles
            for(int i = size; i < 5; i++)
                tileModelList.add(new TileModel(-1L, -1L, null, null, null, null, TileModel.TileType.EMPTY, false, false));
        }

        return tileModelList;
    }

    /**
     * Builds one section view, wires its add and delete callbacks, fills it with
     * AddAppsTilePresenter tiles, then links each app tile to install state changes.
     */
    private SectionLayoutView addNewSection(final String sectionName,
                                      List<TileModel> tileModels ) {

        // Returns null without adding anything when there are no tiles or the fragment is
        // detached.
        if (tileModels == null || tileModels.size() == 0)
            return null;

        Activity activity = getActivity();
        if (activity == null)
            return null;

        Context context = getContext();
        if (context == null)
            return null;

        LinearLayout sectionContainer = activity.findViewById(R.id.app_search_container);

        // Only the first section sits flush left; each later one gets the left margin.
        float leftMargin = sectionContainer.getChildCount() == 0 ? 0 :
            context.getResources().getDimension(R.dimen.web_app_section_left_margin);

        SectionLayoutView sectionLayoutView = createSectionLayoutView(leftMargin);
        sectionLayoutView.setSectionViewType(SectionLayoutView.SectionViewType.SMALL);

        SectionLayoutPresenter presenter = new SectionLayoutPresenter(sectionName, sectionLayoutView, false);
        sectionLayoutView.setPresenter(presenter);

        sectionLayoutView.setTileClickCallback(new TileClickCallback() {
            @Override
            public void onAddWebAppButtonClicked(TileView tileView) {
                Timber.d("Add web app button clicked");
                TileContract.Presenter tilePresenter = tileView.getPresenter();

                if (tilePresenter == null)
                    return;

                TileModel tileToBeAdded = tilePresenter.getTileModel();

                // Tiles already marked as added ignore further add clicks.
                if (tileToBeAdded.getIsStoreAppAdded())
                    return;

                if(tilePresenter.isAppType()) {
                    // App tiles are set to pending install, then installed through the helper, and
                    // the icon preview is saved for the package.
                    tilePresenter.setState(State.PENDING_INSTALL);
                    App app = new App(tileToBeAdded.getLabel(), tileToBeAdded.getAppUri(), tileToBeAdded.getContentUri());
                    appsManagerHelper.installApp(app);
                    downloadAppIcon(tileToBeAdded);
                } else {
                    // Web tiles are marked as added at once, so the tile shows it before the
                    // database insert completes.
                    tileToBeAdded.setIsStoreAppAdded(true);
                    Bitmap appIcon = tileToBeAdded.getThumbnailBitmap();

                    DbQuery.addWebApp(database, tileToBeAdded, tilePresenter.getLabel(), tileToBeAdded.getContentUri(), appIcon, tileToBeAdded.getContentServiceId(), tileToBeAdded.getThumbnailBitmapUri(), new DbQuery.DbAddWebAppComplete() {
                        @Override
                        public void onResult(Object obj, long newTileId) {
                            // The new row id is stored only when the callback is for this tile and
                            // the tile has no id yet; a thumbnail present at that point is then
                            // saved as its favicon.
                            if ((newTileId > 0) && (obj == tileToBeAdded) && tileToBeAdded.getTileId() <= 0) {
                                tileToBeAdded.setTileId(newTileId);
                                if (tileToBeAdded.getThumbnailBitmap() != null)
                                    DbQuery.updateFavIcon(database, newTileId, tileToBeAdded.getThumbnailBitmap());
                            }
                        }

                        @Override
                        public void onError(Object obj) {}
                    });
                    tilePresenter.refreshView();
                }
            }

            @Override
            public void onDeleteIconClicked(TileView tileView) {
                TileContract.Presenter presenter = tileView.getPresenter();
                if (presenter == null) return;

                // The tile becomes DELETED and loses its added flag; the package is removed only
                // when the tile has an app URI.
                presenter.setState(State.DELETED);
                presenter.getTileModel().setIsStoreAppAdded(false);

                if (!TextUtils.isEmpty(presenter.getAppUri())) {
                    appsManagerHelper.deleteApp(presenter.getAppUri());
                }
            }
        });

        sectionContainer.addView(sectionLayoutView);

        presenter.updateSection(tileModels, true, null,
                (tileModel, tileView, itemMode) -> {
                    // Each tile gets the current connectivity flag and this fragment as the
                    // warning-message target for its errors.
                    return new AddAppsTilePresenter(
                            tileModel, tileView, itemMode, mIsConnectedToInternet, this);
                });

        for (TilePresenter tilePresenter : presenter.getTilePresenters()) {
            TileModel tileModel = tilePresenter.getTileModel();

            // Packages already on the device show as installed before any state change arrives.
            if (tilePresenter.isAppType() && NativeApps.isPackageInstalled(context, tileModel.getAppUri())) {
                tilePresenter.setState(State.INSTALLED);
            }
            if (tilePresenter.isAppType()) {
                App app = new App(tileModel.getLabel(), tileModel.getAppUri(), tileModel.getContentUri());
                appsManagerHelper.listenForAppStateChange(app, appStateInfo -> {
                    // When the user deleted the tile while its install was still running, the
                    // state is not shown; instead the package is deleted after 10000 ms on the
                    // main thread.
                    if (tilePresenter.getState() == State.DELETED && appStateInfo.state == State.INSTALLING) {
                        Timber.d("Delete app %s: installation is canceled", app.title);
                        Handler delayedDeletionHandler = new Handler(Looper.getMainLooper());
                        delayedDeletionHandler.postDelayed(() -> { appsManagerHelper.deleteApp(app.packageName); }, 10000L);
                    } else {
                        tilePresenter.setState(appStateInfo.state);
                    }
                });
            }
        }
        // Requested after every listener is registered, so current app states reach all tiles of
        // this section.
        appsManagerHelper.requestAllApps();
        return sectionLayoutView;
    }

    /**
     * Shows the "no apps" toast only when category loading left the container with no sections.
     */
    private void checkTotalApps()
    {
        View mainView = getView();

        if(mainView == null)
            return;

        LinearLayout sectionContainer = mainView.findViewById(R.id.app_search_container);

        if(sectionContainer.getChildCount() == 0) {
            showTextToast(getString(R.string.info_no_apps));
        }
    }

    /**
     * Loads categories one at a time: it removes the first entry from the list it is given,
     * fetches its apps, checks them against the database, adds a section, then recurses on the
     * rest.
     */
    private void getAppsForCategory(final String locale, List<CategoryInfo> categories, final boolean showNoAppsError) {
        // End of the chain: it hides the progress view and, if asked, reports when no section was
        // added.
        if (categories == null || categories.size() == 0) {
            bingSearchProgressView.setVisibility(View.INVISIBLE);
            if (showNoAppsError) {
                checkTotalApps();
            }
            return;
        }

        // remove(0) changes the list the caller passed in; each callback recurses on that same
        // shrinking list.
        final CategoryInfo category = categories.remove(0);

        getAppsFuture = ContentService.getAppsForCategory(backgroundExecutor, appStoreSessionID, category.id, locale,
                ContentService.PLATFORM_ALL_APPS, industry, new ContentService.CSAppsListener() {
            @Override
            public void onResult(UUID sessionID, AppStoreAppsList appsResult) {
                if (!appStoreSessionID.equals(sessionID))
                    return;

                // A category with no apps is skipped, and the chain moves to the next one.
                if (appsResult == null || appsResult.appsList == null || appsResult.appsList.size() == 0) {
                    getAppsForCategory(locale, categories, showNoAppsError);
                    return;
                }

                isAddedFuture =
                    DbQuery.checkIfAppIsAddedAndUpdate(backgroundExecutor, database,
                        appStoreSessionID, appsResult.appsList, new DbQuery.OnDbCheckCallback() {
                    @Override
                    public void onResult(UUID sessionID, List<AppStoreAppsList.AppStoreApp> appStoreApps) {
                        if (!appStoreSessionID.equals(sessionID))
                            return;

                        if (appStoreApps != null && appStoreApps.size() > 0) {
                            List<TileModel> modelList = new ArrayList<>();
                            final List<TileModel> tileModels =
                                appListToTileModelList(appStoreApps, modelList, 0);

                            addNewSection(category.name, tileModels);
                        }

                        getAppsForCategory(locale, categories, showNoAppsError);
                    }

                    @Override
                    public void onError(UUID sessionID) {
                        if (!appStoreSessionID.equals(sessionID))
                            return;

                        // A failed database check ends the chain: the remaining categories are not
                        // loaded and an error toast is shown.
                        bingSearchProgressView.setVisibility(View.INVISIBLE);
                        Timber.d("Error while checking if web apps are already added, category: %s", category.name);
                        showTextToast(getString(R.string.error_getting_apps));
                    }
                });
            }

            @Override
            public void onError(UUID sessionID) {
                if (!appStoreSessionID.equals(sessionID))
                    return;

                // A failed fetch also ends the chain, but only logs without any toast.
                bingSearchProgressView.setVisibility(View.INVISIBLE);
                Timber.d("Error getting apps for category: %s", category.name);
            }
        });
    }

    /**
     * Turns the accepted language into the store's locale form, e.g. "en-us" becomes "EN_US"; a
     * null language gives an empty string.
     */
    private String getAppStoreLocaleString() {
        final String acceptLanguage = AppLocaleHelper.getAcceptedLanguage(getContext());
        final String locale = ((acceptLanguage == null) ? "" : acceptLanguage).replace('-', '_').toUpperCase(Locale.ROOT);
        Timber.d("App store locale is: %s", locale);
        return locale;
    }

    /**
     * Clears the sections, which also regenerates appStoreSessionID, then loads categories under
     * that new id; showNoAppsError chooses whether an empty result shows a toast.
     */
    public void getFromAppStore(final boolean showNoAppsError) {
        clearSections();

        final String locale = getAppStoreLocaleString();

        bingSearchProgressView.setVisibility(View.VISIBLE);

        categoriesFuture = ContentService.getCategories(backgroundExecutor, appStoreSessionID, locale,
                new ContentService.CategoriesListener() {
            @Override
            public void onResult(UUID sessionID, List<CategoryInfo> categories) {
                if (!appStoreSessionID.equals(sessionID))
                    return;

                Timber.d("Category result, count: %s", (categories == null) ? "null" : String.valueOf(categories.size()));

                getAppsForCategory(locale, categories, showNoAppsError);
            }

            @Override
            public void onError(UUID sessionID) {
                if (!appStoreSessionID.equals(sessionID))
                    return;

                Timber.d("Get Categories on error.");
                bingSearchProgressView.setVisibility(View.INVISIBLE);
                // A failure at the category level always shows the error toast, whatever
                // showNoAppsError says.
                showTextToast(getString(R.string.error_getting_apps));
            }
        });
    }

    /**
     * Dismisses any dialog being shown and shows a cancelable toast with an info strip that closes
     * after 5000 ms; nothing is shown without a dialog service.
     */
    protected void showTextToast(final String message) {
        final IDialogService dialogService = getDialogService();

        if (dialogService == null)
            return;

        dialogService.dismiss();

        final InteractiveToastParameters dialogParams = new InteractiveToastParameters()
                .setCancelable(true)
                .setMessage(message)
                .setDismissAfterMs(5000)
                .withInfoStrip(true);

        dialogService.showInteractiveToast(dialogParams, null);
    }

    /**
     * The margin is cast from float to int, so fractional pixels are dropped.
     */
    private SectionLayoutView createSectionLayoutView(float leftMargin) {
        SectionLayoutView newChildLayout = new SectionLayoutView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins((int)leftMargin, 0, 0, 0);
        newChildLayout.setLayoutParams(layoutParams);
        return newChildLayout;
    }

    /**
     * New random ids make every in-flight callback fail its session equality check.
     */
    private void invalidateSessions() {
        appStoreSessionID = UUID.randomUUID();
        currentSessionId = UUID.randomUUID();
        appStoreSearchSessionID = UUID.randomUUID();
    }

    /**
     * Resets the results area: it removes all sections, invalidates sessions, cancels pending
     * futures and drops the helper's state listeners for the removed tiles. It does nothing when
     * detached, and the sessions then stay valid.
     */
    private void clearSections()
    {
        Activity activity = getActivity();

        if (activity == null)
            return;

        LinearLayout sectionContainer = activity.findViewById(R.id.app_search_container);

        sectionContainer.removeAllViews();

        invalidateSessions();
        cancelCategoriesFuture();
        cancelGetAppsFuture();
        cancelIsAddedFuture();
        cancelAppStoreSearchFuture();

        appsManagerHelper.clearListeners();
    }

    /**
     * With no icon URL the default web drawable is used; the page title replaces the label unless
     * the user edited it.
     */
    private void updatePreviewIcon(TileContract.Presenter tilePresenter, String pageTitle,
                                     String previewImageUrl) {

        if (tilePresenter == null)
            return;

        try {
            TileModel existingModel = tilePresenter.getTileModel();

            if (existingModel == null)
                return;

            if (previewImageUrl == null)
                existingModel.setThumbnailResId(R.drawable.default_web);
            else
                existingModel.setThumbnailBitmapUri(previewImageUrl);

            if (pageTitle != null && !existingModel.getTitleWasEditedByUser()) {
                existingModel.setLabel(pageTitle);
            }

            long tileId = existingModel.getTileId();
            // The title is written to the database only for saved tiles (id above 0), when there
            // is no icon URL and a title that the user did not edit.
            if (tileId > 0 && previewImageUrl == null && pageTitle != null && !existingModel.getTitleWasEditedByUser()) {
                DbQuery.updateTitle(database, tileId, pageTitle);
            }

            tilePresenter.refreshView();
        }
        catch (Exception e) {
            Timber.e(e, "Exception while updating preview icon.");
        }
    }

    /**
     * Saves a resized preview of the app's icon under its package URI; tiles missing either the
     * package or the icon URL are skipped.
     */
    private void downloadAppIcon(TileModel tileModel) {
        String appUri = tileModel.getAppUri();
        String iconUrl = tileModel.getThumbnailBitmapUri();
        if (appUri == null || iconUrl == null) {
            return;
        }
        final Resources resources = getResources();
        int previewWidth = resources.getDimensionPixelSize(R.dimen.web_app_preview_width);
        int previewHeight = resources.getDimensionPixelSize(R.dimen.web_app_preview_height);

        PreviewManager.getPreviewFileManager(null)
                .saveAppPreview(appUri, iconUrl, previewWidth, previewHeight);
    }

    @Override
    protected void onNetworkConnectivityChanged(boolean connected) {
        super.onNetworkConnectivityChanged(connected);

        // Reconnecting while resumed reloads categories, which replaces any search results; tiles
        // are told the new status in every case.
        if (connected && isResumed()) {
            getFromAppStore(true);
        }
        notifyAppsOnConnectionStatus(connected);
    }

    /**
     * Pushes the connectivity flag to every AddAppsTilePresenter in every section, so the tiles
     * can react to connection loss.
     */
    private void notifyAppsOnConnectionStatus(boolean connected) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        LinearLayout sectionsList = activity.findViewById(R.id.app_search_container);
        if (sectionsList == null || sectionsList.getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < sectionsList.getChildCount(); i++) {
            View sectionView = sectionsList.getChildAt(i);
            if (sectionView instanceof SectionLayoutView) {
                List<TilePresenter> tilePresenterList =
                        ((SectionLayoutView) sectionView).getPresenter().getTilePresenters();
                for (TilePresenter tilePresenter : tilePresenterList) {
                    if (tilePresenter instanceof AddAppsTilePresenter) {
                        ((AddAppsTilePresenter) tilePresenter).setInsConnectedToInternet(connected);
                    }
                }
            }
        }
    }

    @Override
    public void showNoInternet() {
        showInternetError();
    }

    @Override
    public void showInstallError(int errorCode) {
        showNeedInteractiveToast(getString(R.string.warning_install_app_failed, errorCode));
    }

    @Override
    public String getNoNetworkMessage() {
        return getResources().getString(R.string.no_network_apps_library);
    }

    @Override
    public String getTagForNoNetworkFragment() {
        return "NO_NETWORK_APPS_FRAGMENT_TAG";
    }

    @Override
    public void stopEditMode() {
    }

    @Override
    public boolean isInEditMode() {
        return false;
    }

    @Override
    public boolean onNavigationBarItemClicked(int itemId) {
        return false;
    }
}
