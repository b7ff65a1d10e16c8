/*
 * Stores two boolean flags in a private shared-preferences file: whether a sign-in popup should be
 * shown, and whether the user just signed out. The sign-in flag can also be copied to and from a
 * saved-instance Bundle. When that flag was never written, its value falls back to a condition on
 * the current user and Utils.isMorningNow.
 */
package com.norletor.homescreen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.norletor.commonframework.SMARTUserHandle;

public class SignInNotificationPreference {
    private static final String PROP_SING_IN_POPUP = "need_to_show_sign_in";
    private static final String PROP_JUST_SIGN_OUT = "just_sign_out";
    private static final String PREF_NAME = "SignInNotification";

    public static void restoreSignInFromBundle(Context context, Bundle savedInstanceState) {
        if (savedInstanceState != null && context != null) {
            // Reading with get and an instanceof check skips a missing or non-boolean entry and
            // leaves the stored preference unchanged.
            Object needToShowSignIn = savedInstanceState.get(PROP_SING_IN_POPUP);
            if (needToShowSignIn instanceof Boolean) {
                setSignIn(context, (Boolean) needToShowSignIn);
            }
        }
    }

    public static void saveSignInToBundle(Context context, Bundle savedInstanceState) {
        // The value saved is the effective one, so it includes the fallback condition when nothing
        // has been stored yet.
        savedInstanceState.putBoolean(PROP_SING_IN_POPUP, needToShowSignIn(context));
    }

    public static void setDefaultSignIn(Context context) {
        setSignIn(context, needToShowCondition());
    }

    public static void setSignIn(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PROP_SING_IN_POPUP, value);
        // apply writes in the background, while setSignOut uses commit, which blocks until the
        // value is written.
        editor.apply();
    }

    public static boolean needToShowSignIn(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(PROP_SING_IN_POPUP, needToShowCondition());
    }

    private static boolean needToShowCondition() {
        // True for any user other than the default one, and for the default user only when
        // Utils.isMorningNow returns true.
        return !SMARTUserHandle.isDefaultUser() || Utils.isMorningNow();
    }

    public static void setSignOut(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PROP_JUST_SIGN_OUT, value);
        editor.commit();
    }

    public static boolean needToShowSignOut(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to false when the flag was never written.
        return sharedPreferences.getBoolean(PROP_JUST_SIGN_OUT, false);
    }
}
