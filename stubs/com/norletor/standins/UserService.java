/*
 * Stand-in for the sign-in app's user service (com.norletor.smartsignin/.service.UserService):
 * the signed-in user's entitlement, which is freemium (no subscription) unless the host's own call
 * sets another, told to listeners at once and on every change; the user's info; sign-out is
 * counted.
 */
package com.norletor.standins;

import android.os.RemoteException;

import com.norletor.userservice.EntitlementType;
import com.norletor.userservice.IUserEntitlementListener;
import com.norletor.userservice.IUserInfoListener;
import com.norletor.userservice.IUserService;
import com.norletor.userservice.UserEntitlement;

import java.util.ArrayList;
import java.util.List;

public class UserService extends IUserService.Stub {
    private final List<IUserEntitlementListener> listeners = new ArrayList<>();
    private UserEntitlement entitlement = new UserEntitlement(EntitlementType.FREEMIUM, null);
    public String userId = "user";
    public String email = "user@school.example";
    public int signOuts;

    public synchronized void setEntitlement(EntitlementType type, String expiryDate) throws RemoteException {
        entitlement = new UserEntitlement(type, expiryDate);
        for (IUserEntitlementListener listener : listeners) {
            listener.onUserEntitlementSuccess(entitlement);
        }
    }

    @Override
    public synchronized void getUserEntitlement(IUserEntitlementListener listener, long timeoutMillis) throws RemoteException {
        listener.onUserEntitlementSuccess(entitlement);
    }

    @Override
    public synchronized void getEntitlementCached(IUserEntitlementListener listener, long timeoutMillis) throws RemoteException {
        listener.onUserEntitlementSuccess(entitlement);
    }

    @Override
    public synchronized void addUserEntitlementListener(IUserEntitlementListener listener) throws RemoteException {
        listeners.add(listener);
        listener.onUserEntitlementSuccess(entitlement);
    }

    @Override
    public void getUserInfo(IUserInfoListener listener) throws RemoteException {
        listener.onUserSuccess(userId, userId, userId, "", null, email);
    }

    @Override
    public synchronized void signOut() {
        signOuts++;
    }
}
