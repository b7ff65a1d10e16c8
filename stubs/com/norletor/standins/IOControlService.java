/*
 * Stand-in for the board's IO-control platform service (getSystemService("SMARTIOControlBSqService")):
 * it keeps the selected video input, the board's own (iq) input, the input tiles the home screen
 * reports and the switches it is sent, and tells its listeners when an input is selected or when
 * a source is plugged into or unplugged from an input.
 */
package com.norletor.standins;

import android.graphics.Rect;
import com.norletor.commonframework.HdmiOutResolution;
import android.os.ISMARTIOControlBSqService;
import android.os.ISMARTIOControlBsqListener;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IOControlService extends ISMARTIOControlBSqService.Stub {
    private final List<ISMARTIOControlBsqListener> listeners = new ArrayList<>();
    private final int iqInput;
    private int currentInput;
    /** The input tiles the home screen reported: input to tile type (0 favourite, 1 recent, 2 both). */
    public final Map<Integer, Integer> reportedTiles = new HashMap<>();
    public List<Rect> transitionRects = new ArrayList<>();
    public boolean freezeFrame;
    public boolean homeButton = true;
    public int usbSwitchesToAndroid;
    public int lobbyOpenings;
    public HdmiOutResolution hdmiOutResolution;

    public IOControlService(int iqInput) {
        this.iqInput = iqInput;
        this.currentInput = iqInput;
    }

    @Override
    public synchronized void registerListener(ISMARTIOControlBsqListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void unregisterListener(ISMARTIOControlBsqListener listener) {
        listeners.removeIf(known -> known.asBinder() == listener.asBinder());
    }

    @Override
    public synchronized int getCurrentVideoInput() {
        return currentInput;
    }

    @Override
    public int getIqVideoInput() {
        return iqInput;
    }

    @Override
    public void selectVideoInput(int input) throws RemoteException {
        synchronized (this) {
            currentInput = input;
        }
        for (ISMARTIOControlBsqListener listener : listeners()) {
            listener.onVideoInputSelected(input);
        }
    }

    /** Action 0 sets all tiles anew, 1 and 2 add or update, 3 and 4 remove. */
    @Override
    public synchronized void reportVideoInputsStatus(int action, Map inputs) {
        if (action == 0) {
            reportedTiles.clear();
        }
        for (Object entry : inputs.entrySet()) {
            Map.Entry<?, ?> tile = (Map.Entry<?, ?>) entry;
            if (action >= 3) {
                reportedTiles.remove(tile.getKey());
            } else {
                reportedTiles.put((Integer) tile.getKey(), (Integer) tile.getValue());
            }
        }
    }

    @Override
    public synchronized void reportVideoTransitionRects(int action, List<Rect> rects) {
        transitionRects = new ArrayList<>(rects);
    }

    @Override
    public synchronized void setFreezeFrameState(boolean enterFreezeFrame) {
        freezeFrame = enterFreezeFrame;
    }

    @Override
    public synchronized boolean getFreezeFrameState() {
        return freezeFrame;
    }

    @Override
    public synchronized void setHomeButtonState(boolean state, String packageName) {
        homeButton = state;
    }

    @Override
    public synchronized void switchUsbToAndroid() {
        usbSwitchesToAndroid++;
    }

    @Override
    public synchronized void openVideoInputLobby() {
        lobbyOpenings++;
    }

    @Override
    public synchronized void setHdmiOutResolution(HdmiOutResolution resolution) {
        hdmiOutResolution = resolution;
    }

    /**
     * A source is plugged into or unplugged from an input: listeners get the board's status
     * report (action 1 add, 2 update, 3 remove; tile 0 favourite, 1 recent, 2 both), with the path
     * of the source's preview picture for the file transfer service, or null.
     */
    public void reportInputStatus(int input, int action, int tileType, String name, String preview) throws RemoteException {
        for (ISMARTIOControlBsqListener listener : listeners()) {
            listener.onVideoInputStatusReported(input, action, tileType, name, preview);
        }
    }

    private synchronized List<ISMARTIOControlBsqListener> listeners() {
        return new ArrayList<>(listeners);
    }
}
