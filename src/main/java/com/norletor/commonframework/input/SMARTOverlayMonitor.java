/*
 * Reports a remote service's overlay-window state: callers register a Listener to hear about
 * changes, and they can poll whether any overlay is visible. Each Listener owns one binder stub
 * for its whole life, so the same Listener object must be passed to set and to clear. Remote
 * failures are logged; isAnyOverlayVisible returns false when the call fails.
 */
package com.norletor.commonframework.input;

import android.os.Handler;
import android.os.ISMARTInputFilter;
import android.os.ISMARTOverlayWindowListener;
import android.os.RemoteException;
import android.util.Log;

public final class SMARTOverlayMonitor {

    private static final String TAG = "SMARTOverlayMonitor";

    private final ISMARTInputFilter mService;

    public SMARTOverlayMonitor(ISMARTInputFilter service) {
        mService = service;
    }

    /**
     * Set overlay window listener.
     * @param listener - listener to register.
     */
    public void setOverlayWindowListener(Listener listener) {
        try {
            mService.setOverlayWindowListener(listener.mListener);
        } catch (RemoteException e) {
            Log.e(TAG, "setOverlayWindowListener: ", e);
        }
    }

    /**
     * Clear overlay window listener.
     * @param listener - listener to unregister.
     */
    public void clearOverlayWindowListener(Listener listener) {
        try {
            mService.clearOverlayWindowListener(listener.mListener);
        } catch (RemoteException e) {
            Log.e(TAG, "clearOverlayWindowListener: ", e);
        }
    }

    public boolean isAnyOverlayVisible() {
        try {
            return mService.isAnyOverlayVisible();
        } catch (RemoteException e) {
            Log.e(TAG, "isAnyOverlayVisible: ", e);
            return false;
        }
    }

    public static abstract class Listener {
        /**
         * When a Handler is set, incoming binder calls are posted to its thread; with a null
         * Handler, onOverlayWindowChanged runs on the binder thread that delivered the call.
         */
        private final ISMARTOverlayWindowListener mListener = new ISMARTOverlayWindowListener.Stub(){
            @Override
            public void updateOverlayWindowsState() {
                if (mHandler != null) {
                    mHandler.post(mRunnable);
                } else {
                    mRunnable.run();
                }
            }
        };
        private final Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                onOverlayWindowChanged();
            }
        };
        private final Handler mHandler;

        /**
         * A null handler is accepted and makes callbacks run inline on the calling thread.
         */
        public Listener(Handler handler) {
            mHandler = handler;
        }

        public abstract void onOverlayWindowChanged();
    }
}
