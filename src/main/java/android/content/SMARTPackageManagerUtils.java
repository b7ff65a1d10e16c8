/*
 * Classifies packages by exact name, name prefix, installer and system flag, and restarts one app
 * after a crash. The equals-based checks put the literal first, so they return false on null,
 * while the prefix checks throw on null. restartApplicationOnCrash reads and clears a crash time
 * stamp in Settings.Global. When enough time has passed since that stamp, it launches the app for
 * the current user through SMARTContext.startActivityAsUser.
 */
package android.content;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.norletor.commonframework.SMARTUserHandle;

public final class SMARTPackageManagerUtils {

    private static final String TAG = "SMARTPackageMngUtils";

    private static final boolean DEBUG = true;
    /**
     * Milliseconds, compared with a strict greater-than, so a gap of exactly 30000 does not
     * restart.
     */
    private static final int RESTART_TIME_FOR_SCREENCAST = 30000; // 30 seconds
    private static final String SCREENCAST_MAIN_CLASS = "com.norletor.smartscreencast.MainActivity";
    /**
     * Settings.Global key holding a millisecond time stamp; Long.MAX_VALUE marks it as absent or
     * already consumed.
     */
    private static final String SCREENCAST_TIME_STAMP_CRASH = "screencast_time_stamp_crash";

    public static boolean isRadixPackageInstaller(String packageName) {
        return "com.usc.scmanager.v73".equals(packageName);
    }

    public static boolean isSmartPackageInstaller(String packageName) {
        return "com.norletor.appsmanager".equals(packageName);
    }

    public static boolean isAndroidPackageInstaller(String packageName) {
        return "com.android.packageinstaller".equals(packageName);
    }

    public static boolean isAllowedPackageInstaller(String packageName) {
        return isRadixPackageInstaller(packageName)
               || isSmartPackageInstaller(packageName)
               || isAndroidPackageInstaller(packageName);
    }

    /**
     * Any exception from the installer lookup, such as for a package that is not installed, yields
     * false; a null installer also yields false.
     */
    public static boolean installedByRadix(Context context, String packageName) {
        try {
            String installerName = context.getPackageManager()
                                   .getInstallerPackageName(packageName);
            return isRadixPackageInstaller(installerName);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean canBeVisibleForUsers(String packageName) {
        return "com.android.camera2".equals(packageName)
               || "com.android.calculator2".equals(packageName)
               || "com.android.gallery".equals(packageName)
               || "com.android.gallery3d".equals(packageName)
               || "com.android.music".equals(packageName);
    }

    public static boolean canBeVisibleForUsers(ApplicationInfo info) {
        return canBeVisibleForUsers(info.packageName);
    }

    /**
     * Throws NullPointerException on a null name, unlike the equals-based checks.
     */
    public static boolean isSmartWidgetApp(String packageName) {
        return packageName.startsWith("com.smart.widget.");
    }

    public static boolean isSmartApp(String packageName) {
        return packageName.startsWith("com.norletor.");
    }

    /**
     * Returns false when the package is not installed; otherwise the answer comes from the
     * FLAG_SYSTEM bit.
     */
    public static boolean isSystemApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return isSystemApp(info);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Accepts the same three installers as isAllowedPackageInstaller, but without a try block, so
     * an exception from getInstallerPackageName reaches the caller, unlike in installedByRadix.
     */
    public static boolean isSmartInstaller(PackageManager pm, ApplicationInfo info) {
        String installerId = pm.getInstallerPackageName(info.packageName);
        return isRadixPackageInstaller(installerId)
                || isAndroidPackageInstaller(installerId)
                || isSmartPackageInstaller(installerId);
    }

    public static boolean isCoreSmartApp(String packageName) {
        return "com.norletor.enw.kapp".equals(packageName)
               || "org.chromium.chrome".equals(packageName)
               || "com.norletor.notebookplayer".equals(packageName)
               || "com.norletor.smartscreencast".equals(packageName)
               || "com.norletor.newchanges".equals(packageName)
               || "com.norletor.tips".equals(packageName)
               || "com.norletor.smartsensorsapp".equals(packageName)
               || "com.norletor.smartmirror".equals(packageName)
               || "com.norletor.homescreen".equals(packageName)
               || "com.norletor.smartsignin".equals(packageName)
               || "com.norletor.commonsettings".equals(packageName)
               || "com.norletor.smartregion".equals(packageName);
    }

    /** @hide for Notification Center
     * white list of non-UI Smart Apps.
     */
    public static boolean isSupportedNonUISmartAppForNotificationCenter(String packageName) {
        boolean isSupportedNonUISmartApp = "com.norletor.kappsystemupdater".equals(packageName)
               || "com.norletor.smartregion".equals(packageName)
               || "com.norletor.smartsystemui".equals(packageName)
               || "com.norletor.utilitysettingsprovider".equals(packageName)
               || "com.norletor.localesettingsprovider".equals(packageName);
        // From API 30 (R) on, the system UI package is also accepted: the same name returns false
        // on API 29 and true on API 30.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            isSupportedNonUISmartApp = isSupportedNonUISmartApp || "com.android.systemui".equals(packageName);
        }
        return isSupportedNonUISmartApp;
    }

    /**
     * Acts only for com.norletor.smartscreencast. Any other name returns without doing anything.
     */
    public static void restartApplicationOnCrash(Context context, String packageName) {
        if ("com.norletor.smartscreencast".equals(packageName)) {
            // Restart SmartScreenCast if it has crashed and if the previous
            // execution of the SmartScreenCast ended at least 30 seconds ago
            PackageManager pm = context.getPackageManager();
            // Used only as a presence check; without a launch intent nothing is started, though
            // the stored stamp is still cleared.
            Intent intent = pm.getLaunchIntentForPackage("com.norletor.smartscreencast");

            // Read the time stamp of the crash from the system settings
            long prevTime = Settings.Global.getLong(context.getContentResolver(),
                            SCREENCAST_TIME_STAMP_CRASH, Long.MAX_VALUE);
            if (prevTime == Long.MAX_VALUE) {
                Log.d(TAG, "RestartScreenCastOnCrash was cancelled because Time was set to max value");
                return;
            }

            // Example: a stamp of 1000000 and a clock of 1040000 give 40000, above the limit, so a
            // restart follows; a clock of 1020000 gives 20000 and only logs. A stamp later than
            // the clock gives a negative gap and no restart.
            long diff = System.currentTimeMillis() - prevTime;

            // Cleared before the decision, so each stored stamp triggers at most one attempt; a
            // later call with no new stamp stops at the early return.
            Settings.Global.putLong(context.getContentResolver(),
                                    SCREENCAST_TIME_STAMP_CRASH, Long.MAX_VALUE);

            // if the previous crash longer than 30 seconds ago
            if (intent != null && (diff > RESTART_TIME_FOR_SCREENCAST)) {
                // Replaces the launch intent with an explicit MAIN intent naming
                // SCREENCAST_MAIN_CLASS, so that activity is started whatever the package's
                // launcher entry is.
                intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName("com.norletor.smartscreencast",
                                    SCREENCAST_MAIN_CLASS));

                // Needed when starting an activity from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The boolean result is ignored, so a failed launch shows up only as the helper's
                // log entry.
                SMARTContext.startActivityAsUser(context, intent, SMARTUserHandle.CURRENT);
                Log.d(TAG, "RestartScreenCastOnCrash, previous crash was :" + diff);
            } else {
                Log.d(TAG, "RestartScreenCastOnCrash was cancelled,  previous crash was: " + diff);
            }
        }
    }
}
