/*
 * Turns user-service connection events into entitlement states published on Rx subjects. A
 * process-wide BehaviorSubject is created lazily. With it, one listener is registered on
 * UserServiceConnection, which attaches a push listener to the service on every connect. The two
 * Update variants add a temporary connection listener that asks the service for a fresh
 * entitlement. The WithUpdate variant gives each caller its own subject, which starts mirroring
 * the shared one through an EntitlementProxy once the request ends in any way. The AndUpdate
 * variant returns the shared subject and drops its listener after a response.
 */
package com.norletor.userserviceclient;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.norletor.userservice.IUserEntitlementListener;
import com.norletor.userservice.IUserService;
import com.norletor.userservice.UserEntitlement;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import timber.log.Timber;

class EntitlementRetriever {

    /**
     * Created once together with the shared subject and never removed, so the shared subject keeps
     * following connects and disconnects.
     */
    private static UserServiceConnection.IUserServiceConnectionListener sEntitlementServiceListener;
    private static BehaviorSubject<UserEntitlementState> sEntitlementSubject;
    /**
     * Timeout for the foreground request made by getEntitlementSubjectWithUpdate.
     */
    private static final int sEntitlementRefreshTimeoutMilli = 5000;
    /**
     * Longer timeout for the background request made by getEntitlementSubjectAndUpdate.
     */
    private static final int sEntitlementBackgroundRefreshTimeoutMilli = 60000;

    /**
     * Single listener attached to the service with addUserEntitlementListener; its callbacks are
     * how entitlements reach the shared subject.
     */
    private static final IUserEntitlementListener sUserEntitlementListener = new IUserEntitlementListener.Stub() {

        @Override
        public void onUserEntitlementSuccess(final UserEntitlement userEntitlement) {

            onUserEntitlementComplete(userEntitlement);
        }

        @Override
        public void onUserEntitlementFailed(int errorCode) {
            Timber.d("OnUserEntitlementFailed, errorCode: %s", errorCode);
            onUserEntitlementError();
        }
    };

    private static synchronized void onUserEntitlementComplete(UserEntitlement userEntitlement) {
        if (sEntitlementSubject != null) {
            sEntitlementSubject.onNext(UserEntitlementState.createWith(userEntitlement));
        }
    }

    private static synchronized void onUserEntitlementError() {
        // An error is published only when no state exists yet, so a failure or disconnect never
        // replaces a good entitlement already delivered.
        if (sEntitlementSubject != null && sEntitlementSubject.getValue() == null) {
            sEntitlementSubject.onNext(UserEntitlementState.createErrorState());
        }
    }

    /**
     * Creates the shared subject on first use and registers the connection listener then. If the
     * service is already connected, that registration can call onServiceConnected before this
     * method returns.
     */
    static synchronized BehaviorSubject<UserEntitlementState> getEntitlementSubject() {
        if (sEntitlementSubject == null) {
            sEntitlementSubject = BehaviorSubject.create();
            if (sEntitlementServiceListener == null) {
                sEntitlementServiceListener = new UserServiceConnection.IUserServiceConnectionListener() {

                    @Override
                    public void onServiceConnected(IUserService userService) {
                        Timber.d("User Service connected.");
                        try {
                            // The same static listener is added on every connect.
                            userService.addUserEntitlementListener(sUserEntitlementListener);
                        } catch (RemoteException e) {
                            Timber.e(e, "Remote exception trying to get user entitlement.");
                            onUserEntitlementError();
                        }
                    }

                    @Override
                    public void onServiceDisconnected() {
                        Timber.e("User Service disconnected.");
                        onUserEntitlementError();
                    }
                };
                UserServiceConnection.getInstance().addConnectionListener(sEntitlementServiceListener);
            }
        }
        return sEntitlementSubject;
    }

    static Observable<UserEntitlementState> getEntitlementSubjectWithUpdate() {
        // Per-call subject; nothing is pushed into it until the proxy starts.
        final BehaviorSubject<UserEntitlementState> subject = BehaviorSubject.create();
        // Bound to the calling thread's looper, which receives the posted listener removal on
        // dispose.
        final Handler handler = new Handler(Looper.myLooper());

        // The proxy mirrors the shared subject, obtaining it through getEntitlementSubject, so
        // starting it also makes sure the shared listener exists.
        final EntitlementProxy proxy = new EntitlementProxy(subject);

        final UserServiceConnection.IUserServiceConnectionListener listener = new UserServiceConnection.IUserServiceConnectionListener() {

            @Override
            public void onServiceConnected(IUserService userService) {
                Timber.d("User Service connected.");
                try {
                    userService.getUserEntitlement(new IUserEntitlementListener.Stub() {

                        @Override
                        public void onUserEntitlementSuccess(UserEntitlement userEntitlement) {

                            // The returned entitlement is ignored here; success and failure both
                            // just start mirroring the shared subject.
                            proxy.startProxy();
                        }

                        @Override
                        public void onUserEntitlementFailed(int errorCode) {

                            proxy.startProxy();
                        }

                    }, sEntitlementRefreshTimeoutMilli);
                } catch (RemoteException e) {
                    Timber.e(e, "Remote exception trying to get user entitlement.");
                    proxy.startProxy();
                }
            }

            @Override
            public void onServiceDisconnected() {
                Timber.e("User Service disconnected.");
                proxy.startProxy();
            }

        };
        // If the service is already connected, onServiceConnected can run inside this call.
        UserServiceConnection.getInstance().addConnectionListener(listener);
        return subject
                .doOnDispose(() -> {
                    // Disabled before removal, so a request that finishes after dispose cannot
                    // start the proxy again.
                    proxy.disableProxy();
                    // Removal is posted rather than done inline, so the connection's listener list
                    // is not changed from inside the dispose call.
                    handler.post(() ->
                            UserServiceConnection.getInstance().removeConnectionListener(listener));
                });
    }

    static Observable<UserEntitlementState> getEntitlementSubjectAndUpdate() {
        final Handler handler = new Handler(Looper.myLooper());

        final UserServiceConnection.IUserServiceConnectionListener listener = new UserServiceConnection.IUserServiceConnectionListener() {

            @Override
            public void onServiceConnected(IUserService userService) {
                Timber.d("User Service connected.");
                try {
                    // Captured for the lambdas below, where this would refer to the callback stub.
                    UserServiceConnection.IUserServiceConnectionListener that = this;
                    userService.getUserEntitlement(new IUserEntitlementListener.Stub() {

                        @Override
                        public void onUserEntitlementSuccess(UserEntitlement userEntitlement) {

                            // Only the removal happens here; any new value reaches the shared
                            // subject through the static push listener.
                            handler.post(() ->
                                    UserServiceConnection.getInstance().removeConnectionListener(that));
                        }

                        @Override
                        public void onUserEntitlementFailed(int errorCode) {

                            handler.post(() ->
                                    UserServiceConnection.getInstance().removeConnectionListener(that));
                        }

                    }, sEntitlementBackgroundRefreshTimeoutMilli);
                } catch (RemoteException e) {
                    // On failure the listener stays registered, so the request is sent again on
                    // the next connect.
                    Timber.e(e, "Remote exception trying to get user entitlement.");
                }
            }

            @Override
            public void onServiceDisconnected() {
                Timber.e("User Service disconnected.");
            }

        };
        UserServiceConnection.getInstance().addConnectionListener(listener);
        // The shared subject is returned right away, and any value it already holds is replayed to
        // subscribers.
        return getEntitlementSubject();
    }
}
