/*
 * Abstract base for the home screen's fragments. It pulls its services from the hosting activity,
 * posts work to the main thread through a Handler or to the activity's background executor, and
 * tracks internet connectivity and whether a need-internet toast is on screen. It also shows the
 * shared dialogs through the dialog service, saves and restores a horizontal scroll offset, and
 * runs a library cleanup on resume that it cancels on pause. onAttach must run before any dispatch
 * or dialog call, since it creates the Handler and stores the locator; onDetach clears the locator
 * again.
 */
package com.norletor.homescreen;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.filemanager.IFileManager;
import com.norletor.homescreen.dialog.IDialogService;
import com.norletor.homescreen.dialog.InteractiveToastParameters;
import com.norletor.homescreen.files.SharedFileManager;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.DatabaseWriter;
import com.norletor.homescreen.provider.database.ShortcutDao;
import com.norletor.homescreen.ui.commondialogs.callbacks.DialogCallback;
import com.norletor.homescreen.ui.commondialogs.parameters.AlertDialogParameters;
import com.norletor.homescreen.ui.commondialogs.parameters.ProgressDialogParameters;
import com.norletor.homescreen.ui.commondialogs.parameters.TextAndQRCodeDialogParameters;
import com.norletor.homescreen.ui.commondialogs.types.QRCodeType;
import com.norletor.homescreen.ui.commonfragments.NoNetworkFragment;
import com.norletor.homescreen.utils.LibraryHelper;
import com.norletor.homescreen.utils.SettingsLaunchIntent;
import com.norletor.homescreen.utils.TypefaceProvider;
import com.norletor.homescreen.utils.Utils;
import com.norletor.homescreen.utils.apps.CoreNativeApps;
import com.norletor.wallpapers.api.WallpaperApi;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import timber.log.Timber;

/**
 * Subclasses supply edit-mode handling and navigation-bar clicks, and may override the scroll,
 * connectivity, no-network and cleanup hooks below.
 */
abstract public class ScreenBaseFragment extends Fragment implements IThreadDispatcher {
    // Key for saving the current scroll position
    private static String SCROLL_POSITION_KEY = "scrollXPosition";
    /**
     * A value of -1 means no restore is pending. onActivityCreated fills it from saved state, and
     * restoreScrollOnNextLayout consumes it and sets it back to -1.
     */
    protected int mSavedScrollXPosition = -1;
    /**
     * Snapshot taken in onAttach and then updated only through onNetworkConnectivityChanged or the
     * detached branch of notifyNetworkConnectivityChanged.
     */
    protected boolean mIsConnectedToInternet;
    /**
     * True from just before a need-internet or interactive toast is shown until its
     * onDialogDismissed callback runs. It is used to dismiss an existing toast before another one
     * replaces it.
     */
    protected boolean mNeedInternetToastShown;
    protected boolean mShouldSendToMixPanel;

    protected boolean mBackFromNoNetwork = false;

    /**
     * Set in onAttach and nulled in onDetach, so the getters below return null while detached.
     */
    private IFragmentServiceLocator mServiceLocator;
    protected Handler mUiHandler;
    /**
     * Holds the library-cleanup subscription. onPause clears it rather than disposing it, so the
     * same container can accept a new subscription on the next onResume.
     */
    protected CompositeDisposable mDisposable = new CompositeDisposable();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must act as the service locator; any other host fails fast here.
        if (!(context instanceof IFragmentServiceLocator)) {
            throw new IllegalArgumentException("Activity should implement IFragmentServiceLocator!");
        }
        mServiceLocator = (IFragmentServiceLocator) context;
        // The no-argument Handler binds to the calling thread's Looper. onAttach runs on the main
        // thread, so every post lands on the UI thread.
        mUiHandler = new Handler();
        mIsConnectedToInternet = Utils.isConnectedToInternet(getActivity());
        mNeedInternetToastShown = false;
    }

    @Override
    public void onDetach() {
        mServiceLocator = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The base hook returns 0, so a subclass that does not override it saves offset 0, and
        // that offset is restored later.
        final int scrollXToSave = getScrollXToSave();
        outState.putInt(SCROLL_POSITION_KEY, scrollXToSave);
    }

    @CallSuper
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WallpaperApi.getApi(getActivity()).requestCurrentWallpaper();

        // Only restore when state exists. A bundle without the key yields -1, so nothing is
        // restored.
        if (savedInstanceState != null) {
            // Restore the saved scroll position
            mSavedScrollXPosition = savedInstanceState.getInt(SCROLL_POSITION_KEY, -1);
        }
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        // Depends on mUiHandler from onAttach; before the first attach the field is still null.
        mUiHandler.post(runnable);
    }

    @Override
    public void runOnBackgroundThread(final Runnable runnable) {
        // Schedule the runnable to be executed by the background executor managed by the Activity
        try {
            // When the executor is null, terminated or shut down, the runnable is silently
            // dropped. Any exception from the lookup or from submit, including a null locator
            // after detach, is caught and logged instead of propagating.
            final ExecutorService bgExecutor = mServiceLocator.getBackgroundExecutorService();
            if (bgExecutor != null && !bgExecutor.isTerminated() && !bgExecutor.isShutdown()) {
                bgExecutor.submit(runnable);
            }
        } catch (Exception e) {
            Timber.e(e, "Background execution failed.");
        }
    }

    @Override
    public void runOnUiThreadWithDelay(Runnable runnable, long delay) {
        mUiHandler.postDelayed(runnable, delay);
    }

    @Nullable
    protected MainContract.View getMainView() {
        return mServiceLocator != null ? mServiceLocator.getMainView() : null;
    }

    protected DatabaseWriter getDatabaseWriter() {
        // Comes from the application singleton rather than the locator, so it is available even
        // while detached.
        return HomeScreenApp.getInstance().getDatabaseWriter();
    }

    protected IDialogService getDialogService() {
        return mServiceLocator != null ? mServiceLocator.getDialogService() : null;
    }

    protected boolean getIsConnectedToInternetFlag() {
        return mIsConnectedToInternet;
    }

    /**
     * Override to return the current scroll offset; the result is written into the saved instance
     * state.
     */
    protected int getScrollXToSave() {
        return 0;
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleanup runs only for the default user, which mirrors the condition under which onPause
        // clears the subscription.
        if (SMARTUserHandle.isDefaultUser()) {
            // The Completable's result is delivered on the main thread. Success calls the
            // onLibraryCheckCompleted hook, and a failure is only logged.
            mDisposable.add(checkLibrarySettingsAndCleanUpIfNeeded()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onLibraryCheckCompleted,
                            e -> Timber.e(e, "Library cleanup failed.")));
        }
    }

    /**
     * Overrides should call super so the stored flag stays in step with what they react to.
     */
    protected void onNetworkConnectivityChanged(boolean isConnected) {
        mIsConnectedToInternet = isConnected;
    }

    protected void checkNetworkConnectivityAndNotifyAsChanged() {
        onNetworkConnectivityChanged(Utils.isConnectedToInternet(getContext()));
    }

    /**
     * Receives a connectivity update and forwards it to the hook only when the state actually
     * flips.
     */
    protected void notifyNetworkConnectivityChanged(boolean isConnected) {
        // While the fragment is not added, the flag is just recorded, with no dialog dismissal and
        // no hook call.
        if (!isAdded()) {
            mIsConnectedToInternet = isConnected;
            return;
        }

        // Any pending need-internet toast is dismissed on every notification, even when
        // connectivity did not change.
        if (mNeedInternetToastShown) {
            IDialogService dialogService = getDialogService();
            if (dialogService != null) {
                dialogService.dismiss();
            }
        }

        // For example, a stored false with a new true calls the hook, while a stored true with a
        // new true does nothing beyond the dismissal above.
        if (mIsConnectedToInternet != isConnected) {
            onNetworkConnectivityChanged(isConnected);
        }
    }

    protected void showNeedInteractiveToast(String message) {
        IDialogService dialogService = getDialogService();
        if (dialogService == null) {
            return;
        }
        String gotItLabel = getString(R.string.got_it);
        // A single Got it button closes the toast; the dismissal callback then resets
        // mNeedInternetToastShown.
        InteractiveToastParameters toastParameters = (InteractiveToastParameters)
                new InteractiveToastParameters()
                        .setMessage(message)
                        .withWarningStrip(true)
                        .withButtons(true)
                        .withPositiveButton(true)
                        .setPositiveButtonText(gotItLabel)
                        .setDismissAfterMs(0)
                        .setCancelable(false);

        // The flag is set before showing, so a notification arriving at once still dismisses this
        // toast.
        mNeedInternetToastShown = true;
        dialogService.showInteractiveToast(
                toastParameters,
                new DialogCallback() {
                    @Override
                    public void onButtonClicked(int id, SparseArray<String> primitives) {
                        dialogService.dismiss();
                    }

                    @Override
                    public void onDialogDismissed() {
                        mNeedInternetToastShown = false;
                    }
                });
    }

    protected void showInternetError() {
        // The host must be a MainActivity, otherwise this cast throws; a null activity (detached)
        // skips the whole screen.
        final MainActivity activity = (MainActivity) getActivity();

        if (activity != null) {
            NoNetworkFragment nnetwork = new NoNetworkFragment();
            activity.setBackButtonEnabled(true);

            // Both choices leave the screen through handleBackFromNormalMode; Wi-Fi first launches
            // the system Wi-Fi settings.
            nnetwork.configureFragment(TypefaceProvider.getHandwritingTypeface(), new NoNetworkFragment.NoNetworkCallback() {
                @Override
                public void onIgnoreClicked() {
                    activity.handleBackFromNormalMode();
                }

                @Override
                public void onWifiClicked() {
                    activity.startActivity(SettingsLaunchIntent.wifi());
                    activity.handleBackFromNormalMode();
                }
            }, getNoNetworkMessage());

            // Replaces whatever is in fragment_container, using the subclass tag.
            // commitAllowingStateLoss lets this run after state was saved, at the cost of the
            // transaction possibly not surviving a restore.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(
                            R.id.fragment_container,
                            nnetwork,
                            getTagForNoNetworkFragment())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Stores the flag in the protected field, where subclasses can read it.
     */
    public void setBackFromNoNetwork(boolean b) {
        mBackFromNoNetwork = b;
    }

    public abstract boolean isInEditMode();

    public abstract void stopEditMode();

    /**
     * Default is empty; subclasses override to supply the text shown on the no-network screen.
     */
    public String getNoNetworkMessage(){
        return "";
    }

    public String getTagForNoNetworkFragment(){
        return "";
    }

    protected void showNeedInternetInteractiveToast(String message) {
        // The positive button opens the no-network screen. The negative button needs no handling
        // here, and the flag resets on dismissal.
        showNeedInternetInteractiveToast(message, new DialogCallback() {
            @Override
            public void onButtonClicked(int id, SparseArray<String> primitives) {
                if (id == DialogInterface.BUTTON_POSITIVE) {
                    showInternetError();
                }
            }

            @Override
            public void onDialogDismissed() {
                mNeedInternetToastShown = false;
            }
        });
    }

    protected void setShouldSendToMixPanel(boolean shouldSend) {
        mShouldSendToMixPanel = shouldSend;
    }

    protected void resetScrollXPosition() {
        mSavedScrollXPosition = -1;
    }

    protected void restoreScrollOnNextLayout(HorizontalScrollView scrollView) {
        // Nothing is pending, so no listener is registered.
        if (mSavedScrollXPosition < 0) {
            return;
        }

        final ViewTreeObserver viewTreeObserver = scrollView.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first layout while added, making the
                    // restore one-shot. Resetting to -1 stops a later call from scrolling again.
                    // If the fragment is not added, the listener stays and retries on the next
                    // layout.
                    if (isAdded() && viewTreeObserver.isAlive()) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                        if (mSavedScrollXPosition >= 0) {
                            Timber.d("restoring scroll position: %s", mSavedScrollXPosition);
                            scrollView.scrollTo(mSavedScrollXPosition, 0);
                            mSavedScrollXPosition = -1;
                        }
                    }
                }
            });
        }
    }

    public void showRequestUnlockingProgressDialog(String headline) {
        ProgressDialogParameters progressParameters = (ProgressDialogParameters) new ProgressDialogParameters()
                .setTitle(headline)
                .setMessage(getString(R.string.rename_file_locked_description))
                .withWarningStrip(false)
                .setCancelable(false)
                .setEndOfFlow(false);
        // getDialogService is not null-checked here or in the other dialog helpers below, so they
        // must be called while attached.
        getDialogService().showDialog(progressParameters, null, 30000L);
    }

    public void showRequestUnlockingFailedDialog(String headline, String description, DialogCallback callback) {
        String gotItText = getString(R.string.got_it);
        // Single Got it button, not cancelable; the caller's callback receives the click and the
        // dismissal.
        AlertDialogParameters parameters = new AlertDialogParameters<>()
                .setTitle(headline)
                .setMessage(description)
                .withWarningStrip(true)
                .withButtons(true)
                .withPositiveButton(true)
                .setPositiveButtonText(gotItText)
                .setCancelable(false)
                .setEndOfFlow(false);
        getDialogService().showDialog(parameters, callback);
    }

    public void showEntitlementGenericDialog(DialogCallback callback) {
        String title = getString(R.string.entitlement_generic_dialog_title);
        String message = getString(R.string.entitlement_generic_dialog_description);
        String messageForQrCode = getString(R.string.entitlement_generic_dialog_message);
        String gotItText = getString(R.string.got_it);
        String learnMore = getString(R.string.learn_more);
        // The description is parsed as HTML in legacy mode. Learn more is the negative button, and
        // this is the only helper here that marks itself as the end of the flow.
        TextAndQRCodeDialogParameters parameters = (TextAndQRCodeDialogParameters)
                new TextAndQRCodeDialogParameters()
                        .setTitle(title)
                        .setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY))
                        .setMessageBesideQRCode(messageForQrCode)
                        .setQRCodeType(QRCodeType.QR_CODE_ENTITLEMENT)
                        .withWarningStrip(true)
                        .withButtons(true)
                        .withPositiveButton(true)
                        .setPositiveButtonText(gotItText)
                        .withNegativeButton(true)
                        .setNegativeButtonText(learnMore)
                        .setCancelable(false)
                        .setEndOfFlow(true);
        getDialogService().showDialog(parameters, callback);
    }

    /**
     * Used by the one-argument overload and by callers passing their own callback. Such a callback
     * should reset mNeedInternetToastShown on dismissal, or the next call will dismiss a dialog
     * that is no longer the toast.
     */
    public void showNeedInternetInteractiveToast(String message, DialogCallback callback) {
        final IDialogService dialogService = getDialogService();
        if (dialogService == null) {
            return;
        }

        // Closes the previous need-internet toast first, so it is replaced instead of stacked.
        if (mNeedInternetToastShown) {
            dialogService.dismiss();
        }

        String ignoreText = getString(R.string.ignore);
        String goToSettingsText = getString(R.string.pairing_go_to_settings);
        InteractiveToastParameters toastParameters = (InteractiveToastParameters)
                new InteractiveToastParameters()
                        .setMessage(message)
                        .withWarningStrip(true)
                        .withButtons(true)
                        .withNegativeButton(true)
                        .setNegativeButtonText(ignoreText)
                        .withPositiveButton(true)
                        .setPositiveButtonText(goToSettingsText)
                        .setDismissAfterMs(0)
                        .setCancelable(false);

        mNeedInternetToastShown = true;
        dialogService.showInteractiveToast(toastParameters, callback);
    }

    /**
     * Same layout as showRequestUnlockingFailedDialog: a warning strip and one Got it button, not
     * cancelable.
     */
    public void showGotItButtonWarningDialog(String headline, String description, DialogCallback callback) {
        String gotItText = getString(R.string.got_it);
        AlertDialogParameters parameters = new AlertDialogParameters<>()
                .setTitle(headline)
                .setMessage(description)
                .withWarningStrip(true)
                .withButtons(true)
                .withPositiveButton(true)
                .setPositiveButtonText(gotItText)
                .setCancelable(false)
                .setEndOfFlow(false);
        getDialogService().showDialog(parameters, callback);
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();

        if (SMARTUserHandle.isDefaultUser()) {
            // clear disposes any cleanup still running while keeping mDisposable usable for the
            // next onResume.
            mDisposable.clear();
        }
    }

    /**
     * Returns an already-completed Completable when there is no context or the user is not the
     * default user, so the subscriber's success path still runs.
     */
    private Completable checkLibrarySettingsAndCleanUpIfNeeded() {
        final Context context = getContext();

        // Check the Library toggle status before deleting notebook files and shortcuts
        if (context != null && SMARTUserHandle.isDefaultUser()) {
            boolean isEnabled = CoreNativeApps.isLibraryEnabled(context);
            LibraryHelper libraryHelper = new LibraryHelper();
            IFileManager fileManager = SharedFileManager.getInstance(context.getApplicationContext());
            ShortcutDao shortcutDao = AppDatabase.getAppDatabase(context).shortcutDao();

            // With the Library enabled, only notebook files older than the retention days are
            // deleted. With it disabled, all notebook files plus the notebook and kapp shortcuts
            // are removed.
            if (isEnabled) {
                int validDays = CoreNativeApps.getRetentionPolicyDays(context);
                return libraryHelper.deleteOldNotebookFiles(validDays, fileManager, shortcutDao);
            } else {
                List<Completable> tasks = new ArrayList<>();
                tasks.add(libraryHelper.deleteAllNotebookFiles(fileManager));
                tasks.add(libraryHelper.deleteNotebookAndKappShortcuts(shortcutDao));
                // merge runs both deletions concurrently. It completes when both finish and errors
                // as soon as either fails.
                return Completable.merge(tasks);
            }
        }
        return Completable.complete();
    }

    /**
     * Runs on the main thread after a successful cleanup; empty by default.
     */
    protected void onLibraryCheckCompleted() {
    }

    /**
     * Callback for reporting when a fragment enters or leaves edit mode.
     */
    @FunctionalInterface
    public interface FragmentEditModeListener {
        void onEditModeChanged(boolean isEditMode);
    }

    /**
     * Called when an item of the navigation bar is clicked
     *
     * @param itemId ID of the clicked item
     * @return Whether the fragment consumed the event
     */
    public abstract boolean onNavigationBarItemClicked(int itemId);
}
