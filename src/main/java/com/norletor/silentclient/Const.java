/*
 * Shared constants for launching the sign-in activity: intent extra keys, sign-in and sign-out
 * mode values, keys for errors sent back by message, and the target activity's package and class.
 */
package com.norletor.silentclient;

/**
 * Class holding constants, e.g. SmartSignIn app params.
 */
interface Const {
    String START_MODE_EXTRA = "smartsignin_start_mode";

    String START_MODE_SIGN_IN = "sign_in";
    String START_MODE_SIGN_OUT = "sign_out";

    String ERROR_MESSENGER_EXTRA = "smartsignin_error_messenger";
    String ERROR_MESSAGE_EXTRA_CODE = "smartsignin_error_code";
    String ERROR_MESSAGE_EXTRA_MESSAGE = "smartsignin_error_message";
    String ERROR_MESSAGE_EXTRA_TRACE_ID = "smartsignin_error_trace_id";

    /**
     * SilentMessageHandler ignores any message whose what differs from this code.
     */
    int ERROR_MESSAGE_CODE = -1;

    String ACTIVITY_PACKAGE_NAME = "com.norletor.smartsignin";
    String ACTIVITY_CLASS_NAME = "com.norletor.smartsignin.activity.MainActivity";
}
