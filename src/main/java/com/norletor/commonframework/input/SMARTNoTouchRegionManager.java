/*
 * Keeps one no-touch region registered with a remote input filter service for as long as a given
 * view is attached to a window. An attach-state listener adds a region using the view's window
 * token on attach and removes it on detach. setNoTouchRegion stores the shape and sends it as soon
 * as a handle exists. The handle and the shape live in volatile fields that callers and the
 * listener share. destroy removes the listener and then runs the detach path itself.
 */
package com.norletor.commonframework.input;

import android.content.Context;
import android.graphics.Region;
import android.os.IBinder;
import android.os.ISMARTInputFilter;
import android.util.Log;
import android.view.View;

public final class SMARTNoTouchRegionManager {

    private static final boolean DEBUG = true;

    private static final String TAG = "SMARTNoTouchRegionManager";

    private final View mView;
    private final ViewStateChangeListener mViewStateListener = new ViewStateChangeListener();
    private final String mPackageName;
    private ISMARTInputFilter mService;

    /**
     * Null until addNoTouchRegion returns a handle, and set back to null on detach; it is the only
     * state that marks the region as attached.
     */
    private volatile NoTouchRegionHandle mRegionId = null;
    /**
     * Last shape passed to setNoTouchRegion; it is kept across a detach, so the next attach sends
     * it again.
     */
    private volatile NoTouchRegion mRegion = null;

    private SMARTNoTouchRegionManager(ISMARTInputFilter service, View view, String packageName) {
        if (DEBUG) {
            Log.d(TAG, "constructor: service:" + service + " view:" + view
                    + " package:" + packageName);
        }
        mService = service;
        mView = view;
        mPackageName = packageName;

        // The listener is added before the token check so that a later attach is caught; for a
        // view that is already attached, the callback is called directly, because the framework
        // fires it only when attachment happens.
        mView.addOnAttachStateChangeListener(mViewStateListener);
        if (view.getWindowToken() == null) {
            Log.d(TAG, "constructor: window token is null - wait for the window attachment");
        } else {
            mViewStateListener.onViewAttachedToWindow(view);
        }
    }

    public static SMARTNoTouchRegionManager create(Context context, View view) {
        ISMARTInputFilter service;
        try {
            IBinder serviceBinder = (IBinder)
                    context.getSystemService("SMARTInputFilter");
            service = serviceBinder != null ?
                    ISMARTInputFilter.Stub.asInterface(serviceBinder) : null;
        } catch (Exception e) {
            // nop
            service = null;
        }
        if (service == null) {
            Log.e(TAG, "constructor: service is null");
            return null;
        }
        // freeRegions stays 0 if the query throws, so a failing service is handled like one with
        // no free regions and create returns null.
        int freeRegions = 0;
        try {
            freeRegions = service.getAvailableNoTouchRegions();
        } catch (Exception e) {
            // nop
        }
        if (freeRegions == 0) {
            Log.e(TAG, "constructor: no free regions left");
            return null;
        }
        // There are probably free regions to create the manager
        return new SMARTNoTouchRegionManager(service, view, context.getPackageName());
    }

    /**
     * Calculate region occupied by view on screen.
     * @param view - view to create region for.
     * @return - region occupied by view on screen.
     */
    public static NoTouchRegion getViewRegion(View view) {
        final int[] position = new int[2];
        view.getLocationOnScreen(position);
        // Width and height come from right minus left and bottom minus top; for example, a 200x100
        // view at screen (40, 300) gives the rectangle (40, 300) to (240, 400).
        Region region = new Region(position[0], position[1],
                position[0] + view.getRight() - view.getLeft(),
                position[1] + view.getBottom() - view.getTop());
        return new NoTouchRegion(region);
    }

    /**
     * Whether the region was added to global no touch regions manager.
     * @return - true if region was added and false otherwise.
     */
    public boolean isRegionAttached() {
        return mRegionId != null;
    }

    public void setNoTouchRegion(NoTouchRegion region) {
        if (DEBUG) Log.d(TAG, "setNoTouchRegion: regionId:" + mRegionId + " region:" + region );
        mRegion = region;
        // Without a handle the shape is only stored; the attach callback calls updateNoTouchRegion
        // after a handle arrives.
        if (mRegionId == null) {
            // wait until we'll get region id
            Log.e(TAG, "setNoTouchRegion: regionId is null");
        } else {
            updateNoTouchRegion();
        }
    }

    private void updateNoTouchRegion() {
        // Each volatile field is read once into a local, so a change from another thread cannot
        // land between the null check and the service call.
        NoTouchRegion region = mRegion;
        NoTouchRegionHandle regionId = mRegionId;
        if (region != null && regionId != null) {
            try {
                mService.updateNoTouchRegion(regionId, region);
            } catch (Exception e) {
                Log.d(TAG, "updateNoTouchRegion: exception: ", e);
            }
        }
    }

    public void destroy() {
        mView.removeOnAttachStateChangeListener(mViewStateListener);
        // Calling the detach path directly releases the handle even while the view is still
        // attached, since no detach callback will come after the listener is removed.
        mViewStateListener.onViewDetachedFromWindow(mView);
    }

    private final class ViewStateChangeListener implements View.OnAttachStateChangeListener {
        @Override
        public void onViewAttachedToWindow(View view) {
            if (DEBUG) {
                Log.d(TAG, "onViewAttachedToWindow: view:" + view + " regionId:"
                        + String.valueOf(mRegionId));
            }
            // While a handle is held, a second attach adds no second region.
            if (mRegionId == null) {
                try {
                    mRegionId = mService.addNoTouchRegion(view.getWindowToken(), mPackageName);
                } catch (Exception e) {
                    Log.d(TAG, "addNoTouchRegion exception: ", e);
                }
                // This runs even if the add threw; with a null handle it sends nothing.
                updateNoTouchRegion();
            } else {
                Log.e(TAG, "onViewAttachedToWindow: region is already registered");
            }
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            // it goes even for not attached windows
            if (DEBUG) {
                Log.d(TAG, "onViewDetachedFromWindow: view:" + view + " regionId:"
                        + String.valueOf(mRegionId));
            }
            if (mRegionId != null) {
                try {
                    mService.removeNoTouchRegion(mRegionId);
                } catch (Exception e) {
                    Log.d(TAG, "onViewDetachedFromWindow: exception: ", e);
                } finally {
                    // The handle is cleared in finally so that it is dropped even if removal
                    // throws, and the next attach then asks for a new one.
                    mRegionId = null;
                }
            } else {
                Log.e(TAG, "onViewDetachedFromWindow: region is not registered");
            }
        }
    }
}
