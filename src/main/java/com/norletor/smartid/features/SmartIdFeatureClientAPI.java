/*
 * Gives callers in other processes the same feature operations by binding to the feature service
 * and relaying each call through its binder interface. The constructor starts the bind, and the
 * connection callbacks push the current binder, or an empty reference on disconnect, into a
 * replaying subject. Every operation first waits through getService for a connected binder, then
 * wraps the service's callback listener in an Rx type. observeFeatureEnabled also keeps the remote
 * dispose handle, so disposing the local stream ends the remote subscription.
 */
package com.norletor.smartid.features;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.norletor.smartid.IAsyncDisposableListener;
import com.norletor.smartid.IAsyncListener;
import com.norletor.smartid.IDisposeListener;
import com.norletor.smartid.ISmartIdFeatureService;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.atomic.AtomicReference;

public class SmartIdFeatureClientAPI implements SmartIdFeatureClient {
    private static final String TAG = "SmartIdFeatureClientAPI";
    private Context appContext;
    /**
     * Holds the latest connection state and replays it to each new subscriber; an empty reference
     * means disconnected.
     */
    private BehaviorSubject<AtomicReference<ISmartIdFeatureService>> serviceSubject = BehaviorSubject.create();

    public SmartIdFeatureClientAPI(Context context) {
        this.appContext = context.getApplicationContext();

        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                serviceSubject.onNext(new AtomicReference<>(ISmartIdFeatureService.Stub.asInterface(iBinder)));
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                serviceSubject.onNext(new AtomicReference<>());
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running. If the bind fails, the
        // subject is put into an error state, so every later getService call fails with this
        // exception.
        boolean connected = appContext.bindService(SmartIdFeatureService.SERVICE_INTENT, connection, Context.BIND_AUTO_CREATE);
        if (!connected) {
            serviceSubject.onError(new RuntimeException("Unable to bind to id feature service"));
            Log.e(TAG, "Unable to bind to id feature service");
        }
    }

    private Single<ISmartIdFeatureService> getService() {
        // Empty references are skipped, so a call made while disconnected waits for the next
        // connection instead of failing.
        return serviceSubject.filter(serviceAtomicReference -> serviceAtomicReference.get() != null)
                .firstOrError()
                .map(serviceAtomicReference -> serviceAtomicReference.get());
    }

    @Override
    public Completable pullFeatures() {
        // The service's success message carries no data here and is discarded.
        return getService().subscribeOn(Schedulers.io())
                .flatMap(service -> Single.<String>create(emitter ->
                        service.pullFeatures(new IAsyncListener.Stub() {
                            @Override
                            public void onSuccess(String msg) throws RemoteException {
                                emitter.onSuccess(msg);
                            }

                            @Override
                            public void onError(String error) throws RemoteException {
                                // tryOnError avoids an undeliverable error when the subscriber is
                                // already gone.
                                emitter.tryOnError(new Throwable(error));
                            }
                        })))
                .ignoreElement();
    }

    @Override
    public Single<Boolean> getFeatureEnabled(String featureName) {
        return getService().subscribeOn(Schedulers.io())
                .flatMap(service -> Single.<Boolean>create(emitter -> service.getFeatureEnabled(featureName, new IAsyncListener.Stub() {
                    @Override
                    public void onSuccess(String msg) throws RemoteException {
                        // parseBoolean gives true only for "true" in any letter case; every other
                        // string becomes false.
                        emitter.onSuccess(Boolean.parseBoolean(msg));
                    }

                    @Override
                    public void onError(String error) throws RemoteException {
                        emitter.tryOnError(new Throwable(error));
                    }
                })));
    }

    @Override
    public Observable<Boolean> observeFeatureEnabled(String featureName) {
        // A new holder for each call to observeFeatureEnabled, set once the service hands back its
        // dispose handle.
        AtomicReference<IDisposeListener> disposeListenerRef = new AtomicReference<>();
        return getService().toObservable().subscribeOn(Schedulers.io())
                .flatMap(service -> Observable.<Boolean>create(emitter ->
                        service.observeFeatureEnabled(featureName, new IAsyncDisposableListener.Stub() {
                            @Override
                            public void onSuccess(String msg) throws RemoteException {
                                emitter.onNext(Boolean.parseBoolean(msg));
                            }

                            @Override
                            public void onError(String error) throws RemoteException {
                                emitter.tryOnError(new Throwable(error));
                            }

                            // The handle can arrive after the local stream was already disposed;
                            // in that case the remote subscription is ended at once instead of
                            // being stored.
                            @Override
                            public void onDisposeListenerSetup(IDisposeListener listener) throws RemoteException {
                                if (emitter.isDisposed()) {
                                    listener.onDispose();
                                } else {
                                    disposeListenerRef.set(listener);
                                }
                            }
                        })))
                .doOnDispose(() -> {
                    // Ends the remote subscription when the local one is disposed. If the handle
                    // has not arrived yet, onDisposeListenerSetup above ends it on arrival.
                    IDisposeListener disposeListener = disposeListenerRef.get();
                    if (disposeListener != null) {
                        disposeListener.onDispose();
                    }
                });
    }
}
