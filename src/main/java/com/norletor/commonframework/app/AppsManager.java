package com.norletor.commonframework.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.norletor.commonframework.app.model.App;
import com.norletor.commonframework.app.model.AppInfo;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Allows to manage android apps through the AppsProxyService.
 */
public final class AppsManager {

    private static final String TAG = "AppsManager";

    private static final String SMART_APPS_MANAGER_PKG = "com.norletor.appsmanager";
    private static final String SMART_APPS_SERVICE = ".AppsProxyService";

    private final Handler uiHandler = new UiHandler(this);
    private IAppsService appsService;
    private IAppsManagerListener listener;

    /**
     * Runs on the main thread. appsService is set before subscribing, so isBound() is already true
     * by the time the listener hears onServiceConnected.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Returns the service object itself when it lives in this process, otherwise a binder
            // proxy.
            appsService = IAppsService.Stub.asInterface(binder);
            Log.d(TAG, " onServiceConnected() ");
            try {
                // If subscribing throws, appsService stays set but MSG_SERVICE_BOUND is never
                // posted.
                appsService.subscribe(appCallback);
                uiHandler.sendMessage(uiHandler.obtainMessage(UiHandler.MSG_SERVICE_BOUND));
            } catch (Exception e) {
                Log.e(TAG, "Cannot subscribe to AppsService ", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The message is handled later on the main looper, after appsService is cleared below,
            // so the listener sees isBound() as false.
            uiHandler.sendMessage(uiHandler.obtainMessage(UiHandler.MSG_SERVICE_UNBOUND));
            appsService = null;
            Log.d(TAG, " onServiceDisconnected() ");
        }
    };

    /**
     * Binder invokes these on its own thread pool; each call is handed to uiHandler so the
     * listener only ever runs on the main thread.
     */
    private final IAppCallback appCallback = new IAppCallback.Stub() {
        @Override
        public void onAppStateChanged(AppInfo appInfo) {
            uiHandler.sendMessage(uiHandler.obtainMessage(UiHandler.MSG_APP_STATE_CHANGED, appInfo));
        }

        @Override
        public void onAllAppsRequested(List<AppInfo> packageInfos) {
            uiHandler.sendMessage(uiHandler.obtainMessage(UiHandler.MSG_APPS_REQUESTED, packageInfos));
        }

        @Override
        public void onAllAppsForNotificationCenterRequested(List<AppInfo> packageInfos) {
            uiHandler.sendMessage(uiHandler.obtainMessage(UiHandler.MSG_APPS_FOR_NOTIFICATION_CENTER_REQUESTED, packageInfos));
        }

        @Override
        public void onAppStateRequested(AppInfo appInfo) {
            uiHandler.sendMessage(uiHandler.obtainMessage(UiHandler.MSG_APP_STATE_REQUESTED, appInfo));
        }
    };

    /**
     * Tells whether manager is bound to service or not.
     *
     * @return true if bound to service, false otherwise
     */
    public boolean isBound() {
        return appsService != null;
    }

    /**
     * Binds current AppsManager instance to the AppsProxyService.
     *
     * @param context calling context
     * @return attempt status. By the end of the method call AppsManager might not be bound to the service.
     */
    public boolean bindToService(Context context) {
        // Returns false when already bound, so false does not always mean the manager is unbound.
        if (isBound()) return false;
        Intent intent = new Intent();
        // Explicit component, here "com.norletor.appsmanager" /
        // "com.norletor.appsmanager.AppsProxyService".
        intent.setComponent(new ComponentName(SMART_APPS_MANAGER_PKG, SMART_APPS_MANAGER_PKG + SMART_APPS_SERVICE));
        try {
            // True only means the bind request was accepted; the connection arrives later through
            // serviceConnection.
            return context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(TAG, "Cannot bind to AppsManager service!", e);
            return false;
        }
    }

    /**
     * Unbinds from the AppsProxyService.
     * After calling unbind method listener will not be disconnected!
     *
     * @param context calling context
     * @return status of the method call
     */
    public boolean unbindService(Context context) {
        if (!isBound()) return false;
        // Drops callbacks still queued so none reach the listener after unbinding. Android does
        // not call onServiceDisconnected for an explicit unbind, so the listener gets no
        // disconnect notice here.
        uiHandler.removeCallbacksAndMessages(null);
        try {
            // A failed unsubscribe is only logged; unbinding still goes ahead.
            appsService.unsubscribe(appCallback);
        } catch (RemoteException e) {
            Log.e(TAG, "Cannot unsubscribe from AppsService!", e);
        }
        try {
            context.unbindService(serviceConnection);
            // Cleared only after a successful unbind; if unbindService throws, isBound() keeps
            // returning true.
            appsService = null;
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Cannot unbind from AppsService!", e);
            return false;
        }
    }

    /**
     * Sets listener to receive callbacks.
     *
     * @param listener callback receiver
     */
    public void setListener(IAppsManagerListener listener) {
        // Read on the main thread when messages are dispatched; with a null listener, incoming
        // messages are discarded, not held.
        this.listener = listener;
    }

    /**
     * Requests the list of all the apps' packages.
     *
     * @return status of the method call
     */
    public boolean requestAllBoardApps() {
        // Every request returns false at once when unbound; true means the call was sent. The
        // result comes back through the listener.
        if (!isBound()) return false;
        try {
            appsService.requestAllBoardApps();
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "Cannot request all board apps!", e);
            return false;
        }
    }

    /**
     * Requests the list of all the apps' packages for notification center.
     *
     * @return status of the method call
     */
    public boolean requestAllBoardAppsForNotificationCenter() {
        if (!isBound()) return false;
        try {
            appsService.requestAllBoardAppsForNotificationCenter();
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "Cannot request all board apps!", e);
            return false;
        }
    }

    /**
     * Requests App state from service.
     *
     * @param app of interest
     * @return status of the method call
     */
    public boolean requestBoardAppState(App app) {
        if (!isBound()) return false;
        try {
            appsService.requestBoardAppState(app);
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "Cannot request app state for package " + app, e);
            return false;
        }
    }

    /**
     * Installs specified app.
     *
     * @param app information about an app
     * @return status of the method call
     */
    public boolean install(App app) {
        if (!isBound()) return false;
        try {
            appsService.install(app);
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "Cannot install app! " + app, e);
            return false;
        }
    }

    /**
     * Deletes specified app.
     *
     * @param packageName to delete
     * @return status of the method call
     */
    public boolean delete(String packageName) {
        if (!isBound()) return false;
        try {
            appsService.deleteByPackage(packageName);
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "Cannot delete app by its package " + packageName, e);
            return false;
        }
    }

    /**
     * Stops specified app.
     *
     * @param packageName to stop
     * @return status of the method call
     */
    public boolean stopApp(String packageName) {
        if (!isBound()) return false;
        try {
            appsService.stopApp(packageName);
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "Cannot stop app by its package " + packageName, e);
            return false;
        }
    }

    /**
     * Enables or disables notifications for specified app.
     *
     * @param packageName of the app
     * @param enabled     whether notifications should be enabled
     * @return status of the method call
     */
    public boolean setNotificationsEnabledForPackage(String packageName, boolean enabled) {
        if (!isBound()) return false;
        try {
            appsService.setNotificationsEnabledForPackage(packageName, enabled);
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "Can't set notification enabled for package: " + packageName, e);
            return false;
        }
    }

    /**
     * Callback interface for AppsManager.
     */
    public interface IAppsManagerListener {

        /**
         * Notifies interested parties about an app state change.
         *
         * @param appInfo about app that changed its state
         */
        void onAppStateChanged(AppInfo appInfo);

        /**
         * Provides with the requested list of all the apps from the service.
         *
         * @param packageInfos list of {@link AppInfo}
         */
        void onAllAppsRequested(List<AppInfo> packageInfos);

        /**
         * Provides with the requested list of all the apps from the service for notification center.
         *
         * @param packageInfos list of {@link AppInfo}
         */
        void onAllAppsForNotificationCenterRequested(List<AppInfo> packageInfos);

        /**
         * Provides with the requested apps state of interest.
         *
         * @param appInfo state of interest
         */
        void onAppStateRequested(AppInfo appInfo);

        /**
         * Notifies that AppsManager has successfully connected to the AppsProxyService.
         */
        void onServiceConnected();

        /**
         * Notifies that AppsManager has lost its connection to the AppsProxyService.
         */
        void onServiceDisconnected();

    }

    /**
     * Internal Handler that is responsible for the messages dispatching.
     */
    private static final class UiHandler extends Handler {

        /**
         * The what codes that pair each posted payload with its listener method in handleMessage.
         */
        static final int MSG_APP_STATE_CHANGED = 100;
        static final int MSG_APPS_REQUESTED = 102;
        static final int MSG_APP_STATE_REQUESTED = 103;
        static final int MSG_APPS_FOR_NOTIFICATION_CENTER_REQUESTED = 104;

        static final int MSG_SERVICE_UNBOUND = 301;
        static final int MSG_SERVICE_BOUND = 300;

        /**
         * A weak reference so messages still waiting in the main queue do not keep the manager
         * alive.
         */
        private final WeakReference<AppsManager> weakManager;

        UiHandler(AppsManager manager) {
            // Bound to the main looper no matter which thread creates the manager or posts
            // messages.
            super(Looper.getMainLooper());
            weakManager = new WeakReference<>(manager);
        }

        /**
         * The casts rely on each message code being posted with the matching payload type in
         * appCallback.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            final AppsManager manager = weakManager.get();
            // Messages that arrive after the manager is collected or while no listener is set are
            // dropped silently.
            if (manager == null || manager.listener == null) return;
            switch (msg.what) {
                case MSG_APP_STATE_CHANGED:
                    manager.listener.onAppStateChanged((AppInfo) msg.obj);
                    break;
                case MSG_APPS_REQUESTED:
                    manager.listener.onAllAppsRequested((List<AppInfo>) msg.obj);
                    break;
                case MSG_APP_STATE_REQUESTED:
                    manager.listener.onAppStateRequested((AppInfo) msg.obj);
                    break;
                case MSG_SERVICE_BOUND:
                    manager.listener.onServiceConnected();
                    break;
                case MSG_SERVICE_UNBOUND:
                    manager.listener.onServiceDisconnected();
                    break;
                case MSG_APPS_FOR_NOTIFICATION_CENTER_REQUESTED:
                    manager.listener.onAllAppsForNotificationCenterRequested((List<AppInfo>) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
