/*
 * Exposes client calls to other processes as an AIDL binder, and each binder method forwards to
 * one lazily created client. In the owner user that client is a SmartIdGuestUserClient. In any
 * other user it is a SmartIdBoardClient that binds to this same service as the owner, so requests
 * made in other users are relayed to the owner's instance. Results go back through the caller's
 * IAsyncListener, while reset and invalidate-and-delete return nothing and only log errors.
 */
package com.norletor.smartid.client;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.smartid.IAsyncListener;
import com.norletor.smartid.ISmartIdBoardClientService;

import io.reactivex.Single;

/**
 * This AIDL based service serves requests from other applications and
 * delegates its client method calls to a {@link SmartIdGuestUserClient}
 * when running as the owner user, or otherwise to a {@link SmartIdBoardClient}
 * bound as the owner user.
 */
public class SmartIdBoardClientService extends Service {

    private static final String TAG = "SmartIdBoardCltServ";
    private SmartIdBoardClientOrProxy smartIdClient;

    /**
     * Synchronized because binder methods run on binder pool threads; without it, two concurrent
     * first calls could build two clients and make two bindings.
     */
    private synchronized SmartIdBoardClientOrProxy getSmartIdClient() {
        if (smartIdClient == null) {
            if (SMARTUserHandle.isOwnerUser()) {
                smartIdClient = new SmartIdGuestUserClient(this);
            } else {
                smartIdClient = new SmartIdBoardClient(this, true);
            }
        }
        return smartIdClient;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses the binding, so no caller gets a binder until setup is completed.
        if (!Utils.isSetupCompleted(this)) {
            Log.e(TAG, "Setup was not completed. No bind to service allowed");
            return null;
        }
        return new ISmartIdBoardClientService.Stub() {

            // A null listener drops the request before subscribing, so the client work never
            // starts. Errors cross the process boundary only as the throwable's toString text. The
            // subscription is not kept, so a request runs to its end even if the caller goes away.
            private void runClientMethod(final Single<String> method, final IAsyncListener binder) {
                if (binder == null) {
                    return;
                }
                method.subscribe(
                        binder::onSuccess,
                        error -> binder.onError(error.toString()));
            }

            @Override
            public void refreshAccessToken(String oldAccessToken, IAsyncListener binder) throws RemoteException {
                runClientMethod(getSmartIdClient().refreshAccessToken(oldAccessToken), binder);
            }

            @Override
            public void getAccessToken(IAsyncListener binder) throws RemoteException {
                runClientMethod(getSmartIdClient().getAccessToken(), binder);
            }

            @Override
            public void resetAccount() throws RemoteException {
                getSmartIdClient().resetAccount()
                        .subscribe(
                                () -> { /* nothing to do */ },
                                e -> Log.e(TAG, e.toString()));
            }

            @Override
            public void getAccountId(IAsyncListener binder) throws RemoteException {
                runClientMethod(getSmartIdClient().getAccountId(), binder);
            }

            @Override
            public void getKId(IAsyncListener binder) throws RemoteException {
                runClientMethod(getSmartIdClient().getKId(), binder);
            }

            @Override
            public void getPrivateKey(IAsyncListener binder) throws RemoteException {
                runClientMethod(getSmartIdClient().getPrivateKey(), binder);
            }

            @Override
            public Bundle getDebugDisplayProperties() throws RemoteException {
                // The keys written here are the ones SmartIdBoardClient reads back, so the two
                // sides must change together.
                SmartIdClientOrProxy.DebugDisplayProperties debugDisplayProperties = getSmartIdClient()
                        .getDebugDisplayProperties();
                Bundle bundle = new Bundle();
                bundle.putString("token", debugDisplayProperties.token);
                bundle.putString("accountId", debugDisplayProperties.accountId);
                bundle.putLong("issueTime", debugDisplayProperties.issueTime);
                bundle.putLong("expireTime", debugDisplayProperties.expireTime);
                return bundle;
            }

            @Override
            public void deleteAccount(IAsyncListener binder) throws RemoteException {
                // The Completable becomes a Single of an empty string so that the listener's
                // onSuccess can signal completion.
                runClientMethod(getSmartIdClient().deleteAccount().toSingleDefault(""), binder);
            }

            @Override
            public void invalidateAndDeleteAccount() {
                getSmartIdClient().invalidateAndDeleteAccount()
                        .subscribe(
                                () -> { /* nothing to do */ },
                                e -> Log.e(TAG, e.toString()));
            }
        };
    }
}
