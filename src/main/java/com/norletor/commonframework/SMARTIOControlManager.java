/*
 * Client-side access to a system binder service that handles video inputs, input tiles, transition
 * rectangles, freeze frame, the home button state, USB switching, the input lobby and HDMI output
 * resolution. The constructor looks the service up once, and each call then forwards to it. A call
 * is skipped when the service was not found, and a RemoteException is logged, so getters fall back
 * to VideoInput.NONE or false. The available inputs combine the service's IQ input with port names
 * read from the hardware JSON. Events from the service arrive through EventListener, whose binder
 * stub reposts each one onto the caller's Handler before running the overridable methods.
 */
package com.norletor.commonframework;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.ISMARTIOControlBSqService;
import android.os.ISMARTIOControlBsqListener;
import android.os.RemoteException;
import android.util.Log;

import com.norletor.commonframework.hardware.Hardware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SMARTIOControlManager {
    private static final String TAG = "SMARTIOControlManager";

    /**
     * Action codes sent with reportVideoInputsStatus. INITIATE carries the full map of tiles in
     * one call, and the other four carry a single input each through reportVideoInputTileState.
     */
    public static final int ACTION_TYPE_INITIATE_TILE = 0;
    public static final int ACTION_TYPE_ADD_TILE = 1;
    public static final int ACTION_TYPE_UPDATE_TILE = 2;
    public static final int ACTION_TYPE_REMOVE_TILE = 3;
    public static final int ACTION_TYPE_DISCONNECT_TILE = 4;

    /**
     * Tile type codes, sent to the service as plain ints (map values or the tileType argument)
     * with no range check here.
     */
    public static final int TILE_TYPE_FAVORITE = 0;
    public static final int TILE_TYPE_RECENT = 1;
    public static final int TILE_TYPE_FAVORITE_AND_RECENT = 2;
    public static final int TILE_TYPE_NONE = 3;

    /**
     * Null when the named system service is not available. Every method checks it first and then
     * either does nothing or returns its default.
     */
    private final ISMARTIOControlBSqService mService;
    /**
     * Captured once at construction and sent along with every setHomeButtonState call.
     */
    private final String mPackageName;

    public SMARTIOControlManager(Context context) {
        mService = ISMARTIOControlBSqService.Stub.asInterface(
                (IBinder) context.getSystemService("SMARTIOControlBSqService"));
        mPackageName = context.getPackageName();
    }

    /**
     * The service receives the listener's binder stub, not the EventListener itself. Each
     * EventListener owns its own stub, so unregisterListener must be given the same instance that
     * was registered.
     */
    public void registerListener(EventListener listener) {
        if (mService != null) {
            try {
                mService.registerListener(listener.mListener);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed register listener", e);
            }
        }
    }

    public void unregisterListener(EventListener listener) {
        if (mService != null) {
            try {
                mService.unregisterListener(listener.mListener);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed unregister listener", e);
            }
        }
    }

    /**
     * The service's int code is converted with VideoInput.valueOf(int). When the service is
     * missing or the call fails, the result is VideoInput.NONE rather than null.
     */
    public VideoInput getCurrentVideoInput() {
        if (mService != null) {
            try {
                return VideoInput.valueOf(mService.getCurrentVideoInput());
            } catch (RemoteException e) {
                Log.e(TAG, "Failed get current video input", e);
            }
        }
        return VideoInput.NONE;
    }

    public VideoInput getIqVideoInput() {
        if (mService != null) {
            try {
                return VideoInput.valueOf(mService.getIqVideoInput());
            } catch (RemoteException e) {
                Log.e(TAG, "Failed get iq video input", e);
            }
        }
        return VideoInput.NONE;
    }

    /**
     * Sends the int code from getValue(). A null input throws NullPointerException before the
     * service is reached.
     */
    public void selectVideoInput(VideoInput input) {
        if (mService != null) {
            try {
                mService.selectVideoInput(input.getValue());
            } catch (RemoteException e) {
                Log.e(TAG, "Failed select video input", e);
            }
        }
    }

    public VideoInput[] getAvailableVideoInputs() {
        // Port names come from the hardware description and do not depend on mService. The list is
        // therefore still built when the service is absent, with NONE as its first entry.
        Hardware.JsonArray inputsJsonArray = Hardware.arrayValue("video.inputs.$ports");
        // Capacity is one more than the port count, to hold the IQ entry that is added first.
        ArrayList<VideoInput> inputsList = new ArrayList<>(inputsJsonArray.length() + 1);
        // The IQ input is always placed first, even when it is VideoInput.NONE because the service
        // is missing or failed.
        inputsList.add(getIqVideoInput());
        for (Hardware.JsonValue inputJsonValue : inputsJsonArray) {
            String input = inputJsonValue.asNonNullString();
            try {
                // Matches by enum constant name after upper-casing, so the JSON names are
                // case-insensitive. A name with no matching constant makes valueOf throw
                // IllegalArgumentException; it is logged and dropped while the remaining ports are
                // still added.
                inputsList.add(VideoInput.valueOf(input.toUpperCase()));
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Unknown hw json input port: " + input, e);
            }
        }

        return inputsList.toArray(new VideoInput[0]);
    }

    /**
     * Translates each enum key to its int code and sends the whole map in a single INITIATE
     * report. An empty map still sends an empty INITIATE report.
     */
    public void initiateVideoInputTiles(Map<VideoInput, Integer> inputs) {
        if (mService != null) {
            try {
                HashMap<Integer, Integer> tileInputs = new HashMap<>(inputs.size());
                for (Map.Entry<VideoInput, Integer> entry : inputs.entrySet()) {
                    tileInputs.put(entry.getKey().getValue(), entry.getValue());
                }
                mService.reportVideoInputsStatus(ACTION_TYPE_INITIATE_TILE, tileInputs);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed report video input tile state: ", e);
            }
        }
    }

    public void addVideoInputTile(VideoInput input, int tileType) {
        reportVideoInputTileState(input, ACTION_TYPE_ADD_TILE, tileType);
    }

    public void updateVideoInputTile(VideoInput input, int tileType) {
        reportVideoInputTileState(input, ACTION_TYPE_UPDATE_TILE, tileType);
    }

    public void removeVideoInputTile(VideoInput input, int tileType) {
        reportVideoInputTileState(input, ACTION_TYPE_REMOVE_TILE, tileType);
    }

    public void disconnectVideoInputTile(VideoInput input, int tileType) {
        reportVideoInputTileState(input, ACTION_TYPE_DISCONNECT_TILE, tileType);
    }

    /**
     * The action int and the rectangle list are passed through unchanged; this class defines no
     * action codes for transitions.
     */
    public void reportVideoTransitionRects(int action, List<Rect> rects) {
        if (mService != null) {
            try {
                mService.reportVideoTransitionRects(action, rects);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed report video transition rects: ", e);
            }
        }
    }

    public void setFreezeFrameState(boolean enterFreezeFrame) {
        if (mService != null) {
            try {
                mService.setFreezeFrameState(enterFreezeFrame);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to set freeze frame state: ", e);
            }
        }
    }

    /**
     * Returns false both when no frame is frozen and when the service is missing or the call
     * failed, so callers cannot tell these cases apart.
     */
    public boolean getFreezeFrameState() {
        if (mService != null) {
            try {
                return mService.getFreezeFrameState();
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to get freeze frame state: ", e);
            }
        }

        return false;
    }

    /**
     * Shared by the add, update, remove and disconnect methods. It builds a one-entry map from
     * input code to tile type, so single-tile reports use the same service call as
     * initiateVideoInputTiles. For example, adding an input with TILE_TYPE_RECENT sends action 1
     * with the map {code: 1}.
     */
    private void reportVideoInputTileState(VideoInput input, int action, int tileType) {
        if (mService != null) {
            try {
                HashMap<Integer, Integer> tileInputs = new HashMap<>();
                tileInputs.put(input.getValue(), tileType);
                mService.reportVideoInputsStatus(action, tileInputs);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed report video input tile state: ", e);
            }
        }
    }

    /**
     * The service receives the state together with the package name stored at construction.
     */
    public void setHomeButtonState(boolean state) {
        if (mService != null) {
            try {
                mService.setHomeButtonState(state, mPackageName);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to light home button", e);
            }
        }
    }

    public void switchUsbToAndroid() {
        if (mService != null) {
            try {
                mService.switchUsbToAndroid();
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to swith usb hub to scaler", e);
            }
        }
    }

    public void openVideoInputLobby() {
        if (mService != null) {
            try {
                mService.openVideoInputLobby();
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to open the video input lobby", e);
            }
        }
    }

    /**
     * Passes the HdmiOutResolution object itself across the binder, not an int code as the video
     * input calls do.
     */
    public void setHdmiOutResolution(HdmiOutResolution resolution) {
        if (mService != null) {
            try {
                mService.setHdmiOutResolution(resolution);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to the HDMI out resolution", e);
            }
        }
    }

    /**
     * Subclass this and override only the callbacks you need; the defaults do nothing. The Handler
     * passed to the constructor decides which thread runs the callbacks.
     */
    public static class EventListener {
        /**
         * Binder stub handed to the service. Its methods only post work to mHandler, so the public
         * callbacks below run on the handler's thread rather than the binder thread. It is created
         * before the constructor assigns mHandler, but mHandler is read only when an event
         * arrives.
         */
        final ISMARTIOControlBsqListener mListener = new ISMARTIOControlBsqListener.Stub() {
            @Override
            public void onVideoInputSelected(int videoInput) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The int code becomes a VideoInput on the handler thread, just before the
                        // callback runs.
                        EventListener.this
                                .onVideoInputSelected(VideoInput.valueOf(videoInput));
                    }
                });
            }

            @Override
            public void onVideoInputStatusQuery() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventListener.this.onVideoInputStatusQuery();
                    }
                });
            }

            @Override
            public void onVideoInputStatusReported(int videoInput, int action, int tileType,
                    String name, String thumbnailUri) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // action and tileType are passed on as raw ints; only the input code is
                        // converted.
                        EventListener.this.onVideoInputStatusReported(VideoInput.valueOf(videoInput), action,
                                tileType, name, thumbnailUri);
                    }
                });
            }

            @Override
            public void onTransitionRectQueried() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventListener.this.onTransitionRectQueried();
                    }
                });
            }
        };

        private final Handler mHandler;

        public EventListener(Handler handler) {
            mHandler = handler;
        }

        public void onVideoInputSelected(VideoInput input) {}

        public void onVideoInputStatusQuery() {}

        public void onVideoInputStatusReported(VideoInput videoInput, int action, int tileType, String name,
                String thumbnailUri) {}

        public void onTransitionRectQueried() {}
    }
}
