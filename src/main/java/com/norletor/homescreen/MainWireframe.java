/*
 * Switches the content of MainActivity's single fragment container between the home, files, apps,
 * app-adding and no-network screens, and answers queries about which of them is showing. Each show
 * method dismisses a dismissible dialog, turns the channel picker on or off, builds a new
 * fragment, routes navigation-bar clicks to it through a preview listener, replaces the container
 * content and sets the back button. Every query reads the fragment now in R.id.fragment_container,
 * so answers reflect the last committed transaction. A per-category day-of-year map limits the
 * analytics flag handed to new fragments to true once per day per category.
 */
package com.norletor.homescreen;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norletor.commoncommandbar.ICommonCommandBar;
import com.norletor.homescreen.addingapps.AppsAddingFragment;
import com.norletor.homescreen.apps.AppsFragment;
import com.norletor.homescreen.backstack.BackStackManager;
import com.norletor.homescreen.dialog.IDialogService;
import com.norletor.homescreen.files.FilesFragment;
import com.norletor.homescreen.files.FilesModel;
import com.norletor.homescreen.home.HomeFragment;
import com.norletor.homescreen.smartboard.ChannelPickerManager;
import com.norletor.homescreen.ui.commonfragments.NoNetworkFragment;
import com.norletor.homescreen.ui.toolbar.NavigationBar;
import com.norletor.homescreen.utils.IDeleteCSFilesHelper;
import com.norletor.userserviceclient.EntitlementProvider;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class MainWireframe {
    /**
     * Keys for the once-per-day analytics check in shouldSendToMixPanel; the home screen reports
     * under FAVORITES.
     */
    private enum MixPanelCategory{
        FILES, FAVORITES, APPS
    }

    private final MainActivity mActivity;
    private final NavigationBar mNavigationBar;
    private final ICommonCommandBar mCommonCommandBar;
    private final IDialogService mDialogService;
    private final EntitlementProvider entitlementProvider;
    private final FilesModel mFilesModel;
    private final IDeleteCSFilesHelper mDeleteCSFilesHelper;

    /**
     * Values returned by getCurrentFragmentTag; HOME is also the fallback for any fragment not
     * matched there, including an empty container.
     */
    private enum FragmentTag{
        HOME, FILES, APPS, APPS_ADDING, NO_NETWORK_APPS_FRAGMENT_TAG, NO_NETWORK_FILES_FRAGMENT_TAG, NO_NETWORK_HOME_FRAGMENT_TAG
    }
    /**
     * Last day of year (1 to 366) on which each category returned true; seeded with 0 so the first
     * check for every category returns true.
     */
    private final Map<MixPanelCategory, Integer> mDateOfYear = new HashMap<>();

    MainWireframe(@NonNull MainActivity activity,
                  @NonNull ICommonCommandBar commonCommandBar, @NonNull IDialogService dialogService,
                  @NonNull EntitlementProvider entitlementProvider, @NonNull FilesModel filesModel,
                  @NonNull IDeleteCSFilesHelper deleteCSFilesHelper) {
        mActivity = activity;
        // Looked up once here, so the activity's layout must already be inflated when this object
        // is built.
        mNavigationBar = activity.findViewById(R.id.navigation_toolbar);
        mCommonCommandBar = commonCommandBar;
        mDialogService = dialogService;
        mDateOfYear.put(MixPanelCategory.FILES, 0);
        mDateOfYear.put(MixPanelCategory.FAVORITES, 0);
        mDateOfYear.put(MixPanelCategory.APPS, 0);
        this.entitlementProvider = entitlementProvider;
        this.mFilesModel = filesModel;
        this.mDeleteCSFilesHelper = deleteCSFilesHelper;
    }

    boolean isCurrentFragmentHomeScreen() {
        return getCurrentFragmentTag() == FragmentTag.HOME;
    }

    boolean isCurrentFragmentFilesLibrary() {
        return getCurrentFragmentTag() == FragmentTag.FILES;
    }

    /**
     * Unlike the tag checks, this needs the files fragment to be both added and visible, as
     * getFilesFragment requires.
     */
    boolean isCurrentFragmentFilesLibraryInSearchMode() {
        FilesFragment filesFragment = getFilesFragment();
        return filesFragment != null && filesFragment.isInSearchMode();
    }

    private boolean isCurrentFragmentAppsLibrary() {
        return getCurrentFragmentTag() == FragmentTag.APPS;
    }

    boolean isCurrentFragmentAppsAdding() {
        return getCurrentFragmentTag() == FragmentTag.APPS_ADDING;
    }

    /**
     * No-network screens are told apart by their fragment tag string, not by class, so these
     * strings must match the tag used when such a fragment is added to the container.
     */
    boolean isCurrentFragmentNoNetworkFiles() {
        Fragment noNetworkFragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (noNetworkFragment != null) {
            return "NO_NETWORK_FILES_FRAGMENT_TAG".equals(noNetworkFragment.getTag());
        }
        return false;
    }

    boolean isCurrentFragmentNoNetworkApps() {
        Fragment noNetworkFragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (noNetworkFragment != null) {
            return "NO_NETWORK_APPS_FRAGMENT_TAG".equals(noNetworkFragment.getTag());
        }
        return false;
    }

    boolean isCurrentFragmentNoNetworkHome() {
        Fragment noNetworkFragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (noNetworkFragment != null) {
            return "NO_NETWORK_HOME_FRAGMENT_TAG".equals(noNetworkFragment.getTag());
        }
        return false;
    }

    /**
     * Home always replaces the container, even when home is already showing, and it disables the
     * channel picker where every other screen enables it.
     */
    void showHomeScreen(){
        dismissDialog();
        ChannelPickerManager.disablePicker(mActivity);
        HomeFragment fragment = new HomeFragment();
        fragment.setEntitlementProvider(entitlementProvider);
        fragment.setShouldSendToMixPanel(shouldSendToMixPanel(MixPanelCategory.FAVORITES));
        // The back button follows the home fragment's edit mode: entering edit mode enables it,
        // leaving edit mode disables it.
        fragment.setEditModeListener(isEditMode -> mCommonCommandBar.setButtonEnabled("button_id_back", isEditMode));
        mNavigationBar.setOnItemClickPreviewListener(fragment::onNavigationBarItemClicked);
        // commitAllowingStateLoss lets the switch go through even after the activity has saved its
        // state; the back button is then turned off and no navigation item is left selected.
        mActivity.getSupportFragmentManager().beginTransaction().
                replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
        mCommonCommandBar.setButtonEnabled("button_id_back", false);
        mNavigationBar.deselectAllNavbarItems();
    }

    /**
     * If the files library is current and visible, USB is opened inside it, leaving search mode
     * first, with no transaction; otherwise a new files fragment is created with SHOW_USB set to
     * true in its arguments.
     */
    private void showUsb(){
        if (isCurrentFragmentFilesLibrary()) {
            FilesFragment fragment = getFilesFragment();
            if (fragment != null) {
                if (fragment.isInSearchMode()) {
                    fragment.exitSearchMode();
                }
                fragment.openUsb();
                return;
            }
        }

        ChannelPickerManager.enablePicker(mActivity);
        dismissDialog();

        Bundle args = new Bundle();
        args.putBoolean("SHOW_USB", true);
        FilesFragment fragment = FilesFragment.newInstance(args, entitlementProvider,
                mFilesModel, mDeleteCSFilesHelper);
        fragment.setShouldSendToMixPanel(shouldSendToMixPanel(MixPanelCategory.FILES));
        mNavigationBar.setOnItemClickPreviewListener(fragment::onNavigationBarItemClicked);
        // Plain commit throws IllegalStateException if called after the activity saved its state,
        // unlike the commitAllowingStateLoss used by the other show methods except
        // showAppsAddingFragment.
        mActivity.getSupportFragmentManager().beginTransaction().
                replace(R.id.fragment_container, fragment).commit();
        mCommonCommandBar.setButtonEnabled("button_id_back", true);
    }

    /**
     * When the files library is already current, pathToOpen is ignored: only an active search is
     * exited and the content refreshed, and nothing happens if the fragment is not visible.
     */
    void showFileLibrary(@Nullable String pathToOpen){
        if (isCurrentFragmentFilesLibrary()) {
            FilesFragment filesFragment = getFilesFragment();
            if (filesFragment != null) {
                if (filesFragment.isInSearchMode()) {
                    filesFragment.exitSearchMode();
                    filesFragment.refreshFilesLibraryContent();
                }
            }
            return;
        }
        ChannelPickerManager.enablePicker(mActivity);
        dismissDialog();

        FilesFragment fragment = FilesFragment.newInstance(new Bundle(), entitlementProvider,
                mFilesModel, mDeleteCSFilesHelper);
        fragment.setFolderToOpen(pathToOpen);
        // Must be read before the replace below, because after it the no-network placeholder is no
        // longer current; for example, coming from the files placeholder passes true.
        fragment.setBackFromNoNetwork(isCurrentFragmentNoNetworkFiles());
        fragment.setShouldSendToMixPanel(shouldSendToMixPanel(MixPanelCategory.FILES));
        mNavigationBar.setOnItemClickPreviewListener(fragment::onNavigationBarItemClicked);
        mActivity.getSupportFragmentManager().beginTransaction().
                replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
        mCommonCommandBar.setButtonEnabled("button_id_back", true);
    }

    /**
     * Repeated calls while the apps library is current do nothing, so the existing fragment and
     * its state are kept.
     */
    void showAppsLibrary(){
        if (isCurrentFragmentAppsLibrary())
            return;
        ChannelPickerManager.enablePicker(mActivity);
        dismissDialog();

        AppsFragment fragment = AppsFragment.newInstance();
        fragment.setShouldSendToMixPanel(shouldSendToMixPanel(MixPanelCategory.APPS));
        // Read before the replace for the same reason as in showFileLibrary.
        fragment.setBackFromNoNetwork(isCurrentFragmentNoNetworkApps());
        mNavigationBar.setOnItemClickPreviewListener(fragment::onNavigationBarItemClicked);
        mActivity.getSupportFragmentManager().beginTransaction().
                replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
        mCommonCommandBar.setButtonEnabled("button_id_back", true);
    }

    /**
     * Returns true only when a visible no-network fragment consumed the back press; false leaves
     * the press for the caller to handle.
     */
    boolean handleBackPressForNoNetworkFragment() {
        NoNetworkFragment noNetworkFragment = getNoNetworkFragment();
        if (noNetworkFragment != null)
            return noNetworkFragment.handleBackpress();
        return false;
    }

    void refreshAppsLibrary() {
        AppsFragment fragment = getAppsFragment();
        if (fragment != null)
            fragment.refreshAppsLibrary();
    }

    void showAppsAddingFragment() {
        if (isCurrentFragmentAppsAdding())
            return;
        ChannelPickerManager.enablePicker(mActivity);
        dismissDialog();

        AppsAddingFragment fragment = AppsAddingFragment.newInstance();
        mNavigationBar.setOnItemClickPreviewListener(fragment::onNavigationBarItemClicked);
        mActivity.getSupportFragmentManager().beginTransaction().
                replace(R.id.fragment_container, fragment).commit();
        mCommonCommandBar.setButtonEnabled("button_id_back", true);
    }

    /**
     * Class checks run before the tag checks, and anything unmatched maps to HOME, so
     * isCurrentFragmentHomeScreen is also true for an empty container.
     */
    private FragmentTag getCurrentFragmentTag(){
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof FilesFragment)
            return FragmentTag.FILES;
        if (fragment instanceof AppsFragment)
            return FragmentTag.APPS;
        if (fragment instanceof AppsAddingFragment)
            return FragmentTag.APPS_ADDING;
        if (isCurrentFragmentNoNetworkApps())
            return FragmentTag.NO_NETWORK_APPS_FRAGMENT_TAG;
        if (isCurrentFragmentNoNetworkFiles())
            return FragmentTag.NO_NETWORK_FILES_FRAGMENT_TAG;
        if (isCurrentFragmentNoNetworkHome())
            return FragmentTag.NO_NETWORK_HOME_FRAGMENT_TAG;
        return FragmentTag.HOME;
    }

    /**
     * Only ScreenBaseFragment subclasses have an edit mode; any other fragment or an empty
     * container counts as not editing.
     */
    boolean isInEditModeInCurrentFragment(){
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment instanceof ScreenBaseFragment && ((ScreenBaseFragment) fragment).isInEditMode();
    }

    void stopEditModeInCurrentFragment(){
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof ScreenBaseFragment)
            ((ScreenBaseFragment) fragment).stopEditMode();
    }

    /**
     * The current fragment is told first; then, if a no-network placeholder is showing and the
     * connection is back, the matching real screen replaces it. Losing the connection never
     * switches screens here. Example: files placeholder plus true calls showFileLibrary(null),
     * which marks the new fragment as back from no-network.
     */
    void notifyNetworkConnectivityChanged(boolean isConnectedToInternet) {
        Fragment noNetworkFragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (noNetworkFragment != null) {
            if (noNetworkFragment instanceof ScreenBaseFragment)
                ((ScreenBaseFragment) noNetworkFragment).notifyNetworkConnectivityChanged(isConnectedToInternet);
            if ("NO_NETWORK_APPS_FRAGMENT_TAG".equals(noNetworkFragment.getTag())
                    && isConnectedToInternet) {
                showAppsLibrary();
            } else if ("NO_NETWORK_FILES_FRAGMENT_TAG".equals(noNetworkFragment.getTag())
                    && isConnectedToInternet) {
                showFileLibrary(null);
            } else if ("NO_NETWORK_HOME_FRAGMENT_TAG".equals(noNetworkFragment.getTag())
                    && isConnectedToInternet) {
                showHomeScreen();
            }
        }
    }

    /**
     * This method is needed to notify the file fragment when the back button
     * is pressed so that it can navigate back to the previous folder using
     * its internal folder stack management.
     */
    void notifyFileFragmentBackPressed() {
        // When the files fragment has no earlier folder to return to, handleBackPress gives false
        // and home is shown; if no files fragment is visible, nothing happens.
        FilesFragment fragment = getFilesFragment();
        if (fragment != null && !fragment.handleBackPress())
            showHomeScreen();
    }

    /**
     * The answer comes from the BackStackManager singleton, state shared outside this class; the
     * fragment only decides whether true is possible, so this is false whenever files is not
     * visible.
     */
    boolean isFolderStackEmpty(){
        FilesFragment fragment = getFilesFragment();
        return fragment != null && BackStackManager.getInstance().isBackStackEmpty();
    }

    /**
     * Dialogs that report themselves non-dismissible stay open across screen switches.
     */
    private void dismissDialog() {
        if (mDialogService.isDismissible())
            mDialogService.dismiss();
    }

    /**
     * Already in files: the board folder is opened in place, with true as the second argument;
     * otherwise the path reaches the new fragment through showFileLibrary and setFolderToOpen.
     */
    void openFolderInFilesFragment(String smartBoardPath){
        if (isCurrentFragmentFilesLibrary()){
            Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof FilesFragment){
                ((FilesFragment) fragment).openBoardFilesFolder(smartBoardPath, true);
            }
            return;
        }
        showFileLibrary(smartBoardPath);
    }

    /**
     * Same in-place rule as showUsb, except that this branch does not leave search mode before
     * opening USB.
     */
    void openUsb(){
        if (isCurrentFragmentFilesLibrary()){
            Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof FilesFragment){
                ((FilesFragment) fragment).openUsb();
            }
            return;
        }
        showUsb();
    }

    // Private helper methods
    private FilesFragment getFilesFragment() {
        // Returns the fragment only when it is added and visible; a FilesFragment still in the
        // container but hidden gives null, and callers then skip their work.
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof FilesFragment && fragment.isAdded() && fragment.isVisible()) {
            return (FilesFragment) fragment;
        }
        return null;
    }

    private Fragment getCurrentFragment() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }


    private AppsFragment getAppsFragment() {
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Same added-and-visible rule as getFilesFragment.
        if (fragment instanceof AppsFragment && fragment.isAdded() && fragment.isVisible()) {
            return (AppsFragment) fragment;
        }
        return null;
    }

    private NoNetworkFragment getNoNetworkFragment() {
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof NoNetworkFragment && fragment.isAdded() && fragment.isVisible()) {
            return (NoNetworkFragment) fragment;
        }
        return null;
    }
    /**
     * Example: the first call on day 45 stores 45 and returns true, later calls that day return
     * false, and the first call on day 46 returns true again. Only the day of year is stored, so
     * the same day number a year later reads as already sent.
     */
    private boolean shouldSendToMixPanel(MixPanelCategory where){
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Unboxing is safe because the constructor seeds every category.
        if (mDateOfYear.get(where) != day) {
            mDateOfYear.put(where, day);
            return true;
        }
        return false;
    }

    public void setBackButtonEnabled(boolean isEnabled) {
        if (mCommonCommandBar != null) {
            mCommonCommandBar.setButtonEnabled("button_id_back", isEnabled);
        }
    }

    /**
     * Hands the shared dependencies to a fragment already in the container, which the show methods
     * would otherwise set at creation; an apps fragment gets nothing. The null checks matter on
     * the home branch because an empty container also reports HOME.
     */
    public void initializeCurrentFragment(){
        if (isCurrentFragmentFilesLibrary()) {
            FilesFragment currentFragment = (FilesFragment) getCurrentFragment();
            if(currentFragment != null){
                currentFragment.setEntitlementProvider(entitlementProvider);
                currentFragment.setFilesModel(mFilesModel);
                currentFragment.setDeleteCSFilesHelper(mDeleteCSFilesHelper);
            }
        }else if (isCurrentFragmentHomeScreen()) {
            HomeFragment currentFragment = (HomeFragment) getCurrentFragment();
            if(currentFragment != null){
                currentFragment.setEntitlementProvider(entitlementProvider);
            }
        }
    }

}
