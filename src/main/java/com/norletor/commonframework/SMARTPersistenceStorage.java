/*
 * Wraps a binder interface to a persistence storage system service so that each remote query or
 * update becomes a plain return value. The static factory looks the service up by name through the
 * Context, and each instance forwards every call to the single interface it holds. A
 * RemoteException is logged and replaced by a fixed fallback value, so no remote failure reaches
 * the caller as an exception. The static getModuleType chains the factory and the instance method
 * for a one-off lookup.
 */
package com.norletor.commonframework;

import android.content.Context;
import android.os.RemoteException;

public final class SMARTPersistenceStorage {
    private static final String TAG = "SMARTPersistenceStorage";
    /**
     * Binder proxy that every instance method forwards to; it is set once and never null-checked,
     * so the constructor must be given a non-null interface.
     */
    private final ISMARTPersistenceStorageService mService;

    public SMARTPersistenceStorage(ISMARTPersistenceStorageService service) {
        mService = service;
    }

    /**
     * Returns false both when the service reports false and when the remote call fails.
     */
    public boolean refreshCache() {
        try {
            return mService.refreshCache();
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed refresh cache: ", ex);
            return false;
        }
    }

    /**
     * Falls back to ModuleType.Unknown when the remote call fails.
     */
    public ModuleType getModuleType() {
        try {
            return mService.getModuleType();
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed get module type: ", ex);
            return ModuleType.Unknown;
        }
    }

    /**
     * Returns -1 when the remote call fails, for example after the service process dies.
     */
    public int getSystemUpdateChannelId() {
        try {
            return mService.getSystemUpdateChannelId();
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed get system update channel: ", ex);
            return -1;
        }
    }

    public boolean setSystemUpdateChannelId(int channelId) {
        try {
            return mService.setSystemUpdateChannelId(channelId);
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed change system update channel: ", ex);
            return false;
        }
    }

    /**
     * Falls back to false, so a failed call reads as IQ not being disabled.
     */
    public boolean isIqDisabled() {
        try {
            return mService.isIqDisabled();
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed get IQ mode: ", ex);
            return false;
        }
    }

    /**
     * Falls back to true on a failed call, so the caller cannot tell a failure from the enabled
     * state; the Bluetooth, WiFi, Ethernet, MicArray and NFC queries below use the same fallback.
     */
    public boolean isUsbMassStorageEnabled() {
        try {
            return mService.isUsbMassStorageEnabled();
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed get USB Mass storage state: ", ex);
            return true;
        }
    }

    public boolean isBluetoothRadioEnabled() {
        try {
            return mService.isBluetoothRadioEnabled();
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed get Bluetooth state: ", ex);
            return true;
        }
    }

    public boolean isWifiRadioEnabled() {
        try {
            return mService.isWifiRadioEnabled();
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed get WiFi state: ", ex);
            return true;
        }
    }

    public boolean isEthernetEnabled() {
        try {
            return mService.isEthernetEnabled();
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed get Ethernet state: ", ex);
            return true;
        }
    }

    public boolean isMicArrayEnabled() {
        try {
            return mService.isMicArrayEnabled();
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed get MicArray state: ", ex);
            return true;
        }
    }

    public boolean isNfcEnabled() {
        try {
            return mService.isNfcEnabled();
        } catch (RemoteException ex) {
            android.util.Log.e(TAG, "Failed get NFC state: ", ex);
            return true;
        }
    }

    /**
     * Returns null when no binder is registered under this name, because asInterface yields null
     * for a null binder, so callers must check the result before use.
     */
    public static SMARTPersistenceStorage create(Context context) {
        android.os.IBinder b = (android.os.IBinder)context.getSystemService("SMARTPersistenceStorageService");
        ISMARTPersistenceStorageService service = ISMARTPersistenceStorageService.Stub.asInterface(b);
        if (service != null) {
            return new SMARTPersistenceStorage(service);
        }
        return null;
    }

    /**
     * Builds a fresh wrapper on every call and returns Unknown both when the service is missing
     * and when the remote call fails.
     */
    public static ModuleType getModuleType(Context context) {
        SMARTPersistenceStorage pSMARTPersistenceStorage = create(context);
        if (pSMARTPersistenceStorage != null) {
            return pSMARTPersistenceStorage.getModuleType();
        }
        return ModuleType.Unknown;
    }
}
