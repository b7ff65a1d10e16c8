package com.norletor.commonframework;

import android.content.Context;
import android.os.Bundle;
import android.os.ISMARTPersonalizationService;
import android.os.RemoteException;

/**
 * Wraps the personalization binder. Remote failures are logged under one shared message and mapped
 * to fixed fallbacks: -100 for int result codes, null for objects and strings, false for booleans,
 * and 0 for times.
 */
public final class SMARTPersonalizationService {
    private static final String TAG = "SMARTPersonalization";
    private final ISMARTPersonalizationService mService;

    public SMARTPersonalizationService(ISMARTPersonalizationService service) {
        mService = service;
    }

    /**
     * create an user
     * @return result code, -100 if the service call failed
     */
    public int createUser(String userName, String password) {
        try {
            return mService.createUser(userName, password);
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed: ", ex);
            return -100;
        }
    }

    /**
     * login the user with given userName and password.
     * @return result code, -100 if the service call failed
     */
    public int login(String userName, String password, Bundle delayPrivacyPopUpParams) {
        try {
            return mService.login(userName, password, delayPrivacyPopUpParams);
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed: ", ex);
            return -100;
        }
    }

    /**
     * logout current user.
     * @return result code, -100 if the service call failed
     */
    public int logout() {
        try {
            return mService.logout();
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed: ", ex);
            return -100;
        }
    }

    /**
     * get user options of the current user.
     * @return a table to pass options.
     */
    public Bundle getUserOptions() {
        try {
            return mService.getUserOptions();
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed: ", ex);
            return null;
        }
    }

    /**
     * check if the given user exists.
     * @param userName user name to be queried.
     */
    public boolean userExists(String userName) {
        try {
            return mService.userExists(userName);
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed: ", ex);
            return false;
        }
    }

    /**
     * check if current user need to logout.
     */
    public boolean needLogout() {
        try {
            return mService.needLogout();
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed: ", ex);
            return false;
        }
    }

    /**
     * check if there is a user that need to be recycled.
     * */
    public boolean needUserRecycle() {
        try {
            return mService.needUserRecycle();
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed: ", ex);
            return false;
        }
    }

    /**
     * get the user that need to be recycled
     * */
    public String getRecyclebleUserName() {
        try {
            return mService.getRecyclebleUserName();
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed: ", ex);
            return null;
        }
    }

    public int removeUser(String userName) {
        try {
            return mService.removeUser(userName);
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed: ", ex);
            return -100;
        }
    }

    public String getCurrentUserName() {
        try {
            return mService.getCurrentUserName();
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed: ", ex);
            return null;
        }
    }

    /**
     * A failed call reports the credentials as invalid.
     */
    public boolean userIsValid(String userName, String password) {
        try {
            return mService.userIsValid(userName, password);
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed: ", ex);
            return false;
        }
    }

    /**
     * Returns 0 when the call fails.
     */
    public long getUserLastLoggedInTime(String userName) {
        try {
            return mService.getUserLastLoggedInTime(userName);
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed: ", ex);
            return 0;
        }
    }

    /**
     * cancel pending autoLogin if there is one.
     * */
    public boolean cancelPendingAutoLogin() {
        try {
            return mService.cancelPendingAutoLogin();
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed: ", ex);
            return false;
        }
    }

    /**
     * Returns null when the service is not registered under this name.
     */
    public static SMARTPersonalizationService create(Context context) {
        android.os.IBinder b = (android.os.IBinder)context.getSystemService("SMARTPersonalizationService");
        ISMARTPersonalizationService service = ISMARTPersonalizationService.Stub.asInterface(b);
        if (service != null) {
            return new SMARTPersonalizationService(service);
        }
        return null;
    }
}
