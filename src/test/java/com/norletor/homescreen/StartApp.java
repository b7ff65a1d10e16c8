package com.norletor.homescreen;

import android.app.StandInServiceFetcher;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.norletor.standins.AdvancedSettingsProvider;
import com.norletor.standins.AppsManagerService;
import com.norletor.standins.BetaFeatureProvider;
import com.norletor.standins.ContentServicesServer;
import com.norletor.standins.FileTransferService;
import com.norletor.standins.IOControlService;
import com.norletor.standins.InputFilterService;
import com.norletor.standins.LockScreenStatusService;
import com.norletor.standins.PickerProvider;
import com.norletor.standins.RegionProvider;
import com.norletor.standins.SettingsBSqService;
import com.norletor.standins.UserActivityUpdateService;
import com.norletor.standins.UserService;
import com.norletor.standins.WallpaperProvider;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start's host: before the home screen's own start-up it registers the stand-ins for the
 * board's other programs (stubs/) the way the board provides them: platform services under their
 * getSystemService names, other apps' services for bindService. Services of programs that have no
 * stand-in cannot be bound, as on a board without them.
 */
public class StartApp extends HomeScreenApp {
    public final InputFilterService inputFilter = new InputFilterService();
    public final LockScreenStatusService lockScreenStatus = new LockScreenStatusService();
    public AppsManagerService appsManager;
    /** The board's own (iq) input is OPS1, which never gets a tile. */
    public final IOControlService ioControl = new IOControlService(5);
    public FileTransferService fileTransfer;
    public final SettingsBSqService settingsBSq = new SettingsBSqService("BSQ", true);
    public ContentServicesServer contentServices;
    public RegionProvider region;
    public BetaFeatureProvider betaFeatures;
    public WallpaperProvider wallpapers;
    public AdvancedSettingsProvider advancedSettings;
    public final UserActivityUpdateService updateService = new UserActivityUpdateService();
    public final UserService userService = new UserService();

    /**
     * The components that may be bound. The bindability check reads this map only when bindService
     * is called, so services added after the check was installed still count.
     */
    private final Map<ComponentName, IBinder> boundServices = new HashMap<>();
    /**
     * The head is the ordered broadcast in flight. It stays queued until its result comes back,
     * and the broadcasts behind it wait their turn.
     */
    private final java.util.Queue<Runnable> orderedBroadcasts = new java.util.ArrayDeque<>();

    @Override
    public void onCreate() {
        // Runs before anything else, so nothing built during this start sees a previous test's
        // singletons.
        freshProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the board's user storage
        onlyStandInsBindable();
        addStandIns();
        super.onCreate();
    }

    /** The getSystemService names of the board's own services that have stand-ins (the input filter, which every board has, aside). */
    static final String[] PLATFORM_SERVICES = {"SMARTIOControlBSqService",
            "SMARTSettingsBSqService", "SMARTFileTransferService", "SMARTUpdateService"};

    /** Registers the stand-ins for the board's other programs. */
    protected void addStandIns() {
        addSystemService("SMARTInputFilter", inputFilter);
        addSystemService("SMARTIOControlBSqService", ioControl);
        addSystemService("SMARTSettingsBSqService", settingsBSq);
        // Built here rather than as a field initialiser, because getCacheDir needs the base
        // context, which is attached only after construction.
        fileTransfer = new FileTransferService(new java.io.File(getCacheDir(), "scaler"), new java.io.File(getCacheDir(), "board"));
        addSystemService("SMARTFileTransferService", fileTransfer);
        addSystemService("SMARTUpdateService", updateService);
        addBoundService(new ComponentName("com.norletor.smartsignin",
                "com.norletor.smartsignin.lockscreen.service.StatusService"), lockScreenStatus);
        Robolectric.setupContentProvider(PickerProvider.class, "com.android.settings.provider.SMARTPickerProvider");
        try {
            // The server is made before its url is handed out below. Its trust store becomes the
            // JVM's default store, of type PKCS12, so HTTPS calls made with default settings
            // accept its certificate. Any failure aborts the app's creation.
            contentServices = new ContentServicesServer();
            // The board trusts the content services' certificate as it trusts its system's.
            System.setProperty("javax.net.ssl.trustStore", ContentServicesServer.trustStore().getPath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", "content-services");
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        region = Robolectric.setupContentProvider(RegionProvider.class, "com.norletor.smartregion.data.RegionProvider");
        // Region lookups for the "cs" key get the local server's url.
        region.setUrl("cs", contentServices.url());
        org.robolectric.shadows.ShadowSystemProperties.override(
                com.norletor.homescreen.web.BingConstants.BASE_URL_PROPERTY, contentServices.url() + "/websearch");
        betaFeatures = Robolectric.setupContentProvider(BetaFeatureProvider.class, "com.norletor.kappsystemupdater.beta");
        wallpapers = Robolectric.setupContentProvider(WallpaperProvider.class, "com.norletor.wallpaper.WallpaperProvider");
        advancedSettings = Robolectric.setupContentProvider(AdvancedSettingsProvider.class, "smart.settings.advanced.AdvancedSettingsProvider");
        addBoundService(new ComponentName("com.norletor.smartsignin",
                "com.norletor.smartsignin.service.UserService"), userService);
        // Installs go to the test's package installer by package name; the apk file is not used.
        appsManager = new AppsManagerService(this) {
            @Override
            protected void installPackage(com.norletor.commonframework.app.model.App app, java.io.File apk) {
                HomeScreenTest.installApp(app.packageName); // the board's package installer
            }
        };
        addBoundService(new ComponentName("com.norletor.appsmanager",
                "com.norletor.appsmanager.AppsProxyService"), appsManager);
    }

    @Override
    public void onTerminate() {
        // The server exists only if addStandIns created it, and a subclass's own addStandIns may
        // not.
        if (contentServices != null) contentServices.stop();
        super.onTerminate();
    }

    /**
     * The sign-in app signs the board's user in: its account (AccountManager) hands out an access
     * token that the content services accept. Returns that token.
     */
    public String signIn(String accountName) {
        AccountManager accounts = AccountManager.get(this);
        Account account = new Account(accountName, "com.norletor.smartid");
        shadowOf(accounts).addAccount(account);
        // A random token that is valid for one hour: it expires 3,600,000 ms after issue.
        String token = java.util.UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        Map<String, Object> tokenInfo = new HashMap<>();
        tokenInfo.put("token", token);
        tokenInfo.put("issueTime", now);
        tokenInfo.put("expireTime", now + 3600_000);
        tokenInfo.put("accountId", accountName);
        tokenInfo.put("kid", "key-1");
        tokenInfo.put("privateKey", "private");
        // The token info is stored as JSON under the accessTokenInfo token type of the new
        // account.
        accounts.setAuthToken(account, "accessTokenInfo", new com.google.gson.Gson().toJson(tokenInfo));
        // Registers the token with the server, so requests carrying it are accepted.
        contentServices.acceptToken(token);
        return token;
    }

    /**
     * Android hands a receiver one ordered broadcast at a time; Robolectric lets a second one reach
     * a receiver before the first is done there (the file locks send two at once), so the host
     * queues them: each goes out when the one before has reached its result receiver.
     */
    @Override
    public void sendOrderedBroadcast(Intent intent, String permission, BroadcastReceiver resultReceiver, Handler scheduler,
                                     int initialCode, String initialData, Bundle initialExtras) {
        // Wraps the caller's result receiver. It first hands over the pending result, so the
        // caller reads the ordered broadcast's final result, and then sends the next queued
        // broadcast.
        BroadcastReceiver result = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent received) {
                if (resultReceiver != null) {
                    resultReceiver.setPendingResult(getPendingResult());
                    resultReceiver.onReceive(context, received);
                }
                Runnable next;
                synchronized (orderedBroadcasts) {
                    // Removes this broadcast, which stayed at the head while in flight. peek, not
                    // poll, keeps the next one at the head while it runs.
                    orderedBroadcasts.remove();
                    next = orderedBroadcasts.peek();
                }
                // Runs outside the lock, so delivery never holds it.
                if (next != null) next.run();
            }
        };
        Runnable send = () -> super.sendOrderedBroadcast(intent, permission, result, scheduler, initialCode, initialData, initialExtras);
        // Worked example with A and B sent back to back. A makes the size 1 and goes out at once;
        // B makes it 2 and only waits. When A's result arrives, A is removed and B, now at the
        // head, is sent. When B's result arrives the queue is empty and nothing more runs.
        synchronized (orderedBroadcasts) {
            orderedBroadcasts.add(send);
            if (orderedBroadcasts.size() > 1) return;
        }
        send.run();
    }

    /**
     * Runs the services this app has started, as Android would: each is created, then given its
     * start command.
     */
    public List<Service> runStartedServices() throws ClassNotFoundException {
        List<Service> running = new ArrayList<>();
        // Drains every started-service intent. Intents without a component or for another package
        // are consumed but not run.
        for (Intent started; (started = shadowOf(this).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && getPackageName().equals(started.getComponent().getPackageName())) {
                // asSubclass throws ClassCastException if the named class is not a Service.
                Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                // Calls create() and then startCommand with flags 0 and start id 1, the order
                // Android uses.
                running.add(Robolectric.buildService(type, started).create().startCommand(0, 1).get());
            }
        }
        return running;
    }

    /** Static fields that hold a process's singletons; each start begins as a new process. */
    private static final String[] SINGLETONS = {
            "com.norletor.homescreen.provider.database.AppDatabase#INSTANCE",
            "com.norletor.homescreen.provider.database.CsDatabase#INSTANCE",
            "com.norletor.homescreen.backstack.BackStackManager#instance",
            "com.norletor.homescreen.utils.HomeScreenPreferences#sInstance",
            "com.norletor.homescreen.utils.PreviewManager#previewManagerInstance",
            "com.norletor.homescreen.utils.NBPImageGeneratorManager#mNBPImageGeneratorManagerInstance",
            "com.norletor.homescreen.utils.PicassoHelper#singleton",
            "com.norletor.homescreen.files.SharedFileManager#mFileManager",
            "com.norletor.homescreen.files.MimeAppManager#sMimeAppManagerInstance",
            "com.norletor.homescreen.smartboard.SmartBoardFactory#smartBoardInstance",
            "com.norletor.homescreen.smartboard.KappIQBoardUtils#isBsqInputsAvailableFromCache",
            "com.norletor.homescreen.services.internal.HomeScreenService#sHomeScreenService",
            "com.norletor.homescreen.globals.GlobalEntitlementProvider#sEntitlementProvider",
            "com.norletor.userserviceclient.UserServiceConnection#sUserServiceConnectionInstance",
            "com.norletor.userserviceclient.EntitlementRetriever#sEntitlementServiceListener",
            "com.norletor.userserviceclient.EntitlementRetriever#sEntitlementSubject",
            "com.norletor.userserviceclient.UserInfoRetriever#sAsyncSubject",
            "com.norletor.userserviceclient.UserInfoRetriever#sUserServiceListener",
            "com.norletor.commonframework.metrics.EventManager#eventManagerInstance",
            "com.norletor.commonframework.metrics.MixPanelEventWrapper#eventManager",
            "com.norletor.kappiq.analytics.MixPanelWrapper#eventManager",
            "com.norletor.wallpapers.api.WallpaperApi#instance",
            "com.norletor.homescreen.utils.Constants#sharedFilesDir",
            "com.norletor.homescreen.utils.Constants#privateFilesDir",
            "com.norletor.homescreen.utils.Constants#privateTempDir",
    };

    /**
     * Drops the singletons a previous start in this JVM left; those built with their class (private
     * no-argument constructor) are made anew, the others are built again on first use.
     */
    private static void freshProcess() {
        try {
            for (String singleton : SINGLETONS) {
                // Each entry is a class name and a static field name, split at #.
                String[] parts = singleton.split("#");
                Class<?> holder = Class.forName(parts[0]);
                Field field = holder.getDeclaredField(parts[1]);
                field.setAccessible(true);
                Object fresh = null;
                // Only a field of its holder's own type that is already set, in a class that is
                // not abstract, gets a new instance. Every other listed field, including plain
                // caches and directory paths, is set to null.
                if (field.getType() == holder && field.get(null) != null
                        && !java.lang.reflect.Modifier.isAbstract(holder.getModifiers())) {
                    try {
                        java.lang.reflect.Constructor<?> constructor = holder.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        // Uses the no-argument constructor, whether private or not.
                        fresh = constructor.newInstance();
                    } catch (NoSuchMethodException lazilyBuilt) {
                        // built again on first use
                    }
                }
                // Without such a constructor fresh stays null, and the field is built again on
                // first use.
                field.set(null, fresh);
            }
            // A new BehaviorSubject holds no value, so subscribers in this start never replay the
            // limits a previous start emitted.
            com.norletor.homescreen.personalization.FreemiumHelper.freemiumInfo = io.reactivex.subjects.BehaviorSubject.create(); // the last free-account limits
        } catch (ReflectiveOperationException e) {
            // A missing class or field stops the start rather than letting it run on stale state.
            throw new IllegalStateException("Cannot start afresh", e);
        }
    }

    public static void addSystemService(String name, Object service) {
        try {
            Field fetchers = Class.forName("android.app.SystemServiceRegistry").getDeclaredField("SYSTEM_SERVICE_FETCHERS");
            fetchers.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) fetchers.get(null);
            map.put(name, StandInServiceFetcher.of(service));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot register " + name, e);
        }
    }

    public void addBoundService(ComponentName component, IBinder binder) {
        // The map entry makes the component bindable, and the shadow registration connects a bind
        // naming that component to this binder; both are needed.
        boundServices.put(component, binder);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, binder);
    }

    /**
     * bindService answers false for every component without a stand-in and for action-only intents.
     */
    private void onlyStandInsBindable() {
        ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        // null stands for intents without a component, such as action-only ones, so those are
        // refused. Any other component is refused unless it is a key of boundServices.
        replaceList(instrumentation, "unbindableComponents", o -> o == null || !boundServices.containsKey(o));
        // No action is refused on its own account; action-only intents are turned away by the null
        // case above.
        replaceList(instrumentation, "unbindableActions", o -> false);
    }

    private static void replaceList(Object owner, String name, java.util.function.Predicate<Object> contains) {
        // The list is empty to everything except contains, which answers from the predicate. It
        // yields no elements when iterated, and AbstractList's add throws
        // UnsupportedOperationException, so nothing can be added to it.
        List<Object> list = new AbstractList<Object>() {
            @Override
            public boolean contains(Object o) {
                return contains.test(o);
            }

            @Override
            public Object get(int index) {
                throw new IndexOutOfBoundsException();
            }

            @Override
            public int size() {
                return 0;
            }
        };
        try {
            // Replaces the named list field on the shadow instance passed as owner.
            Field field = ShadowInstrumentation.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, list);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot limit bindService", e);
        }
    }

    /**
     * The board's system wallpaper as the host keeps it (Robolectric 4.18.1's own WallpaperManager
     * shadow names SDK 36 classes and cannot load on SDK 35): a stream set is read whole.
     */
    @Implements(WallpaperManager.class)
    public static class SystemWallpaper {
        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            // Reads the stream to its end, so the caller's data is consumed, and keeps nothing; 1
            // is returned for every call.
            data.readAllBytes();
            return 1;
        }
    }
}
