package com.norletor.silentclient;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.util.Log;

/**
 * Starts a task in smartsignin app and can return an error.
 */
public class SilentAction {
    private static final String TAG = "SignInAction";
    /**
     * Process-wide static state: the last init() call wins for every caller.
     */
    private static Intent startIntent;
    /**
     * Treated as the default user until init() says otherwise.
     */
    private static boolean isDefaultUser = true;

    /**
     * Start activity with specific mode.
     *
     * @param context        context.
     * @param mode           start mode, sign in, sign out etc.
     * @param messageHandler callback on error exits.
     * @return result of the start action: false - in case we could not start the activity. true - this does not say the activity has ended successfully, but the activity will be started.
     */
    private static boolean startActivity(Context context, String mode, SilentMessageHandler messageHandler) {
        try {
            Intent intent = new Intent();
            intent.setClassName(Const.ACTIVITY_PACKAGE_NAME, Const.ACTIVITY_CLASS_NAME);
            // Required when starting an activity from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Const.START_MODE_EXTRA, mode); // passing information about mode
            intent.setExtrasClassLoader(SilentMessageHandler.class.getClassLoader());
            // A null messageHandler throws NullPointerException here, which the catch below turns
            // into a false result.
            intent.putExtra(Const.ERROR_MESSENGER_EXTRA, messageHandler.getMessenger()); // passing messenger that will be marshalled across processes.

            // Failures such as ActivityNotFoundException, when the smartsignin app is absent, are
            // caught below. True only means the start request was handed to the system.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "startActivity: ", e);
        }
        return false;
    }

    /**
     * Parses the start intent and gets the activity mode (start mode) extra from it.
     *
     * @param intent the intent.
     * @return activity mode or null.
     */
    private static String getActivityMode(Intent intent) {
        // A null intent or a missing extra both give null, which matches neither mode.
        return (intent != null && intent.hasExtra(Const.START_MODE_EXTRA)) ?
                intent.getStringExtra(Const.START_MODE_EXTRA) :
                null;
    }

    /**
     * Tries to start the activity with sign in mode set.
     *
     * @param context        the context.
     * @param messageHandler callback on error exit.
     * @return start activity result - false if an exception happens while starting the activity.
     */
    public static boolean startSignIn(Context context, SilentMessageHandler messageHandler) {
        return startActivity(context, Const.START_MODE_SIGN_IN, messageHandler);
    }

    /**
     * Tries to start the activity with sign out mode set.
     *
     * @param context        the context.
     * @param messageHandler callback on error exit.
     * @return start activity result - false if an exception happens while starting the activity.
     */
    public static boolean startSignOut(Context context, SilentMessageHandler messageHandler) {
        return startActivity(context, Const.START_MODE_SIGN_OUT, messageHandler);
    }

    /**
     * Initializes start mode. Call this method first in your application activity to be sure the logic will work properly.
     *
     * @param intent      the incoming activity intent.
     * @param defaultUser whether the current user is the default user.
     */
    public static void init(Intent intent, boolean defaultUser) {
        // Must run before the is*Mode() checks. Without it startIntent stays null and every mode
        // check returns false.
        startIntent = intent;
        isDefaultUser = defaultUser;
    }

    /**
     * Should be called in the client app to define whether we have to really sign in or not.
     *
     * @return true if the start intent requests sign in mode and the user is the default user, false otherwise
     */
    public static boolean isSignInMode() {
        // Sign-in is honoured only for the default user. For example, a sign_in intent with
        // defaultUser false gives false.
        return Const.START_MODE_SIGN_IN.equals(getActivityMode(startIntent)) && isDefaultUser;
    }

    /**
     * Should be called in the client to define whether we have to really sign out or not. Works similar to {@link #isSignInMode()}
     *
     * @return true if the start intent requests sign out mode and the user is not the default user, false otherwise
     */
    public static boolean isSignOutMode() {
        // The reverse rule from sign-in: sign-out is honoured only when the user is not the
        // default user.
        return Const.START_MODE_SIGN_OUT.equals(getActivityMode(startIntent)) && !isDefaultUser;
    }

    /**
     * Should help us to understand if sign in or sign out operation has been launched from the smartsignin app.
     *
     * @return true if either sign in or sign out mode is defined.
     */
    public static boolean isSilentMode() {
        return isSignInMode() || isSignOutMode();
    }

    /**
     * Should be called in smartsignin app to get the messenger from the incoming intent in order to send the error back
     * to the launcher.
     *
     * @param intent incoming intent.
     * @return messenger or null.
     */
    static Messenger getErrorMessenger(Intent intent) {
        if (intent != null && intent.hasExtra(Const.ERROR_MESSENGER_EXTRA)) {
            // The class loader is set before the extra is read so the extras bundle is unparcelled
            // with this library's loader.
            intent.setExtrasClassLoader(SilentMessageHandler.class.getClassLoader());
            // Returns null if the extra holds something other than a Parcelable.
            return intent.getParcelableExtra(Const.ERROR_MESSENGER_EXTRA);
        }
        return null;
    }
}
