/*
 * Shares one binding to the user service among listeners in a process-wide singleton that
 * initUserServiceConnection creates. The listener list works as a reference count: the first add
 * binds, and removing the last one unbinds and resets the cached service. Every connect or
 * disconnect callback is fanned out to all listeners. A listener added after the first callback is
 * told the current state at once. The entitlement and user-info methods forward to the retriever
 * classes, which register their own listeners here.
 */
package com.norletor.userserviceclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.norletor.userservice.IUserService;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Connection to UserService. Listeners are notified when the service connects or disconnects;
 * the service is bound when the first listener is added and unbound when the last one is removed.
 * Observables returned by getEntitlementSubjectWithUpdate remove their listener when disposed.
 */
public class UserServiceConnection {

    /**
     * Null until initUserServiceConnection runs; getInstance returns null before that.
     */
    private static UserServiceConnection sUserServiceConnectionInstance;
    /**
     * Stays false until the first connection callback, so listeners added earlier are not called
     * until notifyListeners runs.
     */
    private boolean bindResultReceived;
    private ServiceConnection serviceConnection;
    /**
     * Null while disconnected or unbound; notifyListener uses this to choose between the two
     * callbacks.
     */
    private IUserService userServiceConnection;
    private List<IUserServiceConnectionListener> listeners = new ArrayList<>();
    /**
     * Keeps a second listener from binding again while a bind is already in place.
     */
    private boolean bindCalled = false;
    private Context applicationContext;

    private static final String SMART_SIGN_IN = "com.norletor.smartsignin";
    private static final String SMART_USER_SERVICE = SMART_SIGN_IN + ".service.UserService";

    public interface IUserServiceConnectionListener {
        void onServiceConnected(IUserService userService);

        void onServiceDisconnected();
    }

    private UserServiceConnection(Context applicationContext) {
        bindResultReceived = false;
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bindResultReceived = true;
                Timber.d("UserService service connected.");
                userServiceConnection = IUserService.Stub.asInterface(service);
                notifyListeners();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                bindResultReceived = true;
                Timber.d("UserService service disconnected.");
                userServiceConnection = null;
                notifyListeners();
            }
        };
        this.applicationContext = applicationContext;
    }

    public static void initUserServiceConnection(Context applicationContext) {
        // Later calls are ignored, and the first context is kept.
        if (sUserServiceConnectionInstance == null) {
            sUserServiceConnectionInstance = new UserServiceConnection(applicationContext);
        }
    }

    public static UserServiceConnection getInstance() {
        return sUserServiceConnectionInstance;
    }

    public void addConnectionListener(IUserServiceConnectionListener listener) {
        // Duplicates are ignored, so a single remove takes a listener out completely.
        if (listeners.contains(listener)) {
            return;
        }

        if (!bindCalled) {
            bindCalled = true;
            initServiceConnection(applicationContext);
        }
        listeners.add(listener);
        // Can call the listener synchronously, before this method returns.
        notifyListener(listener);
    }

    public void removeConnectionListener(IUserServiceConnectionListener listener) {
        listeners.remove(listener);
        // Unbinds when the last listener leaves; the next add binds again.
        if (listeners.isEmpty()) {
            unbindService();
        }
    }

    private void notifyListener(IUserServiceConnectionListener listener) {
        if (bindResultReceived) {
            if (userServiceConnection == null) {
                listener.onServiceDisconnected();
            } else {
                listener.onServiceConnected(userServiceConnection);
            }
        }
    }

    private void notifyListeners() {
        for (IUserServiceConnectionListener listener : listeners) {
            notifyListener(listener);
        }
    }

    private void initServiceConnection(Context context) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(SMART_SIGN_IN, SMART_USER_SERVICE));
        // The boolean result is not checked; if binding fails, no callback arrives and listeners
        // are never notified.
        context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        if (serviceConnection != null && applicationContext != null) {
            applicationContext.unbindService(serviceConnection);
        }
        // Resetting these lets the next addConnectionListener bind anew, and keeps new listeners
        // waiting for a fresh callback instead of seeing stale state.
        bindCalled = false;
        bindResultReceived = false;
        userServiceConnection = null;
    }

    public BehaviorSubject<UserEntitlementState> getEntitlementSubject() {
        return EntitlementRetriever.getEntitlementSubject();
    }

    public AsyncSubject<UserInfo> getUserInfoSubject() {
        return UserInfoRetriever.getSubject();
    }

    public void userInfoRemoveAndAddListener() {
        // The new listener queries the service again, but a user-info subject that has already
        // completed keeps its first value.
        UserInfoRetriever.removeAndAddListener();
    }

    /**
     * @return entitlement observable that requests a fresh entitlement from the service and then mirrors the
     *         shared entitlement subject. Clients must dispose it, which removes its connection listener.
     */
    public Observable<UserEntitlementState> getEntitlementSubjectWithUpdate() {
        return EntitlementRetriever.getEntitlementSubjectWithUpdate();
    }

    /**
     * @return the shared entitlement subject; also adds a listener to the connection that requests a fresh
     *         entitlement and removes itself once a response arrives.
     */
    public Observable<UserEntitlementState> getEntitlementSubjectAndUpdate() {
        return EntitlementRetriever.getEntitlementSubjectAndUpdate();
    }

}
