/*
 * Launches a screen-sharing app, chosen from a global setting or from the installed packages and
 * the device model, then broadcasts an app-switch event for it. openScreenShare gets the package
 * from getSelectedAppPackage, which reads the setting through getStringFromSettings and falls back
 * to isPackageInstalled checks. When the chosen package is the mirror app on a 995 platform, it
 * first tries to set that app's install-packages app op to allowed. Every method is static and
 * none keeps mutable state.
 */
package com.norletor.commonframework.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SMARTContext;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SMARTBuild;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.norletor.commonframework.ModelType;
import com.norletor.commonframework.SMARTUserHandle;

import java.lang.reflect.Method;
import java.util.List;

public class ScreenShare {

    private static final String TAG = "ScreenShare";

    private static final String OPSTR_REQUEST_INSTALL_PACKAGES = "android:request_install_packages";
    /**
     * Numeric form of the op, passed to the reflected setMode call; checkOpNoThrow uses the string
     * name above instead.
     */
    private static final int OP_REQUEST_INSTALL_PACKAGES = 66;

    private static final String PACKAGE_SMART_SCREENSHARE = "com.norletor.smartscreencast";
    private static final String PACKAGE_SMART_MIRROR = "com.norletor.smartmirror";

    private static final String INTENT_APP_SWITCH = "com.android.systemui.channels.SWITCHAPP";

    private static final String SELECTED_PACKAGE = "SelectedPackage";
    /**
     * Returns the stored global value, or defaultValue when the setting is null or empty, so an
     * empty stored string reads the same as an unset one.
     */
    private static String getStringFromSettings(Context context, String settingName,
                                             String defaultValue) {
        String setting = Settings.Global.getString(context.getContentResolver(),
                settingName);
        if (!TextUtils.isEmpty(setting)) {
            defaultValue = setting;
        }
        Log.d(TAG, "getSettings: " + settingName + " ->" + defaultValue);
        return defaultValue;
    }


    /**
     * A package counts as installed only if it has a launch intent that resolves to at least one
     * default activity, so an installed package with no launcher activity yields false.
     */
    private static boolean isPackageInstalled(Context context, String id) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(id);

        if (intent == null) {
            return false;
        }

        List<ResolveInfo> apps = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return apps.size() > 0;
    }

    private static String getSelectedAppPackage(Context context) {
        String defaultPackage = getStringFromSettings(context, SELECTED_PACKAGE, "");

        // defaults logic for the package if not set.
        if (TextUtils.isEmpty(defaultPackage)) {
            // Example with the setting empty: the mirror package is picked only when it is
            // installed and the model is iQM995; otherwise screencast is picked if installed, else
            // the empty string is returned.
            if (!isPackageInstalled(context,  PACKAGE_SMART_MIRROR) || SMARTBuild.MODEL != ModelType.iQM995) {
                if (isPackageInstalled(context, PACKAGE_SMART_SCREENSHARE)) {
                    defaultPackage = PACKAGE_SMART_SCREENSHARE;
                }
            } else {
                defaultPackage = PACKAGE_SMART_MIRROR;
            }
        }

        return defaultPackage;
    }

    private static void notifyAppSwitchEvent(Context context, String id) {
        Intent intent = new Intent(INTENT_APP_SWITCH);
        // The extra key reuses the action string, and its value is the launched package name; the
        // broadcast goes to the current user.
        intent.putExtra(INTENT_APP_SWITCH, id);
        context.sendBroadcastAsUser(intent, SMARTUserHandle.CURRENT);
    }

    /**
     * runAsUser picks startActivityAsUser for the current user instead of the context's own user;
     * when no package is selected or it has no launch intent, only an error is logged.
     */
    public static void openScreenShare(Context context, boolean runAsUser) {
        Log.d(TAG, "starting screen share as user.");
        String packageName = getSelectedAppPackage(context);

        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = context.getPackageManager();
            Intent launch = pm.getLaunchIntentForPackage(packageName);
            if (launch != null) {
                // On 995 platforms, make sure SmartMirror is allowed to install its own updates.
                if ((SMARTBuild.MODEL.isPlatform995()) && (PACKAGE_SMART_MIRROR.equals(packageName))) {
                    setCanSmartMirrorInstall(context);
                }
                Log.d(TAG, " Launch screen casting app on KEYCODE_SCREENSHARE, package  " + packageName);
                // Required when the activity is started from a non-activity context such as a
                // service.
                launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (runAsUser) {
                    SMARTContext.startActivityAsUser(context, launch, SMARTUserHandle.CURRENT);
                } else {
                    context.startActivity(launch);
                }
                notifyAppSwitchEvent(context, packageName);
            } else {
                Log.e(TAG, "No launch intent for screen cast.");
            }
        } else {
            Log.e(TAG, "No selected app package to launch screen cast.");
        }
    }

    /**
     * Checks the op for the mirror app's uid and sets it to allowed only when it is not already
     * allowed; any failure, such as a missing package or a reflection error, is logged and
     * swallowed.
     */
    public static void setCanSmartMirrorInstall(Context context) {
        try {
            AppOpsManager apm = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(PACKAGE_SMART_MIRROR, 0);
            final int installPermission = apm.checkOpNoThrow (OPSTR_REQUEST_INSTALL_PACKAGES, packageInfo.applicationInfo.uid, PACKAGE_SMART_MIRROR);

            if (installPermission != AppOpsManager.MODE_ALLOWED){
                // setMode is a hidden API, so it is called via reflection.
                Method method = apm.getClass().getMethod("setMode", int .class, int.class, String.class, int.class);
                // Arguments follow the reflected signature int, int, String, int: op code, app
                // uid, package name, mode.
                method.invoke(apm, OP_REQUEST_INSTALL_PACKAGES, packageInfo.applicationInfo.uid, PACKAGE_SMART_MIRROR, AppOpsManager.MODE_ALLOWED);
                Log.d(TAG, "Enabling option to allow updating SmartMirror, installPermission:" + installPermission);
            } else {
                Log.d(TAG, "SmartMirror has permission to update itself");
            }
        } catch (Exception e) {
            Log.e(TAG, "Can't update option to allow updating SmartMirror", e);
        }
    }
}
