package com.norletor.homescreen.smartboard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.ISMARTSettingsBSqService;
import android.os.RemoteException;
import android.os.SMARTBuild;
import android.util.Log;

import com.norletor.commonframework.ModelType;
import com.norletor.commonframework.ModuleType;
import com.norletor.commonframework.SMARTIOControlManager;
import com.norletor.commonframework.SMARTPersistenceStorage;
import com.norletor.commonframework.SensorUtil;
import com.norletor.commonframework.provider.AdvancedSettings;
import com.norletor.homescreen.MixPanelUtil;

/**
 * Helper class to provide some information about a Smartboard
 */
public class KappIQBoardUtils {

    private static final String CLEANUP_PACKAGE = "com.norletor.cleanup";
    private static final String CLEANUP_ACTION = "com.norletor.kappiq.ui.approachexperience.receivers.MANUALLY_CLEAN_UP";
    private static final String INPUT_BSQ_PACKAGE = "input_bsq_package";
    private static final String TAG = "KappIQBoardUtils";

    /**
     * Boxed so that null means not yet computed; after the first call the value is kept for the
     * life of the class.
     */
    private static Boolean isBsqInputsAvailableFromCache;

    /**
     * Returns true if the smartboard is an am50 model
     */
    public static boolean isAM50Board() {
        return SMARTBuild.MODEL == ModelType.AM50;
    }

    /**
     * Returns true if the smartboard is an am50 model and has a bsq panel
     */
    public static boolean isAM50AndBsqPanel(final Context context) {
        // isAM50Board is checked first, so the BSq service is queried only on AM50 boards.
        return isAM50Board() && isBsqPanel(context);
    }

    /**
     * Returns true if the smartboard is an AM40 model
     */
    public static boolean isAM40Board() {
        return SMARTBuild.MODEL == ModelType.AM40;
    }

    /**
     * Returns true if the smartboard model is a platform 995 board
     */
    public static boolean isMooseBoard() {
        return SMARTBuild.MODEL.isPlatform995();
    }

    /**
     * Returns true if the smartboard is an MXv3 model
     */
    public static boolean isMooseMXv3() {
        return SMARTBuild.isMXv3();
    }

    /**
     * Returns true if the smartboard is a PHT or PHS model
     */
    public static boolean isPHTOrPHS() {
        return SMARTBuild.isPhantomTrain() || SMARTBuild.isPhantomSquirrel();
    }

    /**
     * Returns true if the smartboard has a scaler processor
     */
    public static boolean isScalerBoard() {
        return SMARTBuild.MODEL.isScalerBoard();
    }

    /**
     * Returns true if the smartboard model is a platform 811 board
     */
    public static boolean isPlatform811() {
        return SMARTBuild.MODEL.isPlatform811();
    }

    /**
     * Returns true if the board is in EDU mode
     */
    public static boolean isInEDUMode(final Context context) {
        return getModuleType(context) == ModuleType.Education;
    }

    /**
     * Returns true if the board is in ENT mode
     */
    public static boolean isInENTMode(final Context context) {
        return getModuleType(context) == ModuleType.Enterprise;
    }

    /**
     * Returns the board name that is set in Advanced Settings
     */
    public static String getBoardName(final Context context) {
        return AdvancedSettings.getBoardName(context, "kapp iQ");
    }

    /**
     * Sends the CLEANUP_ACTION to the cleanup app. Returns false only if the request was denied.
     */
    public static boolean initiateCleanUp(Context context) {
        try {
            Log.d(TAG, "Initiate cleanup");
            // getLaunchIntentForPackage returns null when the cleanup package is absent or has no
            // launch activity; then nothing starts, yet true is still returned.
            final Intent intent = context.getPackageManager().getLaunchIntentForPackage(CLEANUP_PACKAGE);
            if (intent != null) {
                intent.setAction(CLEANUP_ACTION);
                context.startActivity(intent);
            }

            return true;
        } catch (SecurityException e) {
            // Only a SecurityException gives false; other exceptions propagate to the caller.
            Log.e(TAG, "Permission denial, cannot request cleanup!", e);
        }

        return false;
    }

    /**
     * Returns true if the activity started
     */
    public static boolean sentOpenMainFromPackage(Context context, String packageName,
                                                  String className) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(packageName, className));
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context,
        // such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            // The channel change is reported only after startActivity returned without throwing.
            MixPanelUtil.sendSystemChangedChannel(context, packageName);
            return true;
        } catch (Exception e) {
            // Any exception, such as ActivityNotFoundException when the component is absent, is
            // logged and gives false.
            Log.e(TAG, "Exception while starting: " + className + " activity for package: " + packageName, e);
            return false;
        }
    }

    /**
     * Returns true if the BSq settings service reports a bsq panel.
     */
    public static boolean isBsqPanel(Context context) {
        boolean isBSQ = false;
        try {
            // A null binder, when no such service is registered, gives false without an error.
            IBinder binder = (IBinder) context.getSystemService("SMARTSettingsBSqService");
            if (binder != null) {
                ISMARTSettingsBSqService service = ISMARTSettingsBSqService.Stub.asInterface(binder);
                isBSQ = service.isBSq();
            }

            Log.d(TAG, "isBsqPanel: " + isBSQ);
        } catch (RemoteException remoteException) {
            // A failed remote call is logged and reported as false, the same as a board without a
            // BSq panel.
            Log.e(TAG, "isBSQ() call failed", remoteException);
        }

        return isBSQ;
    }

    /**
     * Returns true if the board has a glass touch panel
     */
    public static boolean isInGlassTouchPanel(final Context context) {
        // The scaler check runs first, so the BSq service is queried only on non-scaler boards.
        return isScalerBoard() || isBsqPanel(context);
    }

    /**
     * Returns true if bsq inputs are available
     */
    public static boolean isBsqInputsAvailable(final Context context) {
        // The first result is cached, including a false from a failed or missing BSq service
        // query.
        if (isBsqInputsAvailableFromCache == null) {
            isBsqInputsAvailableFromCache = isInGlassTouchPanel(context);
        }

        return isBsqInputsAvailableFromCache;
    }

    /**
     * Opens the BSq input app
     */
    public static void openBsqInputApplication(final Context context) {
        Log.i(TAG, "Open BSq Input");
        new SMARTIOControlManager(context).openVideoInputLobby();
        // input_bsq_package goes in the slot where sentOpenMainFromPackage passes a real package
        // name.
        MixPanelUtil.sendSystemChangedChannel(context, INPUT_BSQ_PACKAGE);
    }

    public static ModuleType getModuleType(final Context context) {
        final SMARTPersistenceStorage smartPersistenceStorage = SMARTPersistenceStorage.create(context);

        // When create returns null the type is Unknown, so isInEDUMode and isInENTMode both return
        // false.
        return smartPersistenceStorage != null ? smartPersistenceStorage.getModuleType() : ModuleType.Unknown;
    }

    /**
     * Returns true if the board has an environmental sensor
     */
    public static boolean doesBoardHaveEnvironmentalSensor() {
        return SensorUtil.hasEnvironmentalSensor();
    }
}
