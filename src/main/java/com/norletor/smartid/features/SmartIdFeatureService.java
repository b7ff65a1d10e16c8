/*
 * Android service that hosts a single in-process feature client and exposes it to bound callers
 * through a binder stub. Each binder call first passes init, which succeeds only after device
 * setup is complete and then starts the service so it keeps running after clients unbind. Results
 * flow from the client's Rx types back to the caller's callback as strings. Observers get a
 * dispose handle that cancels their subscription inside this process.
 */
package com.norletor.smartid.features;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.norletor.smartid.IAsyncDisposableListener;
import com.norletor.smartid.IAsyncListener;
import com.norletor.smartid.IDisposeListener;
import com.norletor.smartid.ISmartIdFeatureService;

import io.reactivex.disposables.Disposable;

public class SmartIdFeatureService extends Service {
    /**
     * Explicit component naming this class inside the com.norletor.smartregion package; clients
     * bind with it and init starts the service with it.
     */
    public static final Intent SERVICE_INTENT = new Intent().setClassName("com.norletor.smartregion", SmartIdFeatureService.class.getName());

    private static final String TAG = "SmartIdFeatureService";
    private static final String USER_SETUP_COMPLETE = "user_setup_complete";
    private static final int UNCOMPLETED = 0;
    private static final int COMPLETED = 1;
    private volatile boolean isInited = false;
    private volatile SmartIdFeatureClient smartIdFeatureClient;

    /**
     * Synchronized so that concurrent binder calls create the client, and with it the cache and
     * its periodic pull, only once.
     */
    private synchronized SmartIdFeatureClient getSmartIdFeatureClient() {
        if (smartIdFeatureClient == null) {
            smartIdFeatureClient = new SmartIdFeatureClientImplementation(getApplicationContext());
        }
        return smartIdFeatureClient;
    }

    /**
     * Reads the secure user_setup_complete setting, where 1 means setup is done. Before that, each
     * call returns false and the setting is read again on the next call; a read failure also
     * returns false. After the first success, later calls return true without reading the setting.
     */
    private synchronized boolean init(Context context) {
        if (!isInited) {
            boolean setupCompleted;
            try {
                setupCompleted = Settings.Secure.
                        getInt(context.getContentResolver(), USER_SETUP_COMPLETE, UNCOMPLETED) == COMPLETED;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                return false;
            }
            if (setupCompleted) {
                Log.d(TAG, "Service init");
                // Starting the service, not just binding to it, keeps it alive after the last
                // client unbinds.
                startService(SERVICE_INTENT);
                isInited = true;
            } else {
                Log.w(TAG, "Try to access ID features before setup completed");
            }
        }
        return isInited;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Service sticky start");
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each onBind returns a new stub, and all stubs share one client. A call with a null
        // callback does nothing, since there is nowhere to report to.
        return new ISmartIdFeatureService.Stub() {
            @Override
            public void pullFeatures(IAsyncListener callback) throws RemoteException {
                if (callback != null) {
                    if (!init(getApplicationContext())) {
                        callback.onError("Service init failed");
                        return;
                    }
                    // Success is reported as an empty string, which the client discards; errors
                    // are sent as the Throwable's toString.
                    getSmartIdFeatureClient().pullFeatures()
                            .subscribe(
                                    () -> callback.onSuccess(""),
                                    error -> callback.onError(error.toString()));
                }
            }

            @Override
            public void getFeatureEnabled(String featureName, IAsyncListener callback) throws RemoteException {
                if (callback != null) {
                    if (!init(getApplicationContext())) {
                        callback.onError("Service init failed");
                        return;
                    }
                    // The flag is sent as "true" or "false", matching parseBoolean on the
                    // receiving side.
                    getSmartIdFeatureClient().getFeatureEnabled(featureName)
                            .subscribe(
                                    enabled -> callback.onSuccess(enabled.toString()),
                                    error -> callback.onError(error.toString()));
                }
            }

            @Override
            public void observeFeatureEnabled(String featureName, IAsyncDisposableListener callback) throws RemoteException {
                if (callback != null) {
                    if (!init(getApplicationContext())) {
                        callback.onError("Service init failed");
                        return;
                    }
                    Disposable featureDisposable = getSmartIdFeatureClient().observeFeatureEnabled(featureName)
                            .subscribe(
                                    enabled -> {
                                        // A RemoteException, such as one raised when the caller's
                                        // process has died, is logged rather than thrown, so the
                                        // stream keeps running until it is disposed.
                                        try {
                                            callback.onSuccess(enabled.toString());
                                        } catch (RemoteException e) {
                                            Log.w(TAG, "Observer callback failed", e);
                                        }
                                    },
                                    error -> {
                                        try {
                                            callback.onError(error.toString());
                                        } catch (RemoteException e) {
                                            Log.w(TAG, "Observer callback failed", e);
                                        }
                                    });

                    // The handle is sent after subscribing, so values may reach the caller before
                    // it does. The caller calls onDispose to dispose featureDisposable, which also
                    // detaches its listener from the cache.
                    callback.onDisposeListenerSetup(new IDisposeListener.Stub() {
                        @Override
                        public void onDispose() throws RemoteException {
                            featureDisposable.dispose();
                        }
                    });
                }
            }
        };
    }
}
