/*
 * Owns one AppsManager and fans out its callbacks. The constructor creates the manager, attaches a
 * single internal listener and binds to the service. That internal listener then relays each
 * callback to every registered AppsManagerListener. The request and action methods pass straight
 * through to AppsManager and return its result. deleteAppDbRecord instead goes to the app's
 * database writer. Listeners can be added and removed at any time, and the set holds each one only
 * once.
 */
package com.norletor.homescreen.utils.apps;

import android.app.Application;
import android.util.Log;

import com.norletor.commonframework.app.AppsManager;
import com.norletor.commonframework.app.AppsManager.IAppsManagerListener;
import com.norletor.commonframework.app.model.App;
import com.norletor.commonframework.app.model.AppInfo;
import com.norletor.homescreen.HomeScreenApp;

import java.util.HashSet;
import java.util.List;

public final class AppsManagerWrapper {

    private static final String TAG = "AppsManagerWrapper";
    /**
     * A HashSet keeps a listener added twice from being notified twice. Listeners must not add or
     * remove themselves inside a callback, because the for-each loops over this set would then
     * throw ConcurrentModificationException.
     */
    private final HashSet<AppsManagerListener> listeners = new HashSet<>();

    /**
     * The single listener given to AppsManager; every callback except the notification-center one
     * is logged and copied to each entry of listeners.
     */
    private final IAppsManagerListener appsListener = new IAppsManagerListener() {
        @Override
        public void onAppStateChanged(final AppInfo appInfo) {
            Log.d(TAG, "onAppStateChanged() " + appInfo);
            for (AppsManagerListener listener : listeners) {
                listener.onAppStateChanged(appInfo);
            }
        }

        @Override
        public void onAppStateRequested(AppInfo appInfo) {
            Log.d(TAG, "onAppStateRequested() " + appInfo);
            for (AppsManagerListener listener : listeners) {
                listener.onAppStateRequested(appInfo);
            }
        }

        @Override
        public void onAllAppsRequested(final List<AppInfo> list) {
            Log.d(TAG, "onAllAppsRequested() " + list.size());
            for (AppsManagerListener listener : listeners) {
                listener.onAllAppsRequested(list);
            }
        }

        // Not forwarded, so registered listeners never receive this callback through the wrapper.
        @Override
        public void onAllAppsForNotificationCenterRequested(List<AppInfo> list) {
        }

        @Override
        public void onServiceConnected() {
            Log.d(TAG, "onServiceConnected()");
            for (AppsManagerListener listener : listeners) {
                listener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected() {
            Log.d(TAG, "onServiceDisconnected()");
            for (AppsManagerListener listener : listeners) {
                listener.onServiceDisconnected();
            }
        }
    };


    private final AppsManager appsManager;

    /**
     * The listener is attached before binding, so any callback from the connection already reaches
     * appsListener. Callbacks that arrive before addListener is called reach no one.
     */
    public AppsManagerWrapper(final Application context) {
        appsManager = new AppsManager();
        appsManager.setListener(appsListener);
        appsManager.bindToService(context);
    }

    /**
     * A duplicate only logs; the set is unchanged.
     */
    public void addListener(AppsManagerListener listener) {
        if (!listeners.add(listener)) {
            Log.d(TAG, "This listener " + listener + "is already registered!");
        }
        Log.d(TAG, "addListener() size " + listeners.size());
    }

    /**
     * Removing a listener that was never added only logs.
     */
    public void removeListener(AppsManagerListener listener) {
        if (!listeners.remove(listener)) {
            Log.d(TAG, "This listener " + listener + "is not registered!");
        }
        Log.d(TAG, "removeListener() size " + listeners.size());
    }

    public boolean requestAllBoardApps() {
        return appsManager.requestAllBoardApps();
    }

    public boolean requestBoardAppState(App appInfo) {
        return appsManager.requestBoardAppState(appInfo);
    }

    public boolean install(final App info) {
        return appsManager.install(info);
    }

    public boolean delete(final String packageName) {
        return appsManager.delete(packageName);
    }

    public void stopApplication(final String applicationId) {
        appsManager.stopApp(applicationId);
    }

    /**
     * Touches only the local database through HomeScreenApp, not AppsManager.
     */
    public void deleteAppDbRecord(final String packageName) {
        HomeScreenApp.getInstance().getDatabaseWriter()
                .deleteByPackageAndType(packageName);
    }

    /**
     * No-op adapter, so subclasses override only the callbacks they need.
     */
    public static class AppsManagerListener implements IAppsManagerListener {

        @Override
        public void onAppStateChanged(AppInfo appInfo) {
        }

        @Override
        public void onAppStateRequested(AppInfo appInfo) {
        }

        @Override
        public void onAllAppsRequested(List<AppInfo> appInfos) {
        }

        @Override
        public void onAllAppsForNotificationCenterRequested(List<AppInfo> appInfos) {
        }

        @Override
        public void onServiceConnected() {
        }

        @Override
        public void onServiceDisconnected() {
        }
    }
}
