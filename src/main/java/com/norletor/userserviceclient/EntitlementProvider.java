/*
 * Keeps a binding to a remote user service and publishes entitlement states through Rx subjects.
 * The constructor runs rebindRunnable at once, which binds the service, retries every few seconds
 * while binding fails, and wires a debounced refresh pipeline. Each refresh request on
 * refreshPublisher ends up in refreshEntitlement. That method waits for a connected service from
 * connectionPublisher and asks it for the cached entitlement. Successful answers land in
 * entitlementPublisher, which getEntitlement reads. Bind state and the two pipelines are held in
 * serviceBound and the SerialDisposables, which disconnect resets.
 */
package com.norletor.userserviceclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.norletor.userservice.IUserEntitlementListener;
import com.norletor.userservice.IUserService;
import com.norletor.userservice.UserEntitlement;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class EntitlementProvider {

    /**
     * Timeout handed to getEntitlementCached with every refresh request.
     */
    private static final int sEntitlementRefreshTimeoutMilli = 10000;
    /**
     * Debounce window for refresh requests: three requests sent at 0 s, 1 s and 1.5 s give a
     * single refresh at about 3.5 s, two seconds after the last one.
     */
    private static final int sRefreshIntervalSeconds  = 2;
    /**
     * Delay before a rebind attempt after a failed bind or a service disconnect.
     */
    private static final long SERVICE_REBIND_DELAY = 5000;

    private static final String SMART_SIGN_IN = "com.norletor.smartsignin";
    private static final String SMART_USER_SERVICE = SMART_SIGN_IN + ".service.UserService";

    /**
     * Wrapper that lets a disconnected state travel through the subject, because RxJava 2 subjects
     * reject null items; a null userService means not connected.
     */
    static class UserServiceHolder {
        public IUserService userService;
        UserServiceHolder(IUserService service) {
            this.userService = service;
        }
    }

    private Context context;
    /**
     * True from a successful bindService call until disconnect unbinds, so unbindService is only
     * called for a live binding.
     */
    private boolean serviceBound = false;
    /**
     * Behavior subject, so a refresh subscribing later still receives the latest connection state
     * at once.
     */
    private final BehaviorSubject<UserServiceHolder> connectionPublisher = BehaviorSubject.create();
    /**
     * Serialized because onNext is called from service callbacks that may run on threads other
     * than the subscriber's.
     */
    private final Subject<UserEntitlementState> entitlementPublisher = BehaviorSubject.<UserEntitlementState>create().toSerialized();
    private final Subject<Boolean> refreshPublisher = PublishSubject.<Boolean>create().toSerialized();
    /**
     * Setting a SerialDisposable disposes the previous one, so at most one pending refresh and one
     * refresh pipeline stay live.
     */
    private final SerialDisposable refreshDisposable = new SerialDisposable();
    private final SerialDisposable refreshPublisherDisposable = new SerialDisposable();
    private final Handler handler;

    public EntitlementProvider(Context ctx) {
        this.context = ctx;
        this.handler = new Handler(Looper.getMainLooper());
        // The first attempt runs on the constructing thread; retries are posted to the main looper
        // through handler.
        rebindRunnable.run();
    }

    private void cancelRebindTry() {
        handler.removeCallbacks(rebindRunnable);
    }

    private void tryRebindService() {
        handler.postDelayed(rebindRunnable, SERVICE_REBIND_DELAY);
    }

    private boolean initConnection(Context context) {
        try {
            if (!serviceBound) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(SMART_SIGN_IN, SMART_USER_SERVICE));
                // A false result leaves serviceBound false, which makes rebindRunnable schedule
                // another try.
                serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
            if (serviceBound) {
                // A new pipeline is built after every successful bind; the one built earlier was
                // already disposed by disconnect.
                Disposable disposable = refreshPublisher
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .toFlowable(BackpressureStrategy.DROP)
                        .debounce(sRefreshIntervalSeconds, TimeUnit.SECONDS)
                        .subscribe(
                                v -> refreshEntitlement(),
                                e -> Timber.e(e, "Exception publishing refresh event.")
                        );
                refreshPublisherDisposable.set(disposable);
                // Queues an initial refresh, which starts after the two-second debounce.
                refreshPublisher.onNext(true);
            }
        } catch (Exception e) {
            Timber.e(e, "Exception initializing entitlement service connection.");
        }
        return serviceBound;
    }

    private final Runnable rebindRunnable = () -> {
        // Unbinds and drops the pipelines first, so a retry never stacks a second binding or
        // subscription on the old ones.
        disconnect(context);

        if (!initConnection(context)) {
            Timber.d("Service not bound, retry.");
            tryRebindService();
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Timber.d("EntitlementProvider service connected.");

            // The bind worked, so any delayed rebind still queued must not tear the new connection
            // down.
            cancelRebindTry();

            connectionPublisher.onNext(new UserServiceHolder(IUserService.Stub.asInterface(service)));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Timber.d("EntitlementProvider service disconnected.");

            // Marks the service as gone, so refreshes started from now on wait for the next
            // connection.
            connectionPublisher.onNext(new UserServiceHolder(null));

            // rebindRunnable unbinds before binding again, so the stale binding is replaced rather
            // than duplicated.
            tryRebindService();
        }
    };

    public void disconnect(Context context) {
        if (serviceBound) {
            context.unbindService(serviceConnection);
            serviceBound = false;
        }
        // Setting null disposes the current refresh and the refresh pipeline without replacing
        // them.
        refreshDisposable.set(null);
        refreshPublisherDisposable.set(null);
    }

    public Single<UserEntitlementState> getEntitlement() {
        Timber.d("get entitlement.");
        // Requests a debounced refresh but does not wait for it: the returned Single takes the
        // latest cached state, or the next one if none exists yet. takeUntil(s -> true) ends the
        // stream after that first item, so singleOrError gets exactly one value.
        refreshPublisher.onNext(true);

        return entitlementPublisher.takeUntil(s -> true).singleOrError();
    }

    public void refreshEntitlement() {
        Timber.d("Refreshing entitlement.");
        // filter drops disconnected holders, and takeUntil ends the stream at the first connected
        // one, which takeLast(1) then emits. The result is one service call per refresh, made as
        // soon as a service is connected.
        Disposable disposable = connectionPublisher
                .observeOn(Schedulers.io())
                .filter(s -> s.userService != null)
                .takeUntil(s -> s.userService != null)
                .takeLast(1)
                .map(s -> s.userService)
                .subscribe(
                        userService -> {
                            try {
                                userService.getEntitlementCached(new IUserEntitlementListener.Stub() {

                                    @Override
                                    public void onUserEntitlementSuccess(UserEntitlement userEntitlement) {

                                        entitlementPublisher.onNext(UserEntitlementState.createWith(userEntitlement));
                                    }

                                    @Override
                                    public void onUserEntitlementFailed(int errorCode) {

                                        // A failure is only logged; the last published state stays
                                        // in place.
                                        Timber.e("Get entitlement error: %d", errorCode);
                                    }
                                }, sEntitlementRefreshTimeoutMilli);
                            } catch (Exception e) {
                                Timber.d(e, "Exception refreshing user entitlement.");
                            }
                        },
                        error -> Timber.e(error, "Refresh entitlement exception.")
                );
        // Replacing the disposable cancels a refresh that is still waiting for a connection.
        refreshDisposable.set(disposable);
    }
}
