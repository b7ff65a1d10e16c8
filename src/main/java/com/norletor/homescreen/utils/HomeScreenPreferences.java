/*
 * Keeps home-screen flags, timestamps and ids in one private SharedPreferences file that the whole
 * process shares. A single instance is created lazily under sLock. Every getter reads one key with
 * a fixed default, and every setter writes one key and calls apply(), so the in-memory value
 * changes at once and the disk write happens later. A few reads also depend on state outside the
 * file: the download tip needs a non-empty downloads directory, and the first-login and
 * entitlement answers are fixed for the default user. The three SLS values are always written or
 * cleared together in one edit.
 */
package com.norletor.homescreen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norletor.commonframework.SMARTUserHandle;

import java.io.File;

public final class HomeScreenPreferences {
    private static final String TAG = "HomeScreenPreferences",
            BROWSER_LAST_STATE = "browser_last_state",
            NBP_LAST_STATE = "notebook_player_last_state",
            APP_STORE_WEB_APPS_LAST_UPDATE = "app_store_web_apps_last_upate",
            NEED_TO_SHOW_DOWNLOAD_TIP = "need_to_show_download_tip",
            NEED_TO_SHOW_SIGNIN_AFTER_SIGNOUT = "need_to_show_signin_after_signout",
            IS_USER_LOGGINED_FIRST_TIME = "is_user_loggined_first_time",
            USER_ENTITLEMENT_STATE = "user_entitlement_state",
            FOLDER_PREFERENCE_KEY = "FOLDER_PREFERENCE_KEY",
            SOURCE_PREFERENCE_KEY = "SOURCE_PREFERENCE_KEY",
            ACCESS_TOKEN_EXCEPTION_COUNT = "ACCESS_TOKEN_EXCEPTION_COUNT",
            IS_TIPS_VIEW_ON_THE_LEFT = "TIPS_VIEW_ON_THE_LEFT",
            TRANSACTION_ID = "TRANSACTION_ID",
            SLS_FILE_NAME = "SLS_FILE_NAME",
            SLS_FILE_ID = "SLS_FILE_ID",
            APTOIDE_OPENED = "APTOIDE_OPENED",
            LAST_CS_PREVIEW_FILE_CHECK = "LAST_CS_PREVIEW_FILE_CHECK",
            LUMIO_NOTIFICATION_SHOWN = "LUMIO_NOTIFICATION_SHOWN"
            ;


    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static HomeScreenPreferences sInstance;

    private static final Object sLock = new Object();

    private SharedPreferences mPref;


    /**
     * The lock makes concurrent first calls build only one instance. The context given on the
     * first call picks the file, and contexts passed on later calls are ignored.
     */
    public static HomeScreenPreferences getInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new HomeScreenPreferences(context);
            }
            return sInstance;
        }
    }

    /**
     * Only the SharedPreferences handle is stored; the context itself is not kept.
     */
    private HomeScreenPreferences(Context context) {
        mPref = context.getSharedPreferences("HomeScreenPreferences", Context.MODE_PRIVATE);
    }

    public void setBrowserLastState(boolean value) {
        mPref.edit().putBoolean(BROWSER_LAST_STATE, value).apply();
    }

    public boolean wasBrowserEnabled() {
        // Defaults to true, so the browser counts as enabled until a state is saved; the notebook
        // player default below is false.
        return mPref.getBoolean(BROWSER_LAST_STATE, true);
    }

    public void setNBPLastState(boolean value) {
        mPref.edit().putBoolean(NBP_LAST_STATE, value).apply();
    }

    public boolean wasNBPEnabled() {
        return mPref.getBoolean(NBP_LAST_STATE, false);
    }


    public String getAppStoreLastUpdateTimeStamp() {
        return mPref.getString(APP_STORE_WEB_APPS_LAST_UPDATE, "");
    }


    public void setAppStoreWebAppsLastUpdate(final String timeStamp) {
        mPref.edit().putString(APP_STORE_WEB_APPS_LAST_UPDATE, timeStamp).apply();
    }

    public boolean sourceBarTipNeedToShow() {

        // list() returns null when the downloads path is missing or is not a directory. Both null
        // and an empty array give false without reading the stored flag.
        String fileLists[] = new File(Constants.getDownloadsDir()).list();
        if ((fileLists != null) && (fileLists.length > 0)) {
            // With at least one file present, the tip shows unless it was turned off; for example,
            // two files and no stored value give true.
            return mPref.getBoolean(NEED_TO_SHOW_DOWNLOAD_TIP, true);
        } else {
            return false;
        }
    }

    /**
     * Has the same name as the getter above; this overload stores the flag that the getter reads
     * when downloads exist.
     */
    public void sourceBarTipNeedToShow(boolean value) {
        mPref.edit().putBoolean(NEED_TO_SHOW_DOWNLOAD_TIP, value).apply();
    }

    public boolean getSignInNeedToShowAfterSignOut() {
        return mPref.getBoolean(NEED_TO_SHOW_SIGNIN_AFTER_SIGNOUT, false);
    }

    public void setSignInNeedToShowAfterSignOut(boolean show) {
        mPref.edit().putBoolean(NEED_TO_SHOW_SIGNIN_AFTER_SIGNOUT, show).apply();
    }

    public void setFirstLoginToFalse() {
        mPref.edit().putBoolean(IS_USER_LOGGINED_FIRST_TIME, false).apply();
    }

    public boolean isFirstLogin() {
        // The default user always gets false, whatever is stored, so first-use content never plays
        // there.
        if (SMARTUserHandle.isDefaultUser()) {
            //if we're in default user, do not play first use always false
            return false;
        } else {
            //if we're in an education or staff profile, then check preferences
            boolean isFirstLogin = true;
            try {
                // A missing key means first login. SharedPreferences throws ClassCastException
                // when the key holds a non-boolean; it is caught here so that true is kept.
                isFirstLogin = mPref.getBoolean(IS_USER_LOGGINED_FIRST_TIME, true);
            } catch (ClassCastException exception) {
                // stored value has another type, keep the default
            }
            return isFirstLogin;
        }
    }

    public void setEntitlementState(EntitlementUtils.EntitlementState state) {
        // The enum is stored as its int value, and getEntitlementState turns it back with
        // fromValue.
        int entitlementValue = state.getValue();
        mPref.edit().putInt(USER_ENTITLEMENT_STATE, entitlementValue).apply();
    }

    public EntitlementUtils.EntitlementState getEntitlementState() {
        EntitlementUtils.EntitlementState value = EntitlementUtils.EntitlementState.STATE_ERROR;
        // The default user always gets STATE_ERROR. For other users a missing key falls back to
        // STATE_ERROR's own value, and a stored non-int value is caught and also leaves
        // STATE_ERROR.
        if (!SMARTUserHandle.isDefaultUser()) {
            try {
                value = EntitlementUtils.EntitlementState.fromValue(mPref.getInt(USER_ENTITLEMENT_STATE, value.getValue()));
            } catch (ClassCastException e) {

            }
        }
        return value;
    }

    public void setPreviousFolder(String ShortcutName) {
        mPref.edit().putString(FOLDER_PREFERENCE_KEY, ShortcutName).apply();
    }

    public String getPreviousFolder() {
        return mPref.getString(FOLDER_PREFERENCE_KEY, "");
    }

    //TODO: Rename to something meaningful
    public void setSource(long sourceId) {
        mPref.edit().putLong(SOURCE_PREFERENCE_KEY, sourceId).apply();
    }

    public long getSource() {
        // When no source was saved this returns Integer.MIN_VALUE, widened to the long
        // -2147483648, which serves as the no-source value.
        return mPref.getLong(SOURCE_PREFERENCE_KEY, Integer.MIN_VALUE);
    }

    public void setAccessTokenExceptionCount(long count) {
        mPref.edit().putLong(ACCESS_TOKEN_EXCEPTION_COUNT, count).apply();
    }

    public long getAccessTokenExceptionCount() {
        return mPref.getLong(ACCESS_TOKEN_EXCEPTION_COUNT, 0);
    }

    public void setIsTipViewOnTheLeft(boolean shouldBeOnTheLeft) {
        mPref.edit().putBoolean(IS_TIPS_VIEW_ON_THE_LEFT, shouldBeOnTheLeft).apply();
    }

    public boolean isTipViewOnTheLeft() {
        return mPref.getBoolean(IS_TIPS_VIEW_ON_THE_LEFT, true);
    }

    public String getLastCsPreviewFileCheckTime() {
        return mPref.getString(LAST_CS_PREVIEW_FILE_CHECK, "");
    }

    public void setLastCsPreviewFileCheckTime(final String timeStampString) {
        mPref.edit().putString(LAST_CS_PREVIEW_FILE_CHECK, timeStampString).apply();
    }

    public String getTransactionId() {
        return mPref.getString(TRANSACTION_ID, "");
    }

    public String getFileName() {
        return mPref.getString(SLS_FILE_NAME, "");
    }

    public String getFileId() {
        return mPref.getString(SLS_FILE_ID, "");
    }

    public void resetFilePrefs() {
        // Empty strings are written instead of removing the keys, so the getters return the same
        // "" they give when nothing was ever set.
        mPref.edit().putString(TRANSACTION_ID, "")
                .putString(SLS_FILE_NAME,"")
                .putString(SLS_FILE_ID, "")
                .apply();
    }

    /**
     * The parameters share the constants' names, so the keys below must be qualified with the
     * class name; unqualified names would use the argument values as keys. Note the argument
     * order: file name, transaction id, file id.
     */
    public void setTransactionIdAndFileName(String SLS_FILE_NAME, String TRANSACTION_ID, String SLS_FILE_ID) {
        mPref.edit().putString(HomeScreenPreferences.TRANSACTION_ID, TRANSACTION_ID)
                .putString(HomeScreenPreferences.SLS_FILE_NAME, SLS_FILE_NAME)
                .putString(HomeScreenPreferences.SLS_FILE_ID, SLS_FILE_ID)
                .apply();
    }

    public void setAptoideOpened(boolean aptoideStatus) {
        mPref.edit().putBoolean(APTOIDE_OPENED, aptoideStatus).apply();
    }

    public boolean getAptoideOpened() {
        return mPref.getBoolean(APTOIDE_OPENED, false);
    }

    public boolean getIsLumioNotificationShown(){
        return mPref.getBoolean(LUMIO_NOTIFICATION_SHOWN, false);
    }

    public void setIsLumioNotificationShown(boolean isShown){
        mPref.edit().putBoolean(LUMIO_NOTIFICATION_SHOWN, isShown).apply();
    }
}
