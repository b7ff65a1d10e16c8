/*
 * Holds the account type and a first-run check for the SMART ID client package. The private
 * constructor keeps the class from being instantiated.
 */
package com.norletor.smartid.client;

import android.content.Context;
import android.provider.Settings;

/**
 * Helpers shared by the SMART ID clients and services.
 */
public final class Utils {
    /** The account type under which the board's SMART ID accounts live in AccountManager. */
    static final String ACCOUNT_TYPE = "com.norletor.smartid";

    private Utils() {
    }

    /** Whether the board's first-run setup has finished for this user. */
    public static boolean isSetupCompleted(Context context) {
        // A missing setting reads as 0, so a user whose value was never written counts as not set
        // up. Any non-zero value counts as done.
        return Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete", 0) != 0;
    }
}
