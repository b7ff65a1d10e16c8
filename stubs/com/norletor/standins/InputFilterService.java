/*
 * Stand-in for the board's input filter platform service ("SMARTInputFilter"), which only the
 * board's system image has. It keeps the registered input receivers with their filters, hands out
 * and tracks no-touch regions up to the board's limit, and tells overlay listeners when an overlay
 * window is shown or hidden.
 */
package com.norletor.standins;

import android.os.IBinder;
import android.os.ISMARTInputFilter;
import android.os.ISMARTOverlayWindowListener;
import android.os.RemoteException;
import android.view.ISMARTInputReceiver;

import com.norletor.commonframework.input.InputEventFilter;
import com.norletor.commonframework.input.NoTouchRegion;
import com.norletor.commonframework.input.NoTouchRegionHandle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InputFilterService extends ISMARTInputFilter.Stub {
    static final int MAX_NO_TOUCH_REGIONS = 8;

    private final Map<IBinder, InputEventFilter> receivers = new LinkedHashMap<>();
    private final Map<NoTouchRegionHandle, NoTouchRegion> regions = new LinkedHashMap<>();
    private final List<ISMARTOverlayWindowListener> overlayListeners = new ArrayList<>();
    private int nextRegion;
    private int visibleOverlays;

    @Override
    public synchronized void registerInputReceiver(ISMARTInputReceiver receiver, InputEventFilter filter) {
        receivers.put(receiver.asBinder(), filter);
    }

    @Override
    public synchronized void unregisterInputReceiver(ISMARTInputReceiver receiver) {
        receivers.remove(receiver.asBinder());
    }

    public synchronized int getReceiverCount() {
        return receivers.size();
    }

    @Override
    public synchronized int getAvailableNoTouchRegions() {
        return MAX_NO_TOUCH_REGIONS - regions.size();
    }

    @Override
    public synchronized NoTouchRegionHandle addNoTouchRegion(IBinder windowToken, String packageName) {
        if (regions.size() >= MAX_NO_TOUCH_REGIONS) {
            return null;
        }
        NoTouchRegionHandle handle = new NoTouchRegionHandle(packageName + "#" + (nextRegion++));
        regions.put(handle, null);
        return handle;
    }

    @Override
    public synchronized void updateNoTouchRegion(NoTouchRegionHandle handle, NoTouchRegion region) {
        if (regions.containsKey(handle)) {
            regions.put(handle, region);
        }
    }

    @Override
    public synchronized void removeNoTouchRegion(NoTouchRegionHandle handle) {
        regions.remove(handle);
    }

    @Override
    public synchronized void setOverlayWindowListener(ISMARTOverlayWindowListener listener) {
        overlayListeners.add(listener);
    }

    @Override
    public synchronized void clearOverlayWindowListener(ISMARTOverlayWindowListener listener) {
        overlayListeners.removeIf(known -> known.asBinder() == listener.asBinder());
    }

    @Override
    public synchronized boolean isAnyOverlayVisible() {
        return visibleOverlays > 0;
    }

    /**
     * An overlay window appears or goes away; the listeners are told.
     */
    public void setOverlayVisible(boolean visible) throws RemoteException {
        List<ISMARTOverlayWindowListener> listeners;
        synchronized (this) {
            visibleOverlays = Math.max(0, visibleOverlays + (visible ? 1 : -1));
            listeners = new ArrayList<>(overlayListeners);
        }
        for (ISMARTOverlayWindowListener listener : listeners) {
            listener.updateOverlayWindowsState();
        }
    }
}
