/*
 * Wraps the update-service binder so a caller can be alarmed after a number of user activities.
 * create looks the binder up by service name and wraps it. subscribe and unsubscribe hand the
 * service the stub held inside an AlarmListener, and the service later calls that stub, which
 * reposts onAlarm to the listener's Handler. Remote failures are logged and swallowed, so callers
 * never see RemoteException.
 */
package com.norletor.commonframework;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.ISMARTAlarmListener;
import android.os.ISMARTUpdateService;
import android.os.RemoteException;
import android.util.Log;

/**
 * Client-side wrapper over the "SMARTUpdateService" system service. create returns null when the
 * board has no such service.
 */
public final class SMARTUpdateService {
    private static final String TAG = "SMARTUpdateService";

    /**
     * The public constructor does not check its argument; only instances built through create are
     * known to hold a binder.
     */
    private final ISMARTUpdateService mService;

    public SMARTUpdateService(ISMARTUpdateService service) {
        mService = service;
    }

    public static SMARTUpdateService create(Context context) {
        ISMARTUpdateService service = ISMARTUpdateService.Stub.asInterface(
                (IBinder) context.getSystemService("SMARTUpdateService"));
        return service != null ? new SMARTUpdateService(service) : null;
    }

    /**
     * The listener's alarm fires once the user has been active activityCount times. Unsubscribe
     * with the same listener.
     */
    public void subscribeUserActivity(int activityCount, AlarmListener listener) {
        try {
            // The service only ever sees mListener, so unsubscribe has to receive this same
            // AlarmListener instance.
            mService.subscribeUserActivity(activityCount, listener.mListener);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed subscribe user activity", e);
        }
    }

    public void unsubscribeUserActivity(AlarmListener listener) {
        try {
            mService.unsubscribeUserActivity(listener.mListener);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed unsubscribe user activity", e);
        }
    }

    /**
     * Override onAlarm; it runs on the given handler's thread.
     */
    public static abstract class AlarmListener {
        /**
         * The service calls this on a binder thread, and the post moves onAlarm to mHandler's
         * thread. mHandler is assigned after this initializer runs, but it is read only when an
         * alarm arrives.
         */
        final ISMARTAlarmListener mListener = new ISMARTAlarmListener.Stub() {
            @Override
            public void onAlarm() {
                mHandler.post(AlarmListener.this::onAlarm);
            }
        };

        private final Handler mHandler;

        public AlarmListener(Handler handler) {
            mHandler = handler;
        }

        public abstract void onAlarm();
    }
}
