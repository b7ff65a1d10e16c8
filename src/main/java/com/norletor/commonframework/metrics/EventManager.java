/*
 * Forwards analytics requests from app code to a remote report service, reached through an
 * explicit component, and queues them on the main thread until the service's binder is available.
 * Each public request method only posts a Message to QueueMessagesHandler. The ServiceConnection
 * publishes the binder through a shared AtomicReference and then posts SEND_CACHED_EVENTS, so the
 * handler drains its cache in arrival order. When a bind fails or the service disconnects,
 * reconnectHandler retries every 20 seconds until onServiceConnected cancels the pending retry.
 * One process-wide instance also records the app's version data and id once, at construction.
 */
package com.norletor.commonframework.metrics;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicReference;

public final class EventManager {
    private static final String TAG = "CF:EventManager";
    /**
     * Turns on verbose logging only for userdebug builds; every Log.d call in this class and its
     * nested handler is guarded by this flag.
     */
    private static final boolean DEBUG =
            "userdebug".equals(Build.TYPE);

    /**
     * Delay in milliseconds (20 s) between a failed or lost binding and the next bind attempt.
     */
    private static final int RECONNECT_DELAY = 20000;

    /**
     * Built once and shared by every bind attempt; the explicit component makes bindService target
     * only the report proxy service.
     */
    private static final Intent REPORT_SERVICE_INTENT = new Intent()
            .setComponent(new ComponentName(MetricsConstants.SMART_EVENT_MANAGER_PKG,
                    MetricsConstants.REPORT_SERVICE_CLASS_NAME));

    /**
     * Created lazily by getInstance and never cleared, so the instance lasts for the life of the
     * process.
     */
    private static EventManager eventManagerInstance;

    /**
     * Filled once by setAppProperties during construction; getAppProperties hands out this same
     * map.
     */
    private final Map<String, String> applicationProperties = new ArrayMap<>();

    private final Context applicationContext;

    /**
     * Holds the current remote binder, or null while unbound or disconnected; queueHandler reads
     * it on the main thread while the connection callbacks replace it.
     */
    private final AtomicReference<IAnalyticsService> analyticsService = new AtomicReference<>(null);

    private final QueueMessagesHandler queueHandler = new QueueMessagesHandler(analyticsService);
    /**
     * The no-argument Handler takes the looper of the thread running the constructor, so the first
     * getInstance call must come from a thread that has a Looper; retries run on that thread.
     */
    private final Handler reconnectHandler = new Handler();
    /**
     * If the bind still fails, this runnable queues itself again, so attempts repeat every
     * RECONNECT_DELAY until one succeeds.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (DEBUG)
                Log.d(TAG, " reconnecting to service ");
            if (!bindToService()) {
                scheduleReconnect();
            }
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Cancels any pending retry first, so a delayed bind does not run while a connection
            // is already live.
            reconnectHandler.removeCallbacks(reconnectRunnable);
            analyticsService.set(IAnalyticsService.Stub.asInterface(iBinder));
            // Posting SEND_CACHED_EVENTS wakes the handler even when no new request arrives, so
            // requests cached while disconnected are delivered now.
            queueHandler.sendMessage(queueHandler.obtainMessage(
                    QueueMessagesHandler.SEND_CACHED_EVENTS));
            if (DEBUG)
                Log.d(TAG, " onServiceConnected() ");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With the reference cleared, every later request goes to the cache until a new binder
            // is set.
            analyticsService.set(null);
            if (DEBUG)
                Log.d(TAG, " onServiceDisconnected() ");
            scheduleReconnect();
        }
    };

    /**
     * Binding starts at once; if bindService returns false or throws, the first retry runs after
     * RECONNECT_DELAY.
     */
    private EventManager(Context context) {
        applicationContext = context.getApplicationContext();
        setAppProperties();

        if (!bindToService()) {
            scheduleReconnect();
        }
    }

    /**
     * Creation is checked again under the class lock; only the first caller's context is used, and
     * later contexts are ignored.
     */
    public static EventManager getInstance(Context context) {
        if (eventManagerInstance == null) {

            synchronized (EventManager.class) {
                if (eventManagerInstance == null) {
                    eventManagerInstance = new EventManager(context);
                }
            }

        }
        return eventManagerInstance;
    }

    /**
     * Returns the result of bindService, or false when it throws. True only means the request was
     * accepted; the binder arrives later in onServiceConnected.
     */
    private boolean bindToService() {
        if (DEBUG) {
            Log.d(TAG, "bindToService was called");
        }
        try {
            if (DEBUG) {
                Log.d(TAG, "binding ReportService");
            }
            return applicationContext.bindService(
                    REPORT_SERVICE_INTENT, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(TAG, "Cannot bind to EventManager service!", e);
        }
        return false;
    }

    private boolean unbindService(Context context) {
        // Unbinds only while a binder is held; returns false when none is set or unbindService
        // throws.
        if (analyticsService.get() == null) {
            return false;
        }

        try {
            context.unbindService(serviceConnection);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Cannot unbind from EventManager!", e);
        }

        return false;
    }

    private void scheduleReconnect() {
        if (DEBUG)
            Log.d(TAG, " reconnecting to service (with delay) ");
        // Removing before posting keeps at most one retry pending, even when a disconnect and a
        // failed bind both schedule one.
        reconnectHandler.removeCallbacks(reconnectRunnable);
        reconnectHandler.postDelayed(reconnectRunnable, RECONNECT_DELAY);
    }

    /**
     * Request methods return as soon as the message is posted; the service sees the request later,
     * on the main thread.
     */
    public void setEnabled(boolean isEnabled) {
        queueHandler.sendMessage(
                queueHandler.obtainMessage(QueueMessagesHandler.SET_ENABLED, isEnabled));
    }

    public void setTesting() {
        queueHandler.sendMessage(queueHandler.obtainMessage(QueueMessagesHandler.SET_TESTING));
    }

    public void flush() {
        queueHandler.sendMessage(queueHandler.obtainMessage(QueueMessagesHandler.FLUSH));
    }

    /**
     * A null bundle is still queued, but it is dropped at delivery because processMessage checks
     * msg.obj with instanceof.
     */
    public void trackEvent(Context context, Bundle bundle) {
        queueHandler.sendMessage(
                queueHandler.obtainMessage(QueueMessagesHandler.TRACK_EVENT, bundle));
    }

    public void registerSuperProperty(Context context, Bundle bundle) {
        queueHandler.sendMessage(
                queueHandler.obtainMessage(QueueMessagesHandler.REGISTER_SUPER_PROPERTY, bundle));
    }

    public void unregisterSuperProperty(Context context, String s) {
        queueHandler.sendMessage(
                queueHandler.obtainMessage(QueueMessagesHandler.UNREGISTER_SUPER_PROPERTY, s));
    }

    /**
     * If the PackageInfo lookup fails, both version keys stay absent but the application id is
     * still recorded.
     */
    private void setAppProperties() {
        PackageInfo packageInfo;
        try {
            packageInfo = applicationContext.getPackageManager().getPackageInfo(
                    applicationContext.getPackageName(), 0);
            // The build-number key receives versionName, and the version key receives versionCode
            // as decimal text, so a code of 21 is stored as "21".
            applicationProperties.put(MetricsConstants.mpevent_param_iq_app_build_number,
                    packageInfo.versionName);
            applicationProperties.put(MetricsConstants.mpevent_param_iq_app_version,
                    String.valueOf(packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Outside an incoming binder call, Binder.getCallingUid() returns this process's own uid.
        String appID = applicationContext.getPackageManager()
                .getNameForUid(Binder.getCallingUid());
        applicationProperties.put(MetricsConstants.mpevent_param_application_id, appID);

        if (DEBUG) {
            for (Map.Entry<String, String> entry : applicationProperties.entrySet()) {
                Log.d(TAG, "app property: " + entry.getKey()+ ":" + entry.getValue());
            }
        }
    }

    /**
     * Returns the internal map itself, so callers see and can change the same instance.
     */
    public Map<String, String> getAppProperties() {
        return applicationProperties;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Caches messages until the analytics service is connected, then forwards them to it
    private final static class QueueMessagesHandler extends Handler {
        /**
         * SEND_CACHED_EVENTS only triggers a drain; it is never cached, and processMessage has no
         * case for it.
         */
        private static final int SEND_CACHED_EVENTS      = 200;
        private static final int TRACK_EVENT             = 300;
        private static final int SET_ENABLED             = 400;
        private static final int SET_TESTING             = 401;
        private static final int FLUSH                   = 402;
        private static final int REGISTER_SUPER_PROPERTY = 500;
        private static final int UNREGISTER_SUPER_PROPERTY = 501;

        private final AtomicReference<IAnalyticsService> analyticsService;

        /**
         * Holds copies of requests received while no binder was set, oldest first; it is touched
         * only from handleMessage on the main looper.
         */
        private final Queue<Message> messagesCache = new ArrayDeque<>();

        QueueMessagesHandler(AtomicReference<IAnalyticsService> serviceOfFeedback) {
            // Bound to the main looper, so caching and delivery happen on the main thread
            // whichever thread calls the public methods.
            super(Looper.getMainLooper());
            this.analyticsService = serviceOfFeedback;
        }

        /**
         * Without a binder the message is cached. With one, the cache is drained oldest first and
         * then the current message is sent, which keeps arrival order. A DeadObjectException stops
         * the drain, caches the current message and returns; any other RemoteException drops that
         * entry and moves on.
         */
        @Override
        public void handleMessage(Message msg) {
            if (DEBUG && msg.what == SEND_CACHED_EVENTS) {
                Log.d(TAG, "try to send cached events");
            }

            IAnalyticsService service = analyticsService.get();
            if (service == null) {
                cacheMessage(msg);
                return;
            }

            while (!messagesCache.isEmpty()) {
                // element() peeks without removing, so an entry leaves the cache only after it was
                // sent or failed with a non-fatal RemoteException.
                final Message message = messagesCache.element();
                try {
                    processMessage(service, message);
                } catch (DeadObjectException e) {
                    Log.e(TAG, "Failed process message: " + message.what, e);
                    cacheMessage(msg);
                    return;
                } catch (RemoteException e) {
                    Log.e(TAG, "Ignoring failed message: " + message.what, e);
                }

                // Recycles the copy made in cacheMessage; the incoming msg itself is recycled by
                // Looper after handleMessage returns.
                messagesCache.remove().recycle();
            }

            try {
                processMessage(service, msg);
            } catch (DeadObjectException e) {
                Log.e(TAG, "Failed process message: " + msg.what, e);
                cacheMessage(msg);
            } catch (RemoteException e) {
                Log.e(TAG, "Ignoring failed message: " + msg.what, e);
            }
        }

        /**
         * A copy is stored because Looper recycles msg once handleMessage returns;
         * SEND_CACHED_EVENTS carries no request and is skipped.
         */
        private void cacheMessage(Message msg) {
            if (msg.what == SEND_CACHED_EVENTS) {
                return;
            }

            if (DEBUG) {
                Log.d(TAG, "caching msg");
            }
            messagesCache.add(Message.obtain(msg));
        }

        /**
         * Makes one service call chosen by msg.what. A payload of the wrong type or null, or an
         * unknown code, does nothing.
         */
        private void processMessage(IAnalyticsService service, Message msg)
                throws RemoteException {
            switch (msg.what) {
                case TRACK_EVENT:
                    if (msg.obj instanceof Bundle) {
                        if (DEBUG) Log.d(TAG, "request track event");
                        service.track((Bundle) msg.obj);
                    }
                    break;
                case SET_ENABLED:
                    if (msg.obj instanceof Boolean) {
                        if (DEBUG) Log.d(TAG, "request Set enabled");
                        service.setEnabled((Boolean) msg.obj);
                    }
                    break;
                case SET_TESTING:
                    if (DEBUG) Log.d(TAG,"request Set testing");
                    service.setTesting();
                    break;
                case FLUSH:
                    if (DEBUG) Log.d(TAG,"request Flush");
                    service.flush();
                    break;
                case REGISTER_SUPER_PROPERTY:
                    if (msg.obj instanceof Bundle) {
                        if (DEBUG) Log.d(TAG, "request register super property");
                        service.registerSuperProperty((Bundle) msg.obj);
                    }
                    break;
                case UNREGISTER_SUPER_PROPERTY:
                    if (msg.obj instanceof String) {
                        if (DEBUG) Log.d(TAG, "request unregister super property");
                        service.unregisterSuperProperty((String) msg.obj);
                    }
                    break;
            }
        }
    }
}
