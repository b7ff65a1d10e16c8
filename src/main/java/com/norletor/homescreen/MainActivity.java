/*
 * Hosts the home screen. It builds the navigation toolbar, the dialog service, the files model and
 * MainWireframe, which switches fragments. It then routes back presses, home-button events,
 * toolbar clicks and wallpaper updates to that wireframe. onCreate wires long-lived parts (the
 * background HandlerThread, receivers, wallpaper observing, the input receiver and the
 * beta-feature observers), and onDestroy tears them down. onStart and onStop pair the executor,
 * service bindings, local broadcasts and app tracking, while onResume and onPause pair the command
 * bar listener and the channel picker. A wallpaper update that arrives while user storage is
 * unmounted is requested again once a mount broadcast shows storage is ready.
 */
package com.norletor.homescreen;

import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ISMARTInputReceiver;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.util.Strings;
import com.norletor.commoncommandbar.CommonCommandBarManager;
import com.norletor.commoncommandbar.ICommonCommandBar;
import com.norletor.commoncommandbar.ICommonCommandBarListener;
import com.norletor.commoncommandbar.buttons.ButtonInfo;
import com.norletor.commoncommandbar.buttons.enums.ButtonRegion;
import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.commonframework.beta.BetaFeatureHelper;
import com.norletor.commonframework.input.SMARTInputReceiver;
import com.norletor.homescreen.accessmanager.IAccessManager;
import com.norletor.homescreen.apps.csupdate.CSWebAppsUpdater;
import com.norletor.homescreen.dialog.DialogBackground;
import com.norletor.homescreen.dialog.DialogService;
import com.norletor.homescreen.dialog.IDialogService;
import com.norletor.homescreen.files.FilesModel;
import com.norletor.homescreen.files.SharedFileManager;
import com.norletor.homescreen.files.sources.FileSourceFactory;
import com.norletor.homescreen.files.sources.TileModelFactory;
import com.norletor.homescreen.globals.GlobalEntitlementProvider;
import com.norletor.homescreen.personalization.FreemiumHelper;
import com.norletor.homescreen.personalization.SmartIdClientWrapper;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.receiver.NBPIntentReceiver;
import com.norletor.homescreen.receiver.NetworkChangeObserver;
import com.norletor.homescreen.services.internal.HomeScreenService;
import com.norletor.homescreen.smartboard.ChannelPickerManager;
import com.norletor.homescreen.smartboard.KappIQBoardUtils;
import com.norletor.homescreen.smartboard.SmartBoard;
import com.norletor.homescreen.smartboard.SmartBoardFactory;
import com.norletor.homescreen.ui.commondialogs.DialogManager;
import com.norletor.homescreen.ui.commonviews.FocusView;
import com.norletor.homescreen.ui.toolbar.NavigationBar;
import com.norletor.homescreen.utils.BetaFeatureUtils;
import com.norletor.homescreen.utils.DeleteCSFilesHelper;
import com.norletor.homescreen.utils.ExecutorServiceHelper;
import com.norletor.homescreen.utils.HomeScreenPreferences;
import com.norletor.homescreen.utils.ImageUtils;
import com.norletor.homescreen.utils.KappFilesReceiver;
import com.norletor.homescreen.utils.NBPImageGeneratorManager;
import com.norletor.homescreen.utils.SignInNotificationPreference;
import com.norletor.homescreen.utils.SwitchUserTracker;
import com.norletor.homescreen.utils.Utils;
import com.norletor.homescreen.utils.apps.ChromeboxApps;
import com.norletor.homescreen.utils.apps.CoreNativeApps;
import com.norletor.homescreen.utils.apps.NativeApps;
import com.norletor.homescreen.vocSurvey.VoCSurveyManager;
import com.norletor.imagegenerator.ImageGenerator;
import com.norletor.storagemanager.IRemovableStorageManager;
import com.norletor.userserviceclient.EntitlementProvider;
import com.norletor.wallpapers.api.WallpaperApi;
import com.norletor.wallpapers.api.WallpaperListener;
import com.norletor.wallpapers.api.Which;
import com.squareup.picasso.Callback;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The overridden getters hand fragments the dialog service, the background executor, the notebook
 * player image generator and this activity as the main view. The wallpaper callback keeps the
 * background image and the system wallpaper current.
 */
public class MainActivity extends AppCompatActivity implements MainContract.View, IFragmentServiceLocator, WallpaperListener {

    private static final String TAG = "HS:MainActivity";
    /**
     * Action of the broadcast sent on every resume; the same string is reused as the extra key
     * that carries this package name.
     */
    private static final String INTENT_SWITCHAPP = "com.android.systemui.channels.SWITCHAPP";
    /**
     * Action broadcast each time a home-button event is handled while no common dialog is showing.
     */
    private static final String INTENT_HOMESCREEN_BUTTON_PRESSED = "com.norletor.enw.kapp.homeScreenButtonPressed";

    /**
     * Created in onStart and shut down and nulled in onStop, so getBackgroundExecutorService
     * returns null before the first start and after every stop.
     */
    private ExecutorService mBackgroundExecutor;
    private DialogService mDialogService;

    /**
     * Set when the notebook player image service connects and cleared on disconnect, so callers
     * must expect null at any time.
     */
    private ImageGenerator mNBPImageGeneratorService;
    private ServiceConnection mNotebookPlayerImageGeneratorServiceConnection;
    private ServiceConnection mKappImageGeneratorServiceConnection;
    private FocusView mFocusView;

    private ImageView mBackgroundImage;
    private View mBackGroundOverlay;

    private NavigationBar mNavigationBar;
    private DisplayMetrics mDisplayMetrics;
    /**
     * While true, onBackPressed returns at once; only setUIBlocked changes it.
     */
    private boolean isUIBlocked;

    private NetworkChangeObserver mNetworkChangeObserver;
    private KappFilesReceiver kappFilesReceiver;

    private CoreNativeApps.Observer mCoreNativeAppsObserver;
    private ChromeboxApps.Observer mChromeboxAppsAppsObserver;
    private ContentObserver mAptoideFeatureObserver;
    private ContentObserver mTipsFeatureObserver;

    /**
     * These flags decide whether the input and screen-share items appear in the toolbar. They are
     * read in onCreate and onStart, then updated by the app-change callback.
     */
    private boolean isInputEnabled;
    private boolean isScreenShareEnabled;
    private NBPImageGeneratorManager mNBPImageGeneratorManager = null;
    private SMARTInputReceiver inputReceiver;
    private NBPIntentReceiver nbpIntentReceiver;
    private Handler mBgHandler;
    private HandlerThread mBgThread;
    private SwitchUserTracker mUserTracker;
    /**
     * True while NewChangesStarter still has to run. onResume recomputes it, runs the starter and
     * writes false to preferences, so the starter runs once.
     */
    private boolean mNeedToStartNewChanges = false;
    /**
     * Cleared when a wallpaper update arrives while user storage is unmounted. The mount receiver
     * only requests the wallpaper again while this is false.
     */
    private boolean isUserStorageMountedCorrectly = true;
    /**
     * Last original wallpaper Uri passed to sendBackgroundImageChanged, so repeated updates with
     * the same Uri are reported only once.
     */
    private Uri mWallpaperUri = null;
    private FreemiumHelper freemiumHelper = null;
    private DeleteCSFilesHelper mDeleteCSFilesHelper = null;
    private FilesModel mFilesModel = null;
    /**
     * Disposed in onDestroy together with the freemium and delete helpers.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    private VoCSurveyManager voCSurveyManager = null;
    private ICommonCommandBar mCommonCommandBar;
    private MainWireframe mWireframe;
    private EntitlementProvider entitlementProvider = null;

    /**
     * Receives raw input events through the binder stub. Only a HOME key going down triggers
     * handling, and only while the app is not in its lock state.
     */
    private final ISMARTInputReceiver.Stub iInputReceiver =
            new ISMARTInputReceiver.Stub() {
                @Override
                public void onInputEvent(InputEvent inputEvent, int i) {
                    if (inputEvent instanceof KeyEvent) {
                        KeyEvent keyEvent = (KeyEvent) inputEvent;
                        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_HOME && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            if (!HomeScreenApp.getLockState()) {
                                Log.d(TAG, "Home button has been pressed");
                                // This flag is read by onResume together with the locale-changed
                                // flag; both must be set for the delayed return to the home
                                // screen.
                                HomeScreenApp.getInstance().setHomeButtonPressedBeforeResume(true);
                                // Binder callbacks do not run on the UI thread, so the fragment
                                // switch is posted to it.
                                runOnUiThread(() -> MainActivity.this.handleHomeButtonEvent());
                            }
                        }
                    }
                }
            };
    /**
     * Last Uri handed to the system wallpaper; setSystemWallpaper compares against it to skip
     * repeats.
     */
    private Uri recentSystemWallpaperUri;
    /**
     * Disables the channel picker only when input moves to this device and the home screen
     * fragment is current; every other change enables it. Registered on the local broadcast
     * manager between onStart and onStop.
     */
    private final BroadcastReceiver videoInputChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isInputLocal = intent.getBooleanExtra("INPUT_ON_US", false);
            Log.d(TAG, "videoInputChanged " + (isInputLocal ? "to us" : "from us"));
            if (isInputLocal
                    && mWireframe.isCurrentFragmentHomeScreen()) {
                ChannelPickerManager.disablePicker(MainActivity.this);
            } else {
                ChannelPickerManager.enablePicker(MainActivity.this);
            }
        }
    };
    /**
     * After a cleanup-complete broadcast, returns to the home screen unless it is already current.
     */
    private final BroadcastReceiver cleanupCompleted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!mWireframe.isCurrentFragmentHomeScreen()) {
                MainActivity.this.mWireframe.showHomeScreen();
            }
        }
    };

    /**
     * Registered in onCreate for media-mounted broadcasts with a file scheme. It unregisters
     * itself from here or in onDestroy, whichever comes first.
     */
    BroadcastReceiver userStorageMountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "userStorageMountReceiver received: " + intent.getAction()
                    + " isUserStorageMountedCorrectly = " + isUserStorageMountedCorrectly);
            // No wallpaper update has failed for lack of storage, so there is nothing to retry,
            // and the receiver removes itself on the first broadcast.
            if (isUserStorageMountedCorrectly) {
                unregisterUserStorageMountReceiver();
                return;
            }

            // Retries only when storage really reports mounted and the activity is not finishing.
            // Unregistering first keeps the retry to a single request.
            if (Utils.isUserStorageMounted() && !MainActivity.this.isFinishing()) {
                unregisterUserStorageMountReceiver();
                Log.d(TAG, "userStorageMountReceiver request");
                WallpaperApi.getApi(MainActivity.this).requestCurrentWallpaper();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout is inflated after the language update.
        Utils.updateApplicationLanguage(this);

        HomeScreenApp.getInstance().getDatabaseWriter().deleteKappTileFromFavorites("com.norletor.enw.kapp");
        SignInNotificationPreference.restoreSignInFromBundle(this, savedInstanceState);

        // Background looper used only by setSystemWallpaper; it lives until onDestroy quits it.
        mBgThread = new HandlerThread(TAG, Thread.MAX_PRIORITY);
        mBgThread.start();
        mBgHandler = new Handler(mBgThread.getLooper());

        mNeedToStartNewChanges = NewChangesStarter.needToStart(getApplicationContext());

        setContentView(R.layout.activity_main);

        // Left empty here; onWallpaperChanged fills it with the display size each time it runs.
        mDisplayMetrics = new DisplayMetrics();

        isInputEnabled = CoreNativeApps.hasInputApplication(this);
        isScreenShareEnabled = CoreNativeApps.isScreenShareEnabled(this);

        kappFilesReceiver = new KappFilesReceiver();
        KappFilesReceiver.register(this, kappFilesReceiver);

        nbpIntentReceiver = new NBPIntentReceiver();
        NBPIntentReceiver.register(this, nbpIntentReceiver);

        // The toolbar must exist before initializeDialogService, which passes mNavigationBar to
        // the dialog background. Swapping these calls would hand it a null bar.
        initializeNavigationToolbar();

        initializeDialogService();

        // setup focus view
        mFocusView = findViewById(R.id.focus_view);
        // Both branches end with a dark overlay: true calls hideHole(false), which sets the light
        // overlay, and then showDarkBackground; false calls hideHole(true) directly.
        mFocusView.setClickListener(hide ->
        {
            hideHole(!hide);
            if (hide) {
                showDarkBackground();
            }
        });

        mBackgroundImage = findViewById(R.id.background_image);
        mBackGroundOverlay = findViewById(R.id.background_overlay);

        mCommonCommandBar = new CommonCommandBarManager(this);
        // Left null so that registerNetworkChangeReceiver creates and registers the observer on
        // the first onStart.
        mNetworkChangeObserver = null;

        // The default user gets no entitlement provider, so MainWireframe receives null for it.
        if (!SMARTUserHandle.isDefaultUser()) {
            entitlementProvider = GlobalEntitlementProvider.getProvider(this);
        }

        // The files model must be built before the delete helper and the wireframe, which both
        // take it.
        initializeFilesModel();
        mDeleteCSFilesHelper = new DeleteCSFilesHelper(mFilesModel);

        mWireframe = new MainWireframe(this, mCommonCommandBar, mDialogService,
                entitlementProvider, mFilesModel, mDeleteCSFilesHelper);

        // Created here, but it tracks changes only between onStart and onStop.
        mCoreNativeAppsObserver = new CoreNativeApps.Observer(this);

        // On scaler boards the Chromebox shortcut visibility is first set from the current state.
        // It is then kept in sync, shown whenever hasConnectButtonOrEmpty returns false for the
        // new app list.
        if (KappIQBoardUtils.isScalerBoard()) {
            HomeScreenApp.getInstance().getDatabaseWriter()
                    .setChromeboxShortcutsVisibile(ChromeboxApps.isChromeboxAppsEnabled(this));

            mChromeboxAppsAppsObserver = new ChromeboxApps.Observer(this);
            mChromeboxAppsAppsObserver.startTrackingAppsChanges(appsList -> HomeScreenApp.getInstance().getDatabaseWriter()
                    .setChromeboxShortcutsVisibile(!ChromeboxApps.hasConnectButtonOrEmpty(appsList)));
        }

        if (BetaFeatureUtils.isAptoideEnabled(this)) {
            NativeApps.allowManualAppsInstallationIfDisabled(this);
        }

        Utils.requestRuntimeStoragePermissions(this);
        IntentFilter userStorageMountIntentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        userStorageMountIntentFilter.addDataScheme ("file"); // necessary data scheme for receiving the broadcast
        registerReceiver(userStorageMountReceiver, userStorageMountIntentFilter);

        // requestCurrentWallpaper asks for the current wallpaper now; startObserving keeps
        // following changes until onDestroy calls stopObserving.
        WallpaperApi.getApi(this).requestCurrentWallpaper();

        // Send the current wallpaper to the scaler even if the user has not changed it
        WallpaperApi.getApi(this).sendWallpaperToScaler();

        WallpaperApi.getApi(this).startObserving();

        mUserTracker = new SwitchUserTracker();
        // A status of 0 stores sign-out as true and any other status stores false. On sign-out the
        // wallpaper is sent to the scaler again.
        mUserTracker.register(this,
                (status, signOut) ->
                {
                    SignInNotificationPreference.setSignOut(getApplicationContext(), status == 0);
                    if (signOut) {
                        WallpaperApi.getApi(this).sendWallpaperToScaler();
                    }
                });

        startSMARTInk();
        startCCBService();

        CSWebAppsUpdater.startUpdateTimer(this);

        // A fresh start opens the home screen; a recreated activity restores whatever fragment was
        // current instead.
        if (savedInstanceState == null) {
            mWireframe.showHomeScreen();
        } else {
            mWireframe.initializeCurrentFragment();
        }

        // Both observers get a Handler created on the main thread, so their callbacks run on the
        // UI thread. The tips observer refreshes the apps library on every change, including the
        // initial state.
        mAptoideFeatureObserver = BetaFeatureHelper.observeFeature(this,
                "aptoide",
                new Handler(),
                (token, isFeatureEnabled, isInitialState) -> {
                    if (isFeatureEnabled) {
                        NativeApps.allowManualAppsInstallationIfDisabled(this);
                    }
                });

        mTipsFeatureObserver = BetaFeatureHelper.observeFeature(this,
                "tips_app",
                new Handler(),
                (token, isFeatureEnabled, isInitialState) -> mWireframe.refreshAppsLibrary());

        // Freemium data is fetched only for signed-in users, matching the entitlement provider
        // created above; for the default user freemiumHelper stays null.
        if (!SMARTUserHandle.isDefaultUser()) {
            freemiumHelper = new FreemiumHelper(entitlementProvider);
            freemiumHelper.fetchAndSaveFreemiumUserInfo(this);
        }

        voCSurveyManager = new VoCSurveyManager(this, getMainLooper());
        // Presses on this button reach commonCommandBarListener only while it is registered,
        // between onResume and onPause.
        ButtonInfo buttonInfo = new ButtonInfo.ButtonInfoBuilder("button_lock_screen")
                .withRegion(ButtonRegion.BUTTON_REGION_BOTTOM)
                .withImage(R.drawable.screen_unlock)
                .build();
        mCommonCommandBar.addButton(buttonInfo);

        // Registered last in onCreate and unregistered first in onDestroy.
        inputReceiver = SMARTInputReceiver.create(this);
        inputReceiver.register(iInputReceiver);
    }

    /**
     * Starts a service in another package by explicit class name. Any exception from startService
     * is only logged, so creation goes on.
     */
    private void startSMARTInk() {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.norletor.smartink", "com.norletor.smartink.TouchListenerService");
            startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "Exception while starting SMARTInk: ", e);
        }


    }

    /**
     * Same pattern as startSMARTInk; failures are logged under a separate tag and do not stop
     * creation.
     */
    private void startCCBService() {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.norletor.smartsignin", "com.norletor.smartsignin.service.CCBButtonService");
            startService(intent);
            Log.d("CCBDebug","started CCButtonSErvice: ");
        } catch (Exception e) {
            Log.e("CCBDebug", "Exception while starting CCBButtonService: ", e);
        }


    }

    @Override
    protected void onStart() {
        // Runs before super.onStart, so the executor, receivers and bindings already exist when
        // the fragments are started there.
        startBackgroundExecutor();
        HomeScreenApp.getInstance().initContentServiceUrl();
        isInputEnabled = CoreNativeApps.hasInputApplication(this);
        isScreenShareEnabled = CoreNativeApps.isScreenShareEnabled(this);

        LocalBroadcastManager.getInstance(this).registerReceiver(videoInputChanged, new IntentFilter("VideoInputManager" + ".INPUT_CHANGED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(cleanupCompleted, new IntentFilter("com.norletor.homescreen.CleanupComplete"));

        startHomeScreenService();

        bindImageGeneratorServices();

        registerNetworkChangeReceiver();

        super.onStart();

        // Each app change updates shortcut visibility or a flag. For BROWSER and NOTEBOOK the
        // inverse of enabled is passed to the database writer.
        mCoreNativeAppsObserver.startTrackingAppsChanges((app, enabled) -> {
            switch (app) {
                case BROWSER:
                    HomeScreenApp.getInstance().getDatabaseWriter().updateWebShortcutsVisibility(!enabled);
                    HomeScreenPreferences.getInstance(MainActivity.this).setBrowserLastState(enabled);
                    break;
                case NOTEBOOK:
                    HomeScreenApp.getInstance().getDatabaseWriter().updateAppShortcutsVisibility("com.norletor.notebookplayer", !enabled);
                    break;
                case SCREENSHARE:
                    isScreenShareEnabled = enabled;
                    break;
                case GEN5_INPUT:
                    isInputEnabled = enabled;
                    break;
            }

            // Every app change rebuilds the toolbar so the input and screen-share items follow the
            // updated flags.
            initializeNavigationToolbar();
        });

        HomeScreenService.setUploadExclusionFile(null);

        // When the apps-adding fragment is current but featured content is disabled, the user is
        // moved back to the apps library.
        if (mWireframe.isCurrentFragmentAppsAdding()) {
            if (!Utils.isFeaturedContentEnabled(this)) {
                mWireframe.showAppsLibrary();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Receiver for wallpapers changes.
     *
     * @param originalWallpaper Uri to original wallpaper
     * @param blurredWallpaper  Uri to blurred wallpaper
     */
    @Override
    public void onWallpaperChanged(Uri originalWallpaper, Uri blurredWallpaper) {
        // Storage is needed to read the wallpaper files. The flag makes the mount receiver request
        // the wallpaper again later.
        if (!Utils.isUserStorageMounted()) {
            isUserStorageMountedCorrectly = false;
            return;
        }

        // True when the home screen fragment is current. It shows the original image there and the
        // blurred one elsewhere.
        boolean isEditModeOn = mWireframe.isCurrentFragmentHomeScreen();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int height = mDisplayMetrics.heightPixels;
        int width = mDisplayMetrics.widthPixels;
        Uri currentUri = isEditModeOn ? originalWallpaper : blurredWallpaper;

        Which which;
        if (isEditModeOn) {
            which = Which.ORIGINAL;
        } else {
            which = Which.BLURRED;
        }

        // Fallback image of the same kind, loaded if the chosen Uri fails to load.
        Uri defaultWallpaper = WallpaperApi.getApi(this).getDefaultWallpaper(which);
        // Runs before any loading, so a file rewritten under the same Uri is removed from the
        // image cache and not shown stale.
        boolean needToForceUpdate = clearCacheIfSameUriDifferentContent(originalWallpaper, blurredWallpaper);
        // Only the original image reaches the system wallpaper; a blurred update never changes it.
        if (which == Which.ORIGINAL) {
            setSystemWallpaper(currentUri, needToForceUpdate);
        }
        ImageUtils.prepareUrisAsync(width, height, originalWallpaper, blurredWallpaper);
        // On error the default wallpaper is loaded with a null callback, so a failing default does
        // not start another fallback.
        ImageUtils.setUriAsync(currentUri, width, height, mBackgroundImage, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Something went wrong with loading image URI. Loading a default one...", e);
                ImageUtils.setUriAsync(defaultWallpaper, width, height, mBackgroundImage, null);
            }
        });
        // Reports only on scaler boards, for signed-in users, and only when the original Uri
        // differs from the last reported one.
        if (KappIQBoardUtils.isScalerBoard() && !SMARTUserHandle.isDefaultUser() && originalWallpaper != null && !originalWallpaper.equals(mWallpaperUri)) {
            mWallpaperUri = originalWallpaper;
            MixPanelUtil.sendBackgroundImageChanged(getApplicationContext(), originalWallpaper);
        }
    }

    /**
     * The image view's tag holds a map from the last original Uri to its size. A cache clear is
     * needed only when the same Uri now has a different size.
     */
    private boolean clearCacheIfSameUriDifferentContent(Uri originalWallpaper, Uri blurredWallpaper) {
        boolean isForceUpdateNeeded = false;
        // remember new image size
        HashMap<Uri, Double> newImageTags = new HashMap<>();
        newImageTags.put(originalWallpaper, getWallpaperSize(originalWallpaper));

        // check if previous image have same path but different size
        Object imageTag = mBackgroundImage.getTag();
        if (imageTag instanceof HashMap) {
            // A missing key, meaning a different Uri than last time, gives 0, and
            // isSameUriButDifferentSize treats 0 as no previous size.
            Double prevWallpaper = ((HashMap<Uri, Double>) imageTag).getOrDefault(originalWallpaper, 0d);
            isForceUpdateNeeded = isSameUriButDifferentSize(originalWallpaper, prevWallpaper);
            if (isForceUpdateNeeded) {
                ImageUtils.removeImageUri(originalWallpaper);
                ImageUtils.removeImageUri(blurredWallpaper);
            }
        }

        // The tag is replaced each time, so it only ever holds the latest original Uri.
        mBackgroundImage.setTag(newImageTags);
        return isForceUpdateNeeded;
    }

    /**
     * Example: a previous size of 2.4 and a current size of 2.5 returns true. A previous size of
     * 0, whether unknown or failed, returns false.
     */
    private boolean isSameUriButDifferentSize(Uri originalWallpaper, Double prevUriSize) {
        return prevUriSize != null && prevUriSize != 0d && getWallpaperSize(originalWallpaper) != prevUriSize;
    }

    /**
     * Returns the leading number of the short formatted size, for example "2.4 MB" gives 2.4. Any
     * exception yields 0, so only changes in that rounded figure count as different.
     */
    private double getWallpaperSize(Uri originalWallpaper) {
        double size = 0;
        try {
            File wallpaperFile = new File(originalWallpaper.getPath());
            String fileSize = Formatter.formatShortFileSize(getApplicationContext(), wallpaperFile.length()).split(" ")[0];
            if (!Strings.isEmptyOrWhitespace(fileSize)) {
                size = Double.parseDouble(fileSize);
            }
        } catch (Exception e) {
            Log.e(TAG, "Something went wrong with getting image size.", e);
        }
        return size;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // The toolbar is rebuilt before super.onResume only when the home screen fragment is
        // current.
        if (mWireframe.isCurrentFragmentHomeScreen()) {
            initializeNavigationToolbar();
        }

        super.onResume();

        HomeScreenApp.getInstance().getDatabaseWriter().removeInvalidShortcuts();

        mNeedToStartNewChanges = NewChangesStarter.needToStart(getApplicationContext());

        hideHole(false);
        mCommonCommandBar.register(this, commonCommandBarListener);
        sendSwitchAppNotification();

        // The picker stays disabled on the home screen, unless the new-changes flow is about to
        // run.
        if (mWireframe.isCurrentFragmentHomeScreen() && !mNeedToStartNewChanges) {
            ChannelPickerManager.disablePicker(this);
        } else {
            ChannelPickerManager.enablePicker(this);
        }

        // Writing false right after start keeps the flow from running again on the next resume.
        if (mNeedToStartNewChanges) {
            NewChangesStarter.start(this);
            NewChangesStarter.writeToPrefs(getApplicationContext(), false);
        }

        if (!SMARTUserHandle.isDefaultUser()) {
            FreemiumHelper.freemiumFetchSubject.onNext(FreemiumHelper.FetchRequest.FETCH_REQUEST);
        }
        // Both flags are cleared together, only when both are set; a single flag stays set for a
        // later resume.
        if (HomeScreenApp.getInstance().getLocaleChangedBeforeResume()
                && HomeScreenApp.getInstance().getHomeButtonPressedBeforeResume()) {
            HomeScreenApp.getInstance().setLocaleChangedBeforeResume(false);
            HomeScreenApp.getInstance().setHomeButtonPressedBeforeResume(false);
            Handler handler = new Handler(getMainLooper());
            // Posted 50 ms later on the main looper; the current fragment is checked again when it
            // runs.
            handler.postDelayed(() -> {
                if (!mWireframe.isCurrentFragmentHomeScreen()) {
                    mWireframe.showHomeScreen();
                }
            }, 50);
        }
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: the hole is hidden and the command bar listener removed before
        // pausing, and the picker is enabled after.
        hideHole(false);
        mCommonCommandBar.unregister();
        super.onPause();
        ChannelPickerManager.enablePicker(this);
    }

    @Override
    protected void onStop() {
        // Undoes onStart's tracking, receivers, bindings and local broadcasts, then stores the
        // current browser and notebook player states.
        mCoreNativeAppsObserver.stopTrackingChanges();

        unregisterNetworkChangeReceiver();
        unbindImageGeneratorServices();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(videoInputChanged);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cleanupCompleted);
        HomeScreenPreferences homeScreenPreferences = HomeScreenPreferences.getInstance(MainActivity.this);
        homeScreenPreferences.setBrowserLastState(CoreNativeApps.isBrowserEnabled(this));
        homeScreenPreferences.setNBPLastState(CoreNativeApps.isPlayerEnabled(this));

        // Waits up to 10 seconds for queued tasks before dropping the executor reference.
        stopBackgroundExecutor();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        SignInNotificationPreference.saveSignInToBundle(this, outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Tears down what onCreate set up. Pending wallpaper writes are removed from the handler
        // before its thread quits.
        inputReceiver.unregister(iInputReceiver);
        unregisterUserStorageMountReceiver();

        mBgHandler.removeCallbacksAndMessages(null);
        mBgHandler = null;
        mBgThread.quitSafely();

        if (mChromeboxAppsAppsObserver != null) {
            mChromeboxAppsAppsObserver.stopTrackingChanges();
        }

        KappFilesReceiver.unregister(this, kappFilesReceiver);
        NBPIntentReceiver.unregister(this, nbpIntentReceiver);
        WallpaperApi.getApi(this).stopObserving();

        mUserTracker.unregister(this);

        mDisposable.dispose();
        if (freemiumHelper != null) {
            freemiumHelper.dispose();
        }

        if (mDeleteCSFilesHelper != null) {
            mDeleteCSFilesHelper.dispose();
        }

        if (mAptoideFeatureObserver != null) {
            getContentResolver().unregisterContentObserver(mAptoideFeatureObserver);
            mAptoideFeatureObserver = null;
        }

        if (mTipsFeatureObserver != null) {
            getContentResolver().unregisterContentObserver(mTipsFeatureObserver);
            mTipsFeatureObserver = null;
        }

        if (voCSurveyManager != null) {
            voCSurveyManager.close();
            voCSurveyManager = null;
        }

        if (mFilesModel != null) {
            mFilesModel.releaseClientWrapper();
        }

        super.onDestroy();
    }

    /**
     * The dark overlay also fades the navigation bar to 10 percent alpha; showLightBackground
     * restores it to full alpha.
     */
    @Override
    public void showDarkBackground() {
        mBackGroundOverlay.setBackgroundColor(ContextCompat.getColor(this, R.color.black_85_opacity));
        mNavigationBar.setAlpha(.1f);
    }

    @Override
    public void showSearchViewFocusBackground(boolean isVisible) {
        // The shade view may be absent from the current layout, in which case nothing changes.
        View shadeView = this.findViewById(R.id.backgroundShade);
        if(shadeView == null) {
            return;
        }
        if (isVisible) {
            shadeView.setAlpha(1f);
            shadeView.setVisibility(View.VISIBLE);
        } else {
            shadeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLightBackground() {
        mBackGroundOverlay.setBackgroundColor(ContextCompat.getColor(this, R.color.black_30_opacity));
        mNavigationBar.setAlpha(1f);
    }

    @Override
    public void tintNavigationBar(boolean toTint) {

        if (toTint) {
            mNavigationBar.setForeground(new ColorDrawable(ContextCompat.getColor(this, R.color.black_29_opacity)));
        } else {
            mNavigationBar.setForeground(null);
        }

    }

    @Override
    public void switchToAppsAddingFragment() {
        mWireframe.showAppsAddingFragment();
    }

    @Override
    public void onBackPressed() {
        if (isUIBlocked) {
            return;
        }
        // Any open focus hole closes before the back press is routed by mode.
        mFocusView.hide();

        if (mWireframe.isInEditModeInCurrentFragment()) {
            handleBackFromEditMode();
        } else {
            handleBackFromNormalMode();
        }
    }

    private void handleBackFromEditMode() {
        // In edit mode the files library handles back itself; other fragments just leave edit
        // mode.
        if (mWireframe.isCurrentFragmentFilesLibrary()) {
            mWireframe.notifyFileFragmentBackPressed();
        } else {
            mWireframe.stopEditModeInCurrentFragment();
        }
    }

    /**
     * The checks run in order and the first match wins, so the special fragments are handled
     * before the final fallback to the home screen.
     */
    public void handleBackFromNormalMode() {
        if (mWireframe.isCurrentFragmentAppsAdding()) {
            mWireframe.showAppsLibrary();
            return;
        }

        if (mWireframe.isCurrentFragmentFilesLibraryInSearchMode()) {
            mWireframe.showFileLibrary(null);
            return;
        }

        if (mWireframe.isCurrentFragmentFilesLibrary()) {
            // Back pops one folder while the folder stack is not empty and goes home only from the
            // root.
            if (!mWireframe.isFolderStackEmpty()) {
                mWireframe.notifyFileFragmentBackPressed();
            } else {
                mWireframe.showHomeScreen();
            }
            return;
        }

        if (mWireframe.isCurrentFragmentNoNetworkFiles()) {
            // The no-network fragments get first chance at the back press; if they return false,
            // the user goes to the matching library or the home screen.
            if (!mWireframe.handleBackPressForNoNetworkFragment()) {
                mWireframe.showFileLibrary(null);
            }
            return;
        }

        if (mWireframe.isCurrentFragmentNoNetworkApps()) {
            if (!mWireframe.handleBackPressForNoNetworkFragment()) {
                mWireframe.showAppsLibrary();
            }
            return;
        }

        if (mWireframe.isCurrentFragmentNoNetworkHome()) {
            if (!mWireframe.handleBackPressForNoNetworkFragment()) {
                mWireframe.showHomeScreen();
            }
            return;
        }

        // handle back press in apps, settings and home screen
        if (!mWireframe.isCurrentFragmentHomeScreen()) {
            mWireframe.showHomeScreen();
        }
    }

    /**
     * Rebuilds the bar from scratch each time, since it is called again on resume and on app
     * changes. Files and apps are always listed, with input and screen share added by their flags,
     * so there are two to four items.
     */
    private void initializeNavigationToolbar() {
        mNavigationBar = findViewById(R.id.navigation_toolbar);

        mNavigationBar.removeAllViewsInLayout();

        ArrayList<NavigationBar.ItemDescription> items = new ArrayList<>();

        items.add(new NavigationBar.ItemDescription(NavigationBar.ChildLocation.LEFT_2, R.id.def_navbar_files, R.drawable.ic_def_navbar_files, R.string.navbar_def_title_files));
        items.add(new NavigationBar.ItemDescription(NavigationBar.ChildLocation.LEFT_1, R.id.def_navbar_apps, R.drawable.ic_def_navbar_apps, R.string.navbar_def_title_apps));

        if (isInputEnabled) {
            items.add(new NavigationBar.ItemDescription(NavigationBar.ChildLocation.RIGHT_1, R.id.def_navbar_input, R.drawable.ic_def_navbar_devices, R.string.navbar_def_title_input));
        }
        if (isScreenShareEnabled) {
            items.add(new NavigationBar.ItemDescription(NavigationBar.ChildLocation.RIGHT_2, R.id.def_navbar_screenshare, R.drawable.ic_def_navbar_screenshare, R.string.navbar_def_title_screenshare));
        }

        if (mNavigationBar.isUseBetaDesign()) {
            int actualNavbarItemsCount = items.size();
            // A dedicated layout is inflated only for exactly three items.
            mNavigationBar.inflateLayout(actualNavbarItemsCount == 3);

            mNavigationBar.useDefaultButtonsLayout();

            // rearrange the items for two or three buttons
            if (actualNavbarItemsCount == 2) {
                items.get(0).pos = NavigationBar.ChildLocation.LEFT_1;
                items.get(1).pos = NavigationBar.ChildLocation.RIGHT_1;
            } else if (actualNavbarItemsCount == 3) {
                items.get(0).pos = NavigationBar.ChildLocation.LEFT_1;
                items.get(1).pos = NavigationBar.ChildLocation.CENTER;
                items.get(2).pos = NavigationBar.ChildLocation.RIGHT_1;
            }

            for (NavigationBar.ItemDescription item : items) {
                mNavigationBar.insertNavbarItem(item);
            }
        } else {
            // Without the beta design only the default layout is applied and the listed items are
            // not inserted.
            mNavigationBar.useDefaultButtonsLayout();
        }

        // The default user gets a cleanup item unless the board disables cleanup; signed-in users
        // get a sign-out item in the same place.
        if (SMARTUserHandle.isDefaultUser()) {
            SmartBoard smartBoard = SmartBoardFactory.getSmartBoard();

            if (!smartBoard.isCleanUpDisabled(this)) {
                mNavigationBar.insertNavbarItem(NavigationBar.ChildLocation.RIGHT, R.id.def_navbar_cleanup, R.drawable.ic_def_navbar_cleanup, R.string.navbar_def_title_cleanup);
            }
        } else {
            mNavigationBar.insertNavbarItem(NavigationBar.ChildLocation.RIGHT, R.id.def_navbar_signout, R.drawable.ic_def_navbar_cleanup, R.string.navbar_def_title_signougt);
        }

        mNavigationBar.setOnItemClickListener(this::executeDefaultItemAction);

        // A click on the bar itself ends edit mode in the current fragment.
        mNavigationBar.setOnClickListener(it -> mWireframe.stopEditModeInCurrentFragment());
    }

    /**
     * Returns true when the id is handled, false for unknown ids. The devices id is consumed with
     * no action.
     */
    public boolean executeDefaultItemAction(int id) {
        SmartBoard smartBoard = SmartBoardFactory.getSmartBoard();
        switch (id) {
            case R.id.def_navbar_apps: {
                mWireframe.showAppsLibrary();
                return true;
            }
            case R.id.def_navbar_devices: {
                return true;
            }
            case R.id.def_navbar_files: {
                mWireframe.showFileLibrary(null);
                return true;
            }
            case R.id.def_navbar_input: {
                smartBoard.openInputApp(this);
                return true;
            }
            case R.id.def_navbar_cleanup: {
                smartBoard.initiateCleanUp(this);
                return true;
            }
            case R.id.def_navbar_signout: {
                smartBoard.openSignOutApp(this);
                return true;
            }
            case R.id.def_navbar_settings: {
                smartBoard.openSettings(this);
                return true;
            }
            case R.id.def_navbar_screenshare: {
                smartBoard.openScreenShareApp(this);
                return true;
            }
        }

        return false;
    }

    /**
     * Broadcast on every resume with this package name as the extra.
     */
    private void sendSwitchAppNotification() {
        Intent intent = new Intent();
        intent.setAction(INTENT_SWITCHAPP);
        intent.putExtra(INTENT_SWITCHAPP, this.getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public IDialogService getDialogService() {
        return mDialogService;
    }

    @Override
    public ExecutorService getBackgroundExecutorService() {
        return mBackgroundExecutor;
    }

    @Override
    public ImageGenerator getNBPImageGeneratorService() {
        return mNBPImageGeneratorService;
    }

    /**
     * The same database and access manager are shared by the file source and tile model factories.
     */
    private void initializeFilesModel() {
        AppDatabase appDatabase = AppDatabase.getAppDatabase(getApplicationContext());
        IRemovableStorageManager removableStorageManager = HomeScreenApp.getInstance().getRemovableStorageManager();
        IAccessManager accessManager = HomeScreenApp.getInstance().getAccessManager();
        FileSourceFactory fileSourceFactory = new FileSourceFactory(appDatabase, removableStorageManager, accessManager);
        TileModelFactory tileModelFactory = new TileModelFactory(appDatabase, accessManager);
        mFilesModel = new FilesModel(SharedFileManager.getInstance(getApplicationContext()),
                new SmartIdClientWrapper(getApplicationContext()), fileSourceFactory, tileModelFactory);
    }

    private void initializeDialogService() {
        // Guarded so a second call keeps the existing service and dialog manager.
        if (mDialogService == null) {
            DialogBackground background = findViewById(R.id.dialog_background);
            background.setNavigationBar(mNavigationBar);
            mDialogService = new DialogService(new DialogManager(getFragmentManager()), background);
        }
    }

    private void startBackgroundExecutor() {
        if (mBackgroundExecutor == null) {
            // The executor is created only if missing, so repeated onStart calls reuse a live pool
            // of 5 threads.
            mBackgroundExecutor = Executors.newFixedThreadPool(5);
        }
    }

    private void stopBackgroundExecutor() {
        if (mBackgroundExecutor != null) {
            ExecutorServiceHelper.shutdownAndAwaitTermination(mBackgroundExecutor, 10, TimeUnit.SECONDS);
            mBackgroundExecutor = null;
        }
    }

    private void startHomeScreenService() {
        Intent homeScreenIntent = new Intent(this, HomeScreenService.class);
        startService(homeScreenIntent);
    }

    private void bindImageGeneratorServices() {
        // Each connection field doubles as the bound flag: non-null means bound, so repeated
        // onStart calls do not bind twice.
        if (mNotebookPlayerImageGeneratorServiceConnection == null) {
            mNotebookPlayerImageGeneratorServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The binder is wrapped and also handed to the shared NBPImageGeneratorManager
                    // instance.
                    mNBPImageGeneratorService = ImageGenerator.Stub.asInterface(service);
                    mNBPImageGeneratorManager = NBPImageGeneratorManager.getNBPImageGeneratorManagerInstance();
                    mNBPImageGeneratorManager.attachNBPImageGenerator(mNBPImageGeneratorService);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mNBPImageGeneratorService = null;
                }
            };

            Intent notebookPlayerServiceIntent = new Intent()
                    .setComponent(new ComponentName("com.norletor.notebookplayer", "com.norletor.notebookplayer.services.imagegeneratorservice.ImageGeneratorService"));

            bindService(notebookPlayerServiceIntent, mNotebookPlayerImageGeneratorServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (mKappImageGeneratorServiceConnection == null) {
            // the binder of this service is not used
            mKappImageGeneratorServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            Intent ideService = new Intent().setComponent(new ComponentName("com.norletor.enw.kapp", "com.norletor.enw.kapp.ImageService"));

            bindService(ideService, mKappImageGeneratorServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Nulling each connection lets the next onStart bind again.
     */
    private void unbindImageGeneratorServices() {
        if (mNotebookPlayerImageGeneratorServiceConnection != null) {
            unbindService(mNotebookPlayerImageGeneratorServiceConnection);
            mNotebookPlayerImageGeneratorServiceConnection = null;
        }
        if (mKappImageGeneratorServiceConnection != null) {
            unbindService(mKappImageGeneratorServiceConnection);
            mKappImageGeneratorServiceConnection = null;
        }
    }


    private void registerNetworkChangeReceiver() {
        // The observer is created and registered once per start; unregisterNetworkChangeReceiver
        // nulls it so the next start registers again.
        if (mNetworkChangeObserver == null) {
            mNetworkChangeObserver = new NetworkChangeObserver(this);
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetworkChangeObserver, intentFilter);
        }
    }

    private void unregisterNetworkChangeReceiver() {
        if (mNetworkChangeObserver != null) {
            unregisterReceiver(mNetworkChangeObserver);
            mNetworkChangeObserver = null;
        }
    }

    /**
     * Called with connectivity changes and forwarded unchanged to the wireframe.
     */
    public void notifyNetworkConnectivityChanged(boolean isConnected) {
        mWireframe.notifyNetworkConnectivityChanged(isConnected);
    }

    /**
     * Asks the sign-in package's lock screen service to show the lock screen; failures are only
     * logged.
     */
    private void showLockscreen() {
        try {
            Intent intent = new Intent();
            String lockScreenServiceName = "com.norletor.smartsignin.lockscreen.service.LockScreenService";
            String lockScreenPackageName = "com.norletor.smartsignin";
            intent.setClassName(lockScreenPackageName, lockScreenServiceName);
            intent.putExtra("lock_screen", true);
            startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "Exception showing lockscreen ", e);
        }
    }

    @Override
    public void showHoleWithContainer(RectF rectF, Fragment popUp) {
        showLightBackground();
        mFocusView.showWithContainerContent(rectF, popUp);
    }

    @Override
    public void showPopupWithError(RectF errorHoleRect, Fragment popUpWithErrorMessage) {
        // An outside color of 0 is a fully transparent ARGB value.
        mFocusView.setOutSideColor(0);
        mFocusView.showPopupWithErrorMessage(errorHoleRect, popUpWithErrorMessage);
    }

    @Override
    public void setUIBlocked(boolean isBlocked) {
        // Blocking also disables the channel picker, and unblocking enables it again.
        isUIBlocked = isBlocked;
        if (isBlocked) {
            ChannelPickerManager.disablePicker(this);
        } else {
            ChannelPickerManager.enablePicker(this);
        }
    }

    @Override
    public void hideHole(boolean darkBackground) {
        // On the Moose board the keyboard is hidden before the focus hole closes.
        if (KappIQBoardUtils.isMooseBoard()) {
            Utils.hideShowKeyboard(false, mFocusView);
        }

        mFocusView.hide();

        if (darkBackground) {
            showDarkBackground();
        } else {
            showLightBackground();
        }
    }

    @Override
    public void openFolderInFilesFragment(String folderPath) {
        mWireframe.openFolderInFilesFragment(folderPath);
        mNavigationBar.selectItem(R.id.def_navbar_files);
    }

    @Override
    public void openUsb() {
        mWireframe.openUsb();
        mNavigationBar.selectItem(R.id.def_navbar_files);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean wasHomeButtonPressed = intent.getBooleanExtra("PILL_BUTTON_EXTRA", false);
        boolean toOpenUsb = intent.getBooleanExtra("SHOW_USB", false);

        // USB is opened before the home-button check, so when both extras are set the home screen
        // may replace it.
        if(toOpenUsb) openUsb();

        if (wasHomeButtonPressed) {
            Log.d(TAG, "Home button pressed");
            handleHomeButtonEvent();
        }
    }

    private void handleHomeButtonEvent() {
        // Home-button events are ignored while a common dialog is showing; otherwise the broadcast
        // goes out before the home screen is shown.
        boolean isCommonDialogShowing = mDialogService != null && mDialogService.isDialogShowing();
        Log.d(TAG, "Is common dialog showing: " + isCommonDialogShowing);
        if (!isCommonDialogShowing) {
            sendHomeScreenButtonPressedNotification();
            mWireframe.showHomeScreen();
        }
    }

    @Override
    public void setSelectedNavigationBarButton(MainContract.NavigationBarButton whichButton) {
        switch (whichButton) {
            case FILES: {
                mNavigationBar.selectItem(R.id.def_navbar_files);
                break;
            }
            case APPS: {
                mNavigationBar.selectItem(R.id.def_navbar_apps);
                break;
            }
            // Any other button value clears every toolbar selection.
            default:
                mNavigationBar.deselectAllNavbarItems();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Pending input events on the root view are cancelled after the state is saved.
        super.onSaveInstanceState(outState, outPersistentState);
        View rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            rootView.cancelPendingInputEvents();
        }
    }

    private void sendHomeScreenButtonPressedNotification() {
        Intent intent = new Intent();
        intent.setAction(INTENT_HOMESCREEN_BUTTON_PRESSED);
        try {
            sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(TAG, "Failed to send INTENT_HOMESCREEN_BUTTON_PRESSED broadcast", e);
        }
    }

    @Override
    public MainContract.View getMainView() {
        return this;
    }

    public void setBackButtonEnabled(boolean enabled) {
        mWireframe.setBackButtonEnabled(enabled);
    }

    private void setSystemWallpaper(Uri currentUri, boolean needToForceUpdate) {
        Log.d(TAG, "setSystemWallpaper");
        // Skipped when the Uri is null, or matches the last one set and no update is forced.
        // recentSystemWallpaperUri is updated before the write, so a failed write is retried for
        // the same Uri only when forced.
        if (currentUri == null || (currentUri.equals(recentSystemWallpaperUri) && !needToForceUpdate)) {
            return;
        }

        recentSystemWallpaperUri = currentUri;
        // The stream is opened and written on the background handler thread, keeping this I/O off
        // the UI thread.
        mBgHandler.post(() -> {
            Log.d(TAG, "setSystemWallpaper with uri: " + currentUri + ", forceUpdate: " + needToForceUpdate);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(MainActivity.this);
            // The stream is built from the Uri string as a URL and closed automatically. Because
            // recentSystemWallpaperUri is already set, an IOException is only logged.
            try (InputStream inputStream = new URL(currentUri.toString()).openStream()) {
                wallpaperManager.setStream(inputStream);
            } catch (IOException e) {
                Log.e(TAG, "failed while setting System Wallpaper", e);
            }
        });
    }

    /**
     * Called both from the receiver itself and from onDestroy. Unregistering an already removed
     * receiver throws, so any Throwable is only logged.
     */
    private void unregisterUserStorageMountReceiver() {
        try {
            unregisterReceiver(userStorageMountReceiver);
        } catch (Throwable e) {
            Log.e(TAG, "Exception unregister user storage mount receiver ", e);
        }
    }

    /**
     * Only the lock-screen button added in onCreate is handled; other button ids are ignored.
     */
    ICommonCommandBarListener commonCommandBarListener = event ->
    {
        if (event.getButtonId().equals("button_lock_screen")) {
            showLockscreen();
        }
    };
}
