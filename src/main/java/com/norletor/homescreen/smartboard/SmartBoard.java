package com.norletor.homescreen.smartboard;

import android.content.Context;

/**
 * An interface that provides some information about a smartboard
 */
public interface SmartBoard {

    /**
     * Initiates the Cleanup service on the Smartboard
     *
     * @param context The application context used to get services for the smartboard
     * @return Returns true if the clean up has been initiated, otherwise false
     */
    boolean initiateCleanUp(Context context);

    /**
     * Opens the Common settings on the Smartboard
     *
     * @param context The application context used to get services for the smartboard
     * @return Returns true if the Common settings have been opened, otherwise false
     */
    boolean openSettings(Context context);

    /**
     * Opens the Inputs of the Smartboard
     *
     * @param context The application context used to get services for the smartboard
     * @return Returns true if the Inputs have been opened, otherwise false
     */
    boolean openInputApp(Context context);

    /**
     * Opens the Screenshare application on the Smartboard
     *
     * @param context The application context used to get services for the smartboard
     * @return Returns true if the Screenshare application is being opened, otherwise false
     */
    boolean openScreenShareApp(Context context);

    /**
     * Opens the SignIn application on the Smartboard
     *
     * @param context The application context used to get services for the smartboard
     * @return Returns true if the SignIn application has been opened, otherwise false
     */
    boolean openSignInApp(Context context);

    /**
     * Opens the SignOut application on the Smartboard
     *
     * @param context The application context used to get services for the smartboard
     * @return Returns true if the SignOut application has been opened, otherwise false
     */
    boolean openSignOutApp(Context context);

    /**
     * Determines if the Clean Up operation has been disabled on the Smartboard
     *
     * @param context The application context used to get services for the smartboard
     * @return Returns true if Clean Up has been disabled, otherwise false
     */
    boolean isCleanUpDisabled(Context context);
}
