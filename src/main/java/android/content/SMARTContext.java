/*
 * Calls four hidden Context methods that act for a given user: start a service, bind a service,
 * start an activity, send a broadcast. Each one is looked up on Context by reflection and invoked
 * on the supplied context. Every helper follows the same steps: find the method by its exact
 * parameter types, make it accessible, invoke it, and turn any exception into a log entry plus a
 * null or false result. No state is kept between calls, and the method is looked up again on every
 * call.
 */
package android.content;

import android.os.UserHandle;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Abstract and holding only static members, so it works as a namespace and cannot be instantiated.
 */
public abstract class SMARTContext {

    private static final String TAG = "SMARTContext";

    // Android Framework
    public static final String INPUT_METHOD_INFO_SERVICE = "input_method_info";

    // Smart framework
    public static final String SMART_ACTIVITY_MANAGER = "SMARTActivityManager";
    public static final String SMART_NETWORK_SERVICE = "SMARTNetworkService";
    public static final String SMART_SETTINGS_GEN5_SERVICE = "SMARTSettingsGen5Service";
    public static final String SMART_SETTINGS_BSQ_SERVICE = "SMARTSettingsBSqService";
    public static final String SMART_INPUT_SWITCHER_SERVICE = "SMARTInputSwitcherService";
    public static final String SMART_PERSISTENCE_STORAGE_SERVICE = "SMARTPersistenceStorageService";
    public static final String SMART_BOARD_SERVICE = "SMARTBoardService";
    public static final String SMART_LOG_CAPTURE_SERVICE = "SMARTLogCaptureService";
    public static final String SMART_CHANNEL_PICKER_SERVICE = "SMARTChannelPickerService";
    public static final String SMART_VIDEO_SWITCHER_SERVICE = "SMARTVideoSwitcherService";
    public static final String SMART_PEN_SERVICE = "SMARTPenService";
    public static final String SMART_HDMI_SERVICE = "SMARTHDMIService";
    public static final String SMART_CONNECTED_LAPTOP_SERVICE = "SMARTConnectedLaptopService";
    public static final String SMART_FILE_TRANSFER_SERVICE = "SMARTFileTransferService";
    public static final String SMART_TOOL_SERVICE = "SMARTToolService";
    public static final String SMART_IO_CONTROL_BSQ_SERVICE = "SMARTIOControlBSqService";
    public static final String SMART_MCU_SERVICE = "SMARTMCUService";
    public static final String SMART_MCU_DAEMON_EXTENSION = "SMARTMCUDaemonExtension";
    public static final String SMART_FIRMWARE_UPDATE_SERVICE = "SMARTFirmwareUpdateService";
    public static final String SMART_USB_STORAGE_SERVICE = "SMARTUsbStorageService";
    public static final String SMART_POWER_SERVICE = "SMARTPowerService";
    public static final String IFP_SOCKET_SERVICE = "IFPSocketService";
    public static final String SMART_DAEMONDEBUG_SERVICE = "SMARTDaemonDebugService";
    public static final String SMART_AMX0_UPDATE_SERVICE = "SMARTAMX0UpdateService";
    public static final String SMART_DIAGNOSTICS_SERVICE = "SMARTDiagnosticsService";
    public static final String SMART_VOLUMESETTINGS_SERVICE = "SMARTVolumeSettingsService";
    public static final String SMART_PERSONALIZATION_SERVICE = "SMARTPersonalizationService";
    public static final String SMART_MIRACAST_SERVICE = "SMARTMiracastService";
    
    /**
     * The value is "SMARTInputFilter", without the "Service" suffix most other values carry, so
     * lookups by this key must use that exact string.
     */
    public static final String SMART_INPUTFILTER_SERVICE = "SMARTInputFilter";

    /**
     * Because the lookup is on Context, where the method is declared, invoke dispatches to the
     * concrete implementation behind context. Returns null both when the call itself returned null
     * and when any step threw, so a null result cannot tell the two apart.
     */
    public static ComponentName startServiceAsUser(Context context, Intent service, UserHandle user) {
        ComponentName res = null;
        try {
            // The Class array must match the hidden signature exactly; any other type makes
            // getDeclaredMethod throw NoSuchMethodException, which the catch turns into null.
            Method methodUser = Context.class.getDeclaredMethod("startServiceAsUser", new Class[]{Intent.class, UserHandle.class});
            methodUser.setAccessible(true);
            res = (ComponentName) methodUser.invoke(context, service, user);
        } catch (Exception e) {
            // Catches lookup, access and invocation failures alike, including exceptions thrown by
            // the target method itself, which arrive wrapped in InvocationTargetException.
            Log.e(TAG, "Exception has occurred!", e);
        }
        return res;
    }
    
    /**
     * Returns true once invoke completes without throwing; the boolean that bindServiceAsUser
     * itself returns is not read, so true only means the call was made.
     */
    public static boolean bindServiceAsUser(Context context, Intent service, ServiceConnection conn,
            int flags, UserHandle user) {
        boolean res = false;
        try {
            // flags is given as int.class; Integer.class would not match the signature, and invoke
            // unboxes the autoboxed flags value back to int.
            Method methodUser = Context.class.getDeclaredMethod("bindServiceAsUser", new Class[]{Intent.class, ServiceConnection.class, int.class, UserHandle.class});
            methodUser.setAccessible(true);
            methodUser.invoke(context, service, conn, flags, user);
            res = true;
        } catch (Exception e) {
            Log.e(TAG, "Exception has occurred!", e);
        }
        return res;
    }
    
    public static boolean startActivityAsUser(Context context, Intent intent, UserHandle user) {
        boolean res = false;
        try {
            Method methodUser = Context.class.getDeclaredMethod("startActivityAsUser", new Class[]{Intent.class, UserHandle.class});
            methodUser.setAccessible(true);
            methodUser.invoke(context, intent, user);
            res = true;
        } catch (Exception e) {
            Log.e(TAG, "Exception has occurred!", e);
        }
        return res;
    }
    
    /**
     * receiverPermission is passed through unchanged, and the result follows the same
     * true-on-no-exception rule as the other helpers.
     */
    public static boolean sendBroadcastAsUser(Context context, Intent intent, UserHandle user, String receiverPermission) {
        boolean res = false;
        try {
            Method methodUser = Context.class.getDeclaredMethod("sendBroadcastAsUser", new Class[]{Intent.class, UserHandle.class, String.class});
            methodUser.setAccessible(true);
            methodUser.invoke(context, intent, user, receiverPermission);
            res = true;
        } catch (Exception e) {
            Log.e(TAG, "Exception has occurred!", e);
        }
        return res;
    }
}
