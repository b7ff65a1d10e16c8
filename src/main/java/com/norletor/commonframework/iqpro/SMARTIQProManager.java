package com.norletor.commonframework.iqpro;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SMARTBuild;
import android.provider.Settings;
import android.util.Log;

/**
 * Switches the home app between the Launcher3 package with its QuickstepLauncher component and the
 * HOMESCREEN_PACKAGE and SMARTSIGNIN_PACKAGE packages, and mirrors the choice in a global setting.
 */
public final class SMARTIQProManager {
    private static final String TAG = "SMARTIQProManager";

    private static final String IQPRO_LAUNCHER_SETTING = "iq_pro_launcher";
    private static final String LAUNCHER3_PACKAGE = "com.android.launcher3";
    private static final String LAUNCHER3_QUICKSTEP_COMPONENT = "com.android.launcher3.uioverrides.QuickstepLauncher";
    private static final String HOMESCREEN_PACKAGE = "com.norletor.homescreen";
    private static final String SMARTSIGNIN_PACKAGE = "com.norletor.smartsignin";

    private final Context context;

    public SMARTIQProManager(Context context) {
        this.context = context;
    }

    /**
     * Check if IQPro (Launcher 3 or HomeScreen) is enabled at current environment
     * @return IQPro state
     *      - true, if packageName {@value #LAUNCHER3_PACKAGE} enabled
     *              and componentName {@value #LAUNCHER3_QUICKSTEP_COMPONENT}
     *              also enabled, and the {@value #IQPRO_LAUNCHER_SETTING} setting
     *              is enabled or could be written as enabled.
     *      - false, otherwise
     *
     */
    public boolean checkIQProLauncherEnabled() {
        // Short-circuit order means the setting is read only when Launcher3 is enabled. If it is
        // then missing or 0, this check writes it as 1 as a side effect.
        return checkLauncher3Enabled() && (isIQProLauncherSettingEnabled() || setIQProLauncherSettingEnabled(true));
    }

    /**
     * Change state of the QuickStep launcher component and, on success, of HomeScreen and SmartSignIn packages.
     * @param isEnabled true for enabling Launcher3, false - HomeScreen otherwise.
     * @return false if the component state wasn't changed, otherwise the result of writing
     *      the {@value #IQPRO_LAUNCHER_SETTING} setting
     */
    public boolean setIQProLauncherEnabled(boolean isEnabled) {
        // The component change gates everything else. If it fails, the other two packages keep
        // their state and the setting is not written.
        if (!setQuickStepLauncherEnabled(isEnabled)) {
            Log.d(TAG, "Changing state of Launcher3 package (enabled: " + isEnabled
                    + ") wasn't applied! Omitting...");
            return false;
        }
        // The other packages are set opposite to the Launcher3 choice.
        setHomeScreenEnabled(!isEnabled);
        setSmartSignInEnabled(!isEnabled);

        // The result covers only the setting write; the outcome of the two package changes above
        // is ignored.
        return setIQProLauncherSettingEnabled(isEnabled);
    }

    /**
     * Change state of Launcher3 package depending on current IQPro availability.
     * If IQPro isn't available:
     *  - change only HomeScreen and SmartSignIn packages state.
     *  Otherwise:
     *  - change first Launcher3 package state and QuickStepLauncher3 component state.
     *  If it was success, change HomeScreen and SmartSignIn packages state.
     *  - if an error occurred, only log it.
     *
     * @param isEnabled true for enabling Launcher3, false - HomeScreen otherwise.
     */
    public void setIQLauncherEnabled(boolean isEnabled) {
        // In this branch the flag applies directly, so true enables HOMESCREEN_PACKAGE and
        // SMARTSIGNIN_PACKAGE, and Launcher3 is left untouched.
        if (!isIQProFeatureAvailable()) {
            setHomeScreenEnabled(isEnabled);
            setSmartSignInEnabled(isEnabled);

            return;
        }

        if (isEnabled) {
            // The stored setting, not the argument, decides the Quickstep component. For example,
            // with the setting at 0, Launcher3 is enabled, Quickstep is disabled and both other
            // packages are enabled.
            boolean isEnabledIQPro = isIQProLauncherSettingEnabled();
            // && stops after a failed package change, so the component is not touched then.
            boolean isLauncher3Setup = setLauncher3Enabled(true)
                    && setQuickStepLauncherEnabled(isEnabledIQPro);

            if (isLauncher3Setup) {
                // disable homeScreen and smsi in case when Launcher app has been enabled
                setHomeScreenEnabled(!isEnabledIQPro);
                setSmartSignInEnabled(!isEnabledIQPro);
            } else {
                Log.d(TAG, "Changing state of Launcher3 package (enabled: " + isEnabledIQPro
                        + ") wasn't applied! Rollback changes...");
            }
        } else {
            // disable homeScreen and smsi only in case if Launcher app has been disabled
            if (setLauncher3Enabled(false)) {
                // With false, every home package in this path ends up disabled, the same as the
                // unavailable branch above does for false.
                setHomeScreenEnabled(false);
                setSmartSignInEnabled(false);
            } else {
                Log.d(TAG, "Disabling Launcher3 package wasn't applied!. Rollback changes...");
            }
        }
    }

    /**
     * IQPro availability on current environment.
     * @return true if platform is 995 and Launcher3 has been installed
     */
    public boolean isIQProFeatureAvailable() {
        // The platform check runs first, so the package lookup happens only on that platform.
        return SMARTBuild.MODEL.isPlatform995() && isLauncher3Available();
    }

    /**
     * @return If IQPro setting exists and not equals to 0 returns true, otherwise return false
     */
    public boolean isIQProLauncherSettingEnabled() {
        // A missing setting counts as off, and any non-zero value counts as on, e.g. 2.
        try {
            return Settings.Global.getInt(
                    context.getContentResolver(), IQPRO_LAUNCHER_SETTING) != 0;
        } catch (Settings.SettingNotFoundException e) {
            Log.d(TAG, "Failed to read IQPro setting! Using default on non-exist exception!");
            return false;
        }
    }

    /**
     * Writes 1 or 0 and returns putInt's result, which is false when nothing was written.
     */
    private boolean setIQProLauncherSettingEnabled(boolean isEnabled) {
        return Settings.Global.putInt(
                context.getContentResolver(), IQPRO_LAUNCHER_SETTING, isEnabled ? 1 : 0);
    }

    /**
     * The installed check must come first because getApplicationEnabledSetting throws
     * IllegalArgumentException for an unknown package.
     */
    private boolean checkLauncher3Enabled() {
        if (!isLauncher3Available()) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        final int launcher3PackageState =
                packageManager.getApplicationEnabledSetting(LAUNCHER3_PACKAGE);
        final int quickstepLauncherState =
                packageManager.getComponentEnabledSetting(getQuickstepLauncherComponentName());

        return isEnabledComponentState(launcher3PackageState)
                && isEnabledComponentState(quickstepLauncherState);
    }

    private boolean isLauncher3Available() {
        return isPackageExists(LAUNCHER3_PACKAGE, context);
    }

    private void setHomeScreenEnabled(boolean isEnabled) {
        setPackageEnabledSetting(context, HOMESCREEN_PACKAGE, isEnabled);
    }

    private void setSmartSignInEnabled(boolean isEnabled) {
        Log.d(TAG, "Setting SmartSignIn enabled: " + isEnabled);
        setPackageEnabledSetting(context, SMARTSIGNIN_PACKAGE, isEnabled);
    }

    private boolean setLauncher3Enabled(boolean isEnabled) {
        return setPackageEnabledSetting(context, LAUNCHER3_PACKAGE, isEnabled);
    }

    private boolean setQuickStepLauncherEnabled(boolean isEnabled) {
        return setComponentEnabledSetting(
                context, getQuickstepLauncherComponentName(), isEnabled);
    }

    /**
     * DONT_KILL_APP keeps the target running while its state changes. Any exception, including a
     * SecurityException, is reported as false.
     */
    private static boolean setPackageEnabledSetting(Context context, String packageName, boolean value) {
        try {
            context.getPackageManager().setApplicationEnabledSetting(
                    packageName, getComponentState(value), PackageManager.DONT_KILL_APP);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed change state of package:" + packageName, e);
        }
        return false;
    }

    private static boolean setComponentEnabledSetting(Context context, ComponentName componentName, boolean value) {
        try {
            context.getPackageManager().setComponentEnabledSetting(
                    componentName, getComponentState(value), PackageManager.DONT_KILL_APP);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed change state of componentName: " + componentName, e);
        }
        return false;
    }

    private static boolean isPackageExists(String packageName, Context context) {
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(packageName,
                            PackageManager.GET_META_DATA);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Cannot get info about " + packageName);
        }
        return false;
    }

    private static ComponentName getQuickstepLauncherComponentName() {
        return new ComponentName(
                LAUNCHER3_PACKAGE, LAUNCHER3_QUICKSTEP_COMPONENT);
    }

    /**
     * Only ENABLED or DISABLED is ever written, never DEFAULT, so after any setter call the
     * manifest default no longer applies.
     */
    private static int getComponentState(boolean isEnabled) {
        return isEnabled
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /**
     * A state that was never set explicitly (DEFAULT) counts as enabled. DISABLED_USER and every
     * other state count as disabled.
     */
    private static boolean isEnabledComponentState(int componentState) {
        return componentState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                || componentState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;

    }
}
