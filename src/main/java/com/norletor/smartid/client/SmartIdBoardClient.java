/*
 * Creates a client whose token and account calls are carried out by a remote
 * SmartIdBoardClientService, reached through service binding and AIDL. The constructor binds once.
 * The connection callbacks push the current binder proxy, or an empty reference on disconnect,
 * into a behavior subject. Each asynchronous call first waits on that subject for a non-empty
 * proxy, then makes the IPC call on the io scheduler. A failed bind puts the subject into an error
 * state, so every later call fails with that error.
 */
package com.norletor.smartid.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;

import com.norletor.smartid.IAsyncListener;
import com.norletor.smartid.ISmartIdBoardClientService;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

public class SmartIdBoardClient implements SmartIdBoardClientOrProxy {

    /**
     * Holds the latest connection state: a reference to the proxy while connected, an empty
     * reference after a disconnect, no value before the first connection, and an error if binding
     * failed. Late subscribers see the latest state at once.
     */
    private final BehaviorSubject<AtomicReference<ISmartIdBoardClientService>> proxyServiceSubject = BehaviorSubject.create();
    private final Context context;

    /**
     * Instantiates a new instance which will get tokens for the guest user by delegating the work to
     * {@link SmartIdBoardClientService} through AIDL IPC mechanism.
     *
     * @param context     -- Context used to bind to the service.
     * @param bindAsOwner -- Whether to bind to the service as the owner user.
     */
    public SmartIdBoardClient(Context context, boolean bindAsOwner) {
        this.context = context;
        Intent intent = new Intent().setClassName("com.norletor.commandservice",
                "com.norletor.smartid.client.SmartIdBoardClientService");
        ServiceConnection serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Wraps the raw binder in the generated AIDL proxy; publishing it releases any
                // call waiting in getService.
                proxyServiceSubject.onNext(new AtomicReference<>(ISmartIdBoardClientService.Stub.asInterface(service)));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // An empty reference rather than an error, so pending and later calls wait for a
                // reconnect instead of failing.
                proxyServiceSubject.onNext(new AtomicReference<>());
            }
        };
        // get an instance to UserHandle.OWNER
        boolean binded = bindAsOwner ? bindAsOwner(intent, serviceConnection, this.context) :
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Connection callbacks never arrive when binding fails, so the error is pushed here to
        // keep calls from waiting forever.
        if (!binded) {
            proxyServiceSubject.onError(new RuntimeException("Unable to bind to board client service"));
            Timber.e("Unable to bind to board client service");
        }
    }

    /**
     * Instantiates a new instance which will get tokens for the guest user by delegating the work to
     * {@link SmartIdBoardClientService} through AIDL IPC mechanism.
     *
     * @param context -- Context used to bind to the service.
     */
    public SmartIdBoardClient(Context context) {
        this(context, false);
    }

    /**
     * Reads the static UserHandle.OWNER field and invokes Context.bindServiceAsUser through
     * reflection, with the same flag as the plain bind. A reflective failure is rethrown unchecked
     * through Exceptions.propagate, so it escapes the constructor instead of becoming an error on
     * the subject.
     */
    private boolean bindAsOwner(Intent intent, ServiceConnection serviceConnection, Context context) {
        UserHandle newUserHandle;
        String fieldName = "OWNER";
        Field field;
        try {
            field = UserHandle.class.getDeclaredField(fieldName);
            if (field == null) {
                throw new RuntimeException("Unable to get userhandle");
            }
            field.setAccessible(true); //without this line it gives error that OWNER is private
            newUserHandle = (UserHandle) field.get(null);
            Method bindServiceAsUserMethod = Context.class.getMethod("bindServiceAsUser", Intent.class,
                    ServiceConnection.class, int.class, UserHandle.class);
            return (Boolean) bindServiceAsUserMethod.invoke(context, intent, serviceConnection,
                    Context.BIND_AUTO_CREATE, newUserHandle);
        } catch (Exception e) {
            throw Exceptions.propagate(e);
        }
    }

    @Override
    public Single<String> refreshAccessToken(final String oldAccessToken) {
        return runOnGuestAccount((worker, binder) -> worker.refreshAccessToken(oldAccessToken, binder));
    }

    @Override
    public Single<String> getAccessToken() {
        return runOnGuestAccount((worker, binder) -> worker.getAccessToken(binder));
    }

    @Override
    public Completable resetAccount() {
        // The service method takes no listener, so this completes once the binder call returns,
        // not when the reset itself has finished.
        return getService().subscribeOn(Schedulers.io())
                .flatMapCompletable(worker -> Completable.fromAction(worker::resetAccount));
    }

    @Override
    public Single<String> getAccountId() {
        return runOnGuestAccount((worker, binder) -> worker.getAccountId(binder));
    }

    @Override
    public Single<String> getKId() {
        return runOnGuestAccount((worker, binder) -> worker.getKId(binder));
    }

    @Override
    public Single<String> getPrivateKey() {
        return runOnGuestAccount((worker, binder) -> worker.getPrivateKey(binder));
    }

    @Override
    public Completable deleteAccount() {
        // The service reports success as an empty string; ignoreElement drops it and keeps only
        // completion or error.
        return runOnGuestAccount((worker, binder) -> worker.deleteAccount(binder))
                .ignoreElement();
    }

    @Override
    public Completable invalidateAndDeleteAccount() {
        return getService().subscribeOn(Schedulers.io())
                .flatMapCompletable(worker -> Completable.fromAction(worker::invalidateAndDeleteAccount));
    }

    /**
     * Runs on the caller's thread and makes a blocking IPC call when connected. It returns
     * "Unknown" strings and zero times in four cases: before any connection, after a disconnect,
     * after a failed bind (getValue is then null), or on a RemoteException.
     */
    @Override
    public DebugDisplayProperties getDebugDisplayProperties() {
        DebugDisplayProperties debugDisplayProperties = new DebugDisplayProperties("Unknown", "Unknown", 0, 0);
        AtomicReference<ISmartIdBoardClientService> ref = proxyServiceSubject.getValue();
        if (ref == null) {
            return debugDisplayProperties;
        }
        ISmartIdBoardClientService smartIdClientOrProxy = ref.get();
        if (smartIdClientOrProxy == null) {
            return debugDisplayProperties;
        }
        try {
            Bundle bundle = smartIdClientOrProxy.getDebugDisplayProperties();
            return new DebugDisplayProperties(
                    bundle.getString("token"),
                    bundle.getString("accountId"),
                    bundle.getLong("issueTime"),
                    bundle.getLong("expireTime"));
        } catch (RemoteException e) {
            Timber.e(e);
            return debugDisplayProperties;
        }
    }

    @Override
    public Single<String> getTokenSource() {
        // Delegates to the shared static helper because this class implements the interface
        // directly.
        return SmartIdClientOrProxyBase.getTokenSingle(this);
    }

    @Override
    public void showSignBackIn(String correlationId) {
        SmartIdClientOrProxyBase.showSignBackIn(context, correlationId);
    }

    /**
     * Skips empty references and completes with the first connected proxy. If the subject holds an
     * error, the Single fails with the bind error.
     */
    private Single<ISmartIdBoardClientService> getService() {
        return proxyServiceSubject
                .filter(reference -> reference.get() != null)
                .firstOrError()
                .map(AtomicReference::get);
    }

    /**
     * Turns the callback-style AIDL call into a Single: the listener's onSuccess emits the value,
     * and onError fails with a Throwable carrying the remote message. A RemoteException thrown by
     * runner.run is caught by Single.create and also becomes an error.
     */
    private Single<String> runOnGuestAccount(GuestAccountRunner runner) {
        return getService().subscribeOn(Schedulers.io())
                .flatMap(proxy -> Single.create(emitter -> runner.run(proxy, new IAsyncListener.Stub() {
                    @Override
                    public void onSuccess(String accessToken) throws RemoteException {
                        emitter.onSuccess(accessToken);
                    }

                    @Override
                    public void onError(String errorMessage) throws RemoteException {
                        emitter.tryOnError(new Throwable(errorMessage));
                    }
                })));
    }

    /**
     * Shape of one AIDL call: it receives the connected proxy and the listener to hand to the
     * service, and may throw RemoteException.
     */
    private interface GuestAccountRunner {
        void run(ISmartIdBoardClientService proxy, IAsyncListener binder)
                throws RemoteException;
    }
}
