/*
 * Gates the NFC login feature and opens its user interface in two other packages by starting their
 * services with explicit intents. isFeatureAllowed combines a beta flag, the device's list of NFC
 * implementations from hardware configuration, and two persisted settings; the implementation
 * checks read the same list. navigate sends a Screen to the sign-in package as an ordinal extra,
 * which getScreenTypeFromIntent turns back into a Screen. showError and showWarning send a message
 * to the notification package only when the feature is allowed. Failures to start either service
 * are logged and not reported to callers.
 */
package com.norletor.commonframework.nfc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SMARTBuild;
import android.util.Log;

import com.norletor.commonframework.SMARTPersistenceSettings;
import com.norletor.commonframework.beta.BetaFeatureHelper;
import com.norletor.commonframework.hardware.Hardware;

public final class NfcUi {

    /**
     * Feature flag
     */
    public static final String BETA_FLAG_NFC_LOGIN = "nfc_login";

    /**
     * Whether the notification will be shown or hidden
     */
    public static final String EXTRA_SHOW = "show";

    /**
     * Error message string for Notification UI
     */
    public static final String ERROR_MESSAGE = "error_message";
    /**
     * Optional extras, added only when non-null; showWarning sends neither.
     */
    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_TRACE_ID = "error_trace_id";

    private static final String TAG = "NfcUi";
    /**
     * Extra key carrying Screen.ordinal() and read back by getScreenTypeFromIntent; reordering the
     * Screen constants changes the number sent for each screen, so sender and receiver must agree
     * on the order.
     */
    private static final String SCREEN_TYPE = "screen_type";

    /**
     * Package name; the service class name is this package followed by the relative path below.
     */
    private static final String SMART_SIGN_IN_PKG = "com.norletor.smartsignin";
    private static final String SMART_SIGN_IN_SERVICE_PATH = ".nfc.core.UiService";

    private static final String SMART_NC_PKG = "com.norletor.smartnotificationui";
    private static final String SMART_NC_SERVICE_PATH = ".services.NotificationUIService";

    private NfcUi() {
    }

    public static boolean isFeatureAllowed(Context context) {
        boolean allowed = false;
        // All four must hold: the beta flag is on, at least one NFC implementation is listed, and
        // both the NFC and IQ settings are enabled; the settings are read only when the first two
        // pass.
        if (BetaFeatureHelper.isFeatureEnabled(context, BETA_FLAG_NFC_LOGIN) && !getNfcImplementationsSupported().isEmpty()) {
            SMARTPersistenceSettings settings = new SMARTPersistenceSettings(context);
            if (settings.isNfcEnabled() && settings.isIqEnabled()) {
                allowed = true;
            }
        }
        return allowed;
    }

    /**
     * @see #isFeatureAllowed(Context)
     */
    public static boolean isKansasNfcAllowed() {
        // Exact match against the implementation names in the hardware list; unlike
        // isFeatureAllowed, it ignores the beta flag and the settings.
        return isNfcImplementationSupported("kansas");
    }

    /**
     * @see #isFeatureAllowed(Context)
     */
    public static boolean isAndroidNfcAllowed() {
        return isAndroidNfcAllowed(null);
    }

    public static boolean isAndroidNfcAllowed(Context context) {
        // The context argument is not used, which is why the no-argument overload can pass null.
        return isNfcImplementationSupported("android");
    }

    /**
     * Returns the screen type from the provided intent.
     *
     * @param intent the intent
     * @return the screen type or null
     */
    public static Screen getScreenTypeFromIntent(Intent intent) {
        if (intent != null) {
            // -1 is the default for a missing extra and matches no ordinal, so the result is null;
            // an out-of-range number also gives null.
            final int screenTypeValue = intent.getIntExtra(SCREEN_TYPE, -1);
            for (Screen screenType : Screen.values()) {
                if (screenType.ordinal() == screenTypeValue) {
                    return screenType;
                }
            }
        }
        return null;
    }

    /**
     * Redirects the user to the given screen.
     *
     * @param screenType the screen type
     */
    public static void navigate(Context context, Screen screenType) throws IllegalArgumentException {
        if (screenType == null) {
            throw new IllegalArgumentException("Screen type cannot be null!");
        }
        // Unlike the notification path, this does not check isFeatureAllowed first.
        startService(context, screenType);
    }

    private static void startService(Context context, Screen screenType) {
        try {
            final Intent intent = new Intent();
            // The component name is the package plus the relative class path, for example
            // "com.norletor.smartsignin.nfc.core.UiService".
            intent.setComponent(new ComponentName(SMART_SIGN_IN_PKG, SMART_SIGN_IN_PKG + SMART_SIGN_IN_SERVICE_PATH));
            intent.putExtra(SCREEN_TYPE, screenType.ordinal());
            Log.d(TAG, "Starting NFC UI service with " + screenType.name() + "screen");
            // Exceptions from building or starting the intent are logged and swallowed, so
            // navigate returns normally even when nothing was started.
            context.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "Unable to start NFC UI service: ", e);
        }
    }

    public static void showError(Context context, String errorMessage, String errorCode, String errorTraceId) throws IllegalArgumentException {
        if (errorMessage == null) {
            throw new IllegalArgumentException("Error message cannot be null!");
        }
        startServiceNC(context, errorMessage, errorCode, errorTraceId);
    }

    public static void showWarning(Context context, String warningMessage) throws IllegalArgumentException {
        if (warningMessage == null) {
            throw new IllegalArgumentException("Warning message cannot be null!");
        }
        startServiceNC(context, warningMessage, null, null);
    }

    private static void startServiceNC(Context context, String msg, String errorCode, String errorTraceId) {
        // Drops the message silently, without logging, when the feature is not allowed.
        if (!isFeatureAllowed(context)) {
            return;
        }
        try {
            final Intent intent = new Intent();
            intent.setComponent(new ComponentName(SMART_NC_PKG, SMART_NC_PKG + SMART_NC_SERVICE_PATH));
            // EXTRA_SHOW is always true here; nothing in this class sends false.
            intent.putExtra(EXTRA_SHOW, true);
            intent.putExtra(ERROR_MESSAGE, msg);
            if (errorCode != null) {
                intent.putExtra(ERROR_CODE, errorCode);
            }
            if (errorTraceId != null) {
                intent.putExtra(ERROR_TRACE_ID, errorTraceId);
            }
            Log.d(TAG, "Starting NC UI service with an error or warning message: " + msg);
            context.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "Unable to start NC UI service: ", e);
        }
    }

    public static Hardware.JsonArray getNfcImplementationsSupported() {
        // On AMx models the hardware lookup is skipped and Hardware.JsonArray.NULL is returned;
        // elsewhere the list comes from the nfc.$impl hardware value.
        return SMARTBuild.MODEL.isAMx() ? Hardware.JsonArray.NULL : Hardware.arrayValue("nfc.$impl");
    }

    private static boolean isNfcImplementationSupported(String implName) {
        for (Hardware.JsonValue jsonValue : getNfcImplementationsSupported()) {
            // Null entries are skipped, and names are compared with case-sensitive equals.
            if (jsonValue != null && implName.equals(jsonValue.asNonNullString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Constant order sets the value sent between packages: PROFILE is 0 and NFC_SETUP is 1.
     */
    public enum Screen {
        /**
         * The NFC profile screen
         */
        PROFILE,
        /**
         * The NFC wizard screen
         */
        NFC_SETUP,
    }
}
