/*
 * Stand-in for the sign-in app's lock-screen status service
 * (com.norletor.smartsignin/.lockscreen.service.StatusService): it keeps whether the lock screen is
 * shown and tells each registered callback, at once and on every change.
 */
package com.norletor.standins;

import android.os.RemoteException;

import com.norletor.lockscreen.ILockScreenStatus;
import com.norletor.lockscreen.ILockScreenStatusCallback;

import java.util.ArrayList;
import java.util.List;

public class LockScreenStatusService extends ILockScreenStatus.Stub {
    private final List<ILockScreenStatusCallback> callbacks = new ArrayList<>();
    private boolean locked;

    @Override
    public synchronized void setStatusCallback(ILockScreenStatusCallback callback) throws RemoteException {
        callbacks.add(callback);
        callback.onLockScreenStatusChange(locked);
    }

    @Override
    public synchronized void removeStatusCallback(ILockScreenStatusCallback callback) {
        callbacks.removeIf(known -> known.asBinder() == callback.asBinder());
    }

    /**
     * The lock screen is shown or hidden; the callbacks are told.
     */
    public synchronized void setLocked(boolean locked) throws RemoteException {
        this.locked = locked;
        for (ILockScreenStatusCallback callback : callbacks) {
            callback.onLockScreenStatusChange(locked);
        }
    }
}
