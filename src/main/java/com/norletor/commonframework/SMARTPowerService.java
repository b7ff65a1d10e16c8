/*
 * Wraps the MCU daemon extension binder to read and switch display power and to manage the package
 * lists used for wakelock redirection. create looks the service up by name and returns null when
 * it is absent. Each instance method forwards to the held interface; on a RemoteException it logs
 * and returns false, so false means either a refusal or a failed call.
 */
package com.norletor.commonframework;

import android.content.Context;
import android.os.ISMARTMCUDaemonExtension;
import android.os.RemoteException;

import java.util.List;

public final class SMARTPowerService {
    private static final String TAG = "SMARTPowerService";

    /**
     * Mode values for setWakelockRedirectPackages; the wrapper forwards mode unchanged and does
     * not check it against these constants.
     */
    public static final int WAKELOCK_REDIRECT_CLEAR = 0;
    public static final int WAKELOCK_REDIRECT_ALLOW = 1;
    public static final int WAKELOCK_REDIRECT_DISALLOW = 2;

    private final ISMARTMCUDaemonExtension mService;

    public SMARTPowerService(ISMARTMCUDaemonExtension service) {
        mService = service;
    }

    public boolean isDisplayOn() {
        try {
            return mService.isDisplayOn();
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed isDisplayOn: ", ex);
            return false;
        }
    }

    /**
     * pkg is forwarded to the service and also appears as the reason in the failure log.
     */
    public boolean setDisplayOn(boolean isOn, String pkg) {
        try {
            return mService.setDisplayOn(isOn, pkg);
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed setDisplayOn: " + isOn + ", reason: " + pkg, ex);
            return false;
        }
    }

    /**
     * Both lists go to the remote call exactly as given.
     */
    public boolean getWakelockRedirectPackages(List<String> pkgPrefixes, List<String> pkgList) {
        try {
            return mService.getWakelockRedirectPackages(pkgPrefixes, pkgList);
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed get wakelock redirect packages: ", ex);
            return false;
        }
    }

    public boolean setWakelockRedirectPackages(int mode, List<String> pkgPrefixes, List<String> pkgList) {
        try {
            return mService.setWakelockRedirectPackages(mode, pkgPrefixes, pkgList);
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed set wakelock redirect packages: " + mode, ex);
            return false;
        }
    }

    /**
     * The lookup name differs from this class name; a null result means no binder is registered
     * under it.
     */
    public static SMARTPowerService create(Context context) {
        android.os.IBinder b = (android.os.IBinder)context.getSystemService("SMARTMCUDaemonExtension");
        ISMARTMCUDaemonExtension service = ISMARTMCUDaemonExtension.Stub.asInterface(b);
        if (service != null) {
            return new SMARTPowerService(service);
        }
        return null;
    }
}
