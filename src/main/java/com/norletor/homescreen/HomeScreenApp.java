/*
 * Application object for the home screen process. onCreate sets up crash reporting and logging,
 * the user-switch handler, the local databases and their writer, video inputs, the thumbnail
 * service binding, the storage and access managers, image loading, content-cache cleanup and a
 * lock-screen status subscription. A static instance, set in the constructor, lets other code
 * reach these shared objects through getters. The lock-screen subscription keeps the channel
 * picker disabled while locked and restores it afterwards. The user-switch callback chooses
 * between the sign-in and home screens when the owner user returns. onTerminate releases the
 * storage manager, video inputs and lock-screen clients.
 */
package com.norletor.homescreen;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.ISMARTThumbnailService;
import android.os.RemoteException;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norletor.commonframework.SMARTDirs;
import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.commonframework.provider.AdvancedSettings;
import com.norletor.homescreen.accessmanager.AccessServiceKt;
import com.norletor.homescreen.accessmanager.IAccessManager;
import com.norletor.homescreen.addingapps.ContentService;
import com.norletor.homescreen.input.VideoInputManager;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.CsDatabase;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.provider.database.DatabaseWriter;
import com.norletor.homescreen.smartboard.ChannelPickerManager;
import com.norletor.homescreen.smartboard.KappIQBoardUtils;
import com.norletor.homescreen.smartboard.SmartBoardFactory;
import com.norletor.homescreen.upater.CsCachedFileCleaner;
import com.norletor.homescreen.upater.CsPreviewUpdater;
import com.norletor.homescreen.utils.HomeScreenPreferences;
import com.norletor.homescreen.utils.PreviewManager;
import com.norletor.homescreen.utils.SignInNotificationPreference;
import com.norletor.homescreen.utils.SwitchUserTracker;
import com.norletor.homescreen.utils.apps.AppsManagerWrapper;
import com.norletor.kappiq.analytics.MixPanelFormatter;
import com.norletor.kappiq.analytics.MixPanelWrapper;
import com.norletor.kappiq.shareusagedata.BoardConfiguration;
import com.norletor.lockscreen.ILockScreenStatus;
import com.norletor.lockscreenclient.LockScreenClient;
import com.norletor.lockscreenclient.ServiceClient;
import com.norletor.smartregionapi.IRegionService;
import com.norletor.smartregionapi.SMARTRegionManager;
import com.norletor.storagemanager.IRemovableStorageManager;
import com.norletor.storagemanager.RemovableStorageManagerFactoryKt;
import com.norletor.userservice.IUserService;
import com.norletor.userserviceclient.UserServiceConnection;
import com.squareup.picasso.Picasso;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.plugins.RxJavaPlugins;

import timber.log.Timber;

public class HomeScreenApp extends MultiDexApplication {
    /**
     * Explicit target used by showHomeScreen, so the intent resolves to this activity without a
     * matching intent filter.
     */
    private static final ComponentName COMPONENT_HOMESCREEN = new ComponentName("com.norletor.homescreen",
            "com.norletor.homescreen.MainActivity");
    /**
     * Assigned in the constructor rather than onCreate, so getInstance is non-null before onCreate
     * runs.
     */
    private static HomeScreenApp sINSTANCE;
    public static final String ACTION_CLEANUP_COMPLETE = "com.norletor.homescreen.CleanupComplete";
    public static final String INTENT_ACTION_SIGN_BACK_IN = "norletor.intent.action.SIGN_BACK_IN";
    private VideoInputManager mVideoInputManager = null;
    private AppsManagerWrapper appsManagerWrapper;
    private DatabaseWriter mDatabaseWriter;
    private ISMARTThumbnailService mThumbnailService;
    private final ActivityTracker mActivityTracker = new ActivityTracker();
    private IRegionService mService;
    private IRemovableStorageManager mRemovableStorageManager;
    private IAccessManager mAccessManager;
    private ServiceClient<ILockScreenStatus> serviceClient;
    private LockScreenClient lockScreenClient;

    private final SerialDisposable lockScreenDisposable = new SerialDisposable();

    /**
     * Plain flags kept here for other components to set and read across an activity's resume; this
     * class only stores them.
     */
    private boolean localeChangedBeforeResume = false;
    private boolean homeButtonPressedBeforeResume = false;

    /**
     * Static state shared by the lock-screen subscriber. It holds whether the picker should come
     * back on unlock, and whether a LOCKED status has been seen without a matching UNLOCKED.
     */
    private static boolean wasPickerEnabled = true;
    private static boolean lockStateSaved = false;

    private static final String WEBSERVICE_SUBDOMAIN_DEFAULT = "prod";
    private static final String WEBSERVICE_SUBDOMAIN_PRE = "https://content.norletor-";
    private static final String WEBSERVICE_SUBDOMAIN_END = ".com";

    public ActivityTracker getActivityTracker() {
        return this.mActivityTracker;
    }

    public boolean getLocaleChangedBeforeResume() {
        return localeChangedBeforeResume;
    }

    public void setLocaleChangedBeforeResume(boolean localeChanged) {
        this.localeChangedBeforeResume = localeChanged;
    }

    public boolean getHomeButtonPressedBeforeResume() {
        return homeButtonPressedBeforeResume;
    }

    public void setHomeButtonPressedBeforeResume(boolean homeButtonPressed) {
        this.homeButtonPressedBeforeResume = homeButtonPressed;
    }

    public HomeScreenApp() {
        sINSTANCE = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Run first so its result can decide how the release logging tree treats errors.
        final boolean isCrashlyticsInitialized = initCrashReporting();
        MixPanelWrapper.initializeCommonData(getApplicationContext());
        Timber.plant(new ReleaseTree(isCrashlyticsInitialized));

        // Without a global handler, RxJava rethrows errors that reach no subscriber error
        // callback, which would crash the process. Here they are only logged.
        RxJavaPlugins.setErrorHandler(error -> {
            Timber.e(error, "Caught error not handled by rxjava, check if it is intended.");
        });

        UserServiceConnection.initUserServiceConnection(getApplicationContext());

        mService = new SMARTRegionManager(this);
        appsManagerWrapper = new AppsManagerWrapper(this);

        SignInNotificationPreference.setDefaultSignIn(this);

        SMARTDirs.createLinkForSharedStorage();
        // On every user switch, sign-in is marked, invalid shortcuts are dropped and video input
        // handling is turned on only for the owner user. For user 0 as owner, the sign-in screen
        // is shown once if a sign-out left the flag set, which is cleared first so it is not shown
        // again; otherwise the home screen is shown. The whiteboard is cleared after either.
        new SwitchUserTracker().register(this, (userId, isOwnerUser) -> {
            SignInNotificationPreference.setSignIn(HomeScreenApp.this, true);
            getDatabaseWriter().removeInvalidShortcuts();

            mVideoInputManager.setHandleVideoInputs(isOwnerUser);

            if (userId == 0 && isOwnerUser) {
                if (getSignInNeedToShowAfterSignOut()) {
                    setSignInNeedToShowAfterSignOut(false);
                    showSignInScreen();
                } else {
                    showHomeScreen();
                }

                clearWhiteboard(HomeScreenApp.this);
            }
        });

        AppDatabase.getAppDatabase(this);

        PreviewManager.getPreviewFileManager(getApplicationContext().getFilesDir());

        try {
            // get() blocks onCreate until the async initializer finishes, so the writer and later
            // readers see an initialized database. A failure is only logged and startup carries
            // on.
            new DatabaseInitializer.InitializeDatabaseAsync(AppDatabase.getAppDatabase(this), this).execute().get();
        } catch (Exception e) {
            Timber.e(e, "Exception while initializing database.");
        }

        initializeDatabaseWriter();

        mVideoInputManager = new VideoInputManager(this);

        initBitmapService();

        // A default builder enables no detections or penalties, so this replaces any earlier VM
        // policy with an empty one.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        mRemovableStorageManager = RemovableStorageManagerFactoryKt.createRemovableStorageManager(this);

        mAccessManager = AccessServiceKt.getAccessService(getApplicationContext(), null);

        try {
            // Picasso throws if a singleton is already installed; catching it keeps the rest of
            // onCreate running.
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (Exception ex) {
            Timber.d(ex, "Exception while setting Picasso singleton instance.");
        }

        final CsPreviewUpdater csPreviewUpdater = new CsPreviewUpdater(this);
        CsDatabase.initCsDatabase(this);

        CsCachedFileCleaner.scheduleCsFileCleaner(HomeScreenPreferences.getInstance(getApplicationContext()), csPreviewUpdater);

        // Registered before the lock-screen subscription, which asks this tracker whether an
        // activity is visible.
        registerActivityLifecycleCallbacks(this.mActivityTracker);

        initLockScreenClient();
    }


    /**
     * Relies on mDatabaseWriter, which onCreate creates; calling this before onCreate would hit a
     * null writer.
     */
    public void checkAndRemoveInvalidEntriesFromDatabase() {
        mDatabaseWriter.removeInvalidShortcuts();
        mDatabaseWriter.removeRecentApps();
        mDatabaseWriter.removeInvalidShortcutEntries();
    }

    private void initLockScreenClient() {

        serviceClient = new ServiceClient<>(this, "com.norletor.smartsignin",
                "com.norletor.smartsignin.lockscreen.service.StatusService",
                ILockScreenStatus.Stub::asInterface);

        lockScreenClient = new LockScreenClient(serviceClient);

        // On LOCKED, the picker state is remembered if an activity is visible; otherwise it is
        // assumed enabled. The picker is then disabled. On UNLOCKED, work happens only after a
        // LOCKED. For example, visible with the picker enabled, then LOCKED, stores true and
        // disables the picker, and the next UNLOCKED while visible enables it again. If nothing is
        // visible at unlock, it is always enabled.
        Disposable disposable = lockScreenClient.getStatusPublisher().subscribe(
                status ->
                {
                    Timber.d("got lock screen status: %s", status.name());
                    ActivityTracker activityTracker = HomeScreenApp.getInstance().getActivityTracker();
                    if (status == LockScreenClient.LockScreenStatus.LOCKED) {
                        lockStateSaved = true;
                        if (activityTracker.isActivityVisible()) {
                            wasPickerEnabled = ChannelPickerManager.isPickerEnabled();
                        } else {
                            wasPickerEnabled = true;
                        }
                        ChannelPickerManager.disablePicker(getApplicationContext());
                    } else if (status == LockScreenClient.LockScreenStatus.UNLOCKED
                            && lockStateSaved) {
                        lockStateSaved = false;
                        if (activityTracker.isActivityVisible()) {
                            if (wasPickerEnabled) {
                                ChannelPickerManager.enablePicker(getApplicationContext());
                            } else {
                                ChannelPickerManager.disablePicker(getApplicationContext());
                            }
                        } else {
                            ChannelPickerManager.enablePicker(getApplicationContext());
                        }

                    }
                }
              , throwable -> Timber.d(throwable, "got lock screen error.")
        );
        // Holding the subscription in a SerialDisposable lets onTerminate dispose it by setting
        // null.
        lockScreenDisposable.set(disposable);
    }

    @Override
    public void onTerminate() {
        // Wrapped so that a failing close still lets the video input and lock-screen cleanup below
        // run.
        try {
            mRemovableStorageManager.close();
        } catch (Exception ex) {
            Timber.e(ex, "Exception while closing removable storage manager.");
        }

        mVideoInputManager.onDestroy();

        // The subscription is disposed before the clients are cleaned up, so no status reaches the
        // handler during teardown.
        lockScreenDisposable.set(null);
        lockScreenClient.cleanup();
        serviceClient.cleanup();

        super.onTerminate();
    }

    /**
     * Returns true only when the share-usage-data setting is on and Crashlytics setup completes.
     * Returns false when the setting is off, in which case collection is explicitly disabled, or
     * when any step throws.
     */
    private boolean initCrashReporting() {
        try {
            Timber.d("Initializing default FirebaseApp");

            boolean shareDataUsageSettingsEnabled = AdvancedSettings.isShareDataUsageEnabled(this, true);
            if (shareDataUsageSettingsEnabled) {
                Timber.d("Enabling Crashlytics");
                FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                firebaseCrashlytics.setCrashlyticsCollectionEnabled(true);
                // The user id is a hashed build number, and the custom keys give module type,
                // build type and board.
                firebaseCrashlytics.setUserId(BoardConfiguration.getHashedBuildNumber(getApplicationContext()));
                firebaseCrashlytics.setCustomKey("boardConfiguration", MixPanelFormatter.formatModuleType(KappIQBoardUtils.getModuleType(this)));
                firebaseCrashlytics.setCustomKey("buildType", Build.TYPE + "Build");
                firebaseCrashlytics.setCustomKey("deviceType", Build.BOARD);
                Timber.d("Crashlytics was initialized for HomeScreen");
                return true;
            } else {
                Timber.d("Crashlytics was not initialized for HomeScreen - Disabling Crashlytics");
                FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                firebaseCrashlytics.setCrashlyticsCollectionEnabled(false);
            }
        } catch (Exception ex) {
            Timber.e(ex, "initCrashReporting failed");
        }
        return false;
    }

    public static HomeScreenApp getInstance() {
        return sINSTANCE;
    }


    public void inputSelected(String videoInputUri) {
        mVideoInputManager.switchInput(videoInputUri);
    }

    public VideoInputManager getVideoInputManager() {
        return mVideoInputManager;
    }

    public AppsManagerWrapper getAppsManager() {
        return appsManagerWrapper;
    }

    public ISMARTThumbnailService getThumbnailService() {
        return mThumbnailService;
    }

    public IRemovableStorageManager getRemovableStorageManager() {
        return mRemovableStorageManager;
    }

    public IAccessManager getAccessManager() {
        return mAccessManager;
    }

    /**
     * Creates and starts the writer lazily if onCreate has not done so yet, so callers never
     * receive null from here.
     */
    public DatabaseWriter getDatabaseWriter() {
        initializeDatabaseWriter();
        return mDatabaseWriter;
    }

    public void initContentServiceUrl() {
        // Falls back to a built URL when the region service gives null or an empty string. The
        // fallback is the prefix constant, then the subdomain from advanced settings, then the
        // suffix constant. A missing or empty setting becomes the default, so the default case
        // reads prefix, then prod, then suffix.
        final String mServerUrl = mService.getURL("cs");
        String serverUrl;
        if (mServerUrl == null || mServerUrl.isEmpty()) {
            Timber.e("SMARTRegionManager error of returning null App store base url.");
            String subdomain = AdvancedSettings.getWebserviceSubdomain(this, WEBSERVICE_SUBDOMAIN_DEFAULT);
            if(TextUtils.isEmpty(subdomain)) {
                subdomain = WEBSERVICE_SUBDOMAIN_DEFAULT;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(WEBSERVICE_SUBDOMAIN_PRE)
                    .append(subdomain)
                    .append(WEBSERVICE_SUBDOMAIN_END);
            serverUrl = sb.toString();
        }else{
            serverUrl = mServerUrl;
        }
        ContentService.getInstance().setBaseUrl(serverUrl);
    }

    /**
     * Signs the current user out through the user service, falling back to
     * opening the sign-out app if the service call fails or disconnects.
     */
    public void forceToSignOut() {
        Timber.d("Automatically signing out on sign back in.");
        UserServiceConnection.IUserServiceConnectionListener serviceConnectionListener =
                new UserServiceConnection.IUserServiceConnectionListener() {
                    @Override
                    public void onServiceConnected(IUserService userService) {
                        try {
                            userService.signOut();
                        } catch (RemoteException e) {
                            startSignOut();
                        }
                    }

                    @Override
                    public void onServiceDisconnected() {
                        startSignOut();
                    }
                };

        UserServiceConnection.getInstance().addConnectionListener(serviceConnectionListener);
        UserServiceConnection.getInstance().removeConnectionListener(serviceConnectionListener);
    }

    /**
     * Only the owner user can store this flag; for other users the call does nothing.
     */
    public void setSignInNeedToShowAfterSignOut(boolean isNeeded) {
        if (!SMARTUserHandle.isOwnerUser()) {
            return;
        }
        HomeScreenPreferences.getInstance(getApplicationContext()).setSignInNeedToShowAfterSignOut(isNeeded);
    }

    /**
     * Non-owner users always read false, matching the setter, which ignores them.
     */
    private boolean getSignInNeedToShowAfterSignOut() {
        if (!SMARTUserHandle.isOwnerUser()) {
            return false;
        }
        return HomeScreenPreferences.getInstance(getApplicationContext()).getSignInNeedToShowAfterSignOut();
    }

    /**
     * Guarded so repeated calls never create or start a second writer.
     */
    private void initializeDatabaseWriter() {
        if(mDatabaseWriter == null) {
            mDatabaseWriter = new DatabaseWriter(AppDatabase.getAppDatabase(this));
            mDatabaseWriter.start();
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE, so the service is started if needed. mThumbnailService stays
     * null until the connection callback runs, and getThumbnailService can return null before
     * then.
     */
    private void initBitmapService() {
        final Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName("com.android.systemui", "com.android.systemui.ThumbnailService"));

        bindService(serviceIntent,
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder service) {
                        mThumbnailService = ISMARTThumbnailService.Stub.asInterface(service);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {

                    }
                },
                Context.BIND_AUTO_CREATE);
    }

    private void showHomeScreen() {
        try {
            Intent intent = new Intent();
            // NEW_TASK is required when starting an activity from the application context.
            // CLEAR_TOP with SINGLE_TOP reuses a running instance at the top of its task rather
            // than stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setComponent(COMPONENT_HOMESCREEN);
            intent.putExtra("PILL_BUTTON_EXTRA", true);
            getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e, "showHomeScreen failed find launcher activity");
        }
    }

    /**
     * The broadcast is limited by setPackage to a single receiving package. A null context sends
     * nothing.
     */
    private void clearWhiteboard(Context context) {
        if (context != null) {
            Intent intent = new Intent("com.norletor.kappiq.ui.cleunupui.CLEANUP");
            intent.setPackage("com.norletor.notebookplayer");
            context.sendBroadcast(intent);
        }
    }

    private void startSignOut() {
        SmartBoardFactory.getSmartBoard().openSignOutApp(getApplicationContext());
    }

    private void showSignInScreen() {
        SmartBoardFactory.getSmartBoard().openSignInApp(getApplicationContext());
    }

    /**
     * True from a LOCKED status until the next UNLOCKED one is handled.
     */
    public static boolean getLockState() {
        return lockStateSaved;
    }
}
