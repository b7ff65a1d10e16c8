/*
 * Receives messages from the command bar service and routes each one to the listener registered
 * for it. Button changes are split between a persistent listener for global buttons and the
 * regular listener for all other buttons. State, package and unlock events go only to persistent
 * listeners, and tool messages go to the pen picker listener. Listeners set through the setup
 * methods survive unregister, while those passed to register are cleared by it. Finger-tool
 * properties that arrive while finger ink is off are held back and handed out by onTouch; message
 * codes not handled here fall through to the superclass.
 */
package com.norletor.commoncommandbar.ipc;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.PointerProperties;
import com.norletor.boardtoolid.PreferredToolColorIndex;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolType;
import com.norletor.commoncommandbar.ICommonCommandBarListener;
import com.norletor.commoncommandbar.ICommonCommandBarPackageListener;
import com.norletor.commoncommandbar.ICommonCommandBarStateChangeListener;
import com.norletor.commoncommandbar.IPenPickerListener;
import com.norletor.commoncommandbar.buttons.ButtonChangeEvent;
import com.norletor.commoncommandbar.buttons.ButtonValues;

import java.util.Map;

public class CommonCommandBarManagerHandler extends CommonCommandBarHandler {
    private static final String TAG = "CCBMngHandler";

    protected ICommonCommandBarListener commonCommandBarListener;
    private IPenPickerListener penPickerListener;
    private ICommonCommandBarPackageListener persistentPackageListener;
    private ICommonCommandBarStateChangeListener persistentStateListener;
    private IPersistentCommonCommandBarListener persistentButtonsListener;

    private IMessengerListener persistentMsngrListener;

    /**
     * True only when the current penPickerListener came from setupPenPersistentListener; register
     * and unregister check it through hasPenPersistentListener so they leave that listener in
     * place.
     */
    private boolean penPickerPersistListener;
    /**
     * Last finger-tool pen properties received while finger ink was off, or null when nothing is
     * pending. It is cleared by a finger tool reset, by onTouch once delivered, and by unregister
     * unless the pen listener is persistent.
     */
    private PenProperties fingerInkCache;

    /**
     * Starts false and is changed only by CCB_MESSAGE_FINGER_INK_ENABLED while a pen listener and
     * bundle are present, so finger tool changes are cached until the service reports it on.
     */
    private boolean fingerInkEnabled;

    /**
     * Scratch objects shared by every getToolID call instead of being allocated per touch;
     * toolPointerProperties is built around this same MotionEvent.PointerProperties instance.
     */
    private static MotionEvent.PointerProperties pointerProperties;
    private static PointerProperties toolPointerProperties;

    static {
        pointerProperties = new MotionEvent.PointerProperties();
        toolPointerProperties = new PointerProperties(pointerProperties);
    }

    /**
     * Sets up persistent pen listener.
     * @param listener listener
     */
    public void setupPenPersistentListener(IPenPickerListener listener) {
        // Passing null clears the persistent flag, so a later register call may install a
        // non-persistent pen listener again.
        penPickerPersistListener = (listener != null);
        this.penPickerListener = listener;
    }

    /**
     * Sets up persistent state listener.
     * @param listener listener
     */
    public void setupStatePersistentListener(ICommonCommandBarStateChangeListener listener) {
        persistentStateListener = listener;
    }

    /**
     * Sets up persistent buttons listener and persistent messenger listener.
     * @param listener listener
     * @param msngrListener messenger listener
     */
    public void setupButtonsPersistentListener(IPersistentCommonCommandBarListener listener,
                                               IMessengerListener msngrListener) {
        persistentButtonsListener = listener;
        persistentMsngrListener = msngrListener;
    }

    /**
     * Sets up persistent package listener
     * @param listener listener
     */
    public void setupPackagePersistentListener(ICommonCommandBarPackageListener listener) {
        persistentPackageListener = listener;
    }

    public boolean hasPenListener() {
        // True only for a pen listener installed through register; a persistent one makes this
        // false and hasPenPersistentListener true, so at most one of the two holds.
        return ((!penPickerPersistListener) && (penPickerListener != null));
    }

    public boolean hasPenPersistentListener() {
        return (penPickerPersistListener && (penPickerListener != null));
    }

    public boolean hasStatePersistentListener() {
        return (persistentStateListener != null);
    }

    public boolean hasButtonsPersistentListener() {
        return (persistentButtonsListener != null);
    }

    public boolean hasPackagePersistentListener() {
        return (persistentPackageListener != null);
    }

    public boolean isFingerInkEnabled() {
        return fingerInkEnabled;
    }

    public void register(ICommonCommandBarListener buttonsListener,
                         IPenPickerListener penPickerListener,
                         IMessengerListener messengerListener) {
        super.register(messengerListener);
        // A null buttonsListener keeps whatever regular listener was set before rather than
        // clearing it.
        if (buttonsListener != null) {
            this.commonCommandBarListener = buttonsListener;
        }

        // If we already have a persistent listener, keep it instead of the one passed to us
        if (!hasPenPersistentListener()) {
            this.penPickerListener = penPickerListener;
        }
    }

    @Override
    public void unregister() {
        commonCommandBarListener = null;
        // Don't clear state or package listeners here.
        // Hold on to pen listener if it's persistent
        if (!hasPenPersistentListener()) {
            penPickerListener = null;
            fingerInkCache = null;
        }
        super.unregister();
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();

        switch (msg.what) {
            case IPCValues.CCB_MESSAGE_BUTTON_CHANGE:
                ButtonChangeEvent buttonChangeEvent = ButtonChangeEvent.parseButtonChangeMessage(msg);
                if (buttonChangeEvent == null) {
                    break;
                }

                // Routing example: a global button id goes only to the persistent listener, any
                // other id only to the regular listener, and "button_id_none" meets both
                // conditions so both listeners receive it. Either side is skipped silently when
                // its listener is null.
                boolean isGlobalButtonEvent = ButtonValues.globalButtons.contains(buttonChangeEvent.getButtonId());
                boolean buttonIdNone = "button_id_none".equals(buttonChangeEvent.getButtonId());

                if (isGlobalButtonEvent || buttonIdNone) {
                    if (persistentButtonsListener != null) {
                        Log.d(TAG, "persistent button event " + buttonChangeEvent.getButtonId());
                        persistentButtonsListener.onButtonStateChanged(buttonChangeEvent);
                    }
                }

                if ((!isGlobalButtonEvent) || buttonIdNone) {
                    if (commonCommandBarListener != null) {
                        Log.d(TAG, "regular button event " + buttonChangeEvent.getButtonId());
                        commonCommandBarListener.onButtonStateChanged(buttonChangeEvent);
                    }
                }
                break;

            case IPCValues.CCB_MESSAGE_REGISTER_PERSISTENT:
                // A persistent registration's reply messenger goes to the persistent messenger
                // listener, while CCB_MESSAGE_REGISTER below hands its reply messenger to the
                // inherited messengerListener; a missing replyTo is ignored in both cases.
                if (msg.replyTo == null) {
                    break;
                }
                if (persistentMsngrListener != null) {
                    persistentMsngrListener.onMessengerReceived(msg.replyTo);
                }
                break;

            case IPCValues.CCB_MESSAGE_REGISTER:
                if (msg.replyTo == null) {
                    break;
                }
                if (messengerListener != null) {
                    messengerListener.onMessengerReceived(msg.replyTo);
                }
                break;

            case IPCValues.CCB_MESSAGE_CHANGE:
                // Keys absent from the bundle leave the event's defaults of false, false and 0,
                // and a null result from the parser is not delivered.
                StateChangeEvent stateChangeEvent = StateChangeEvent.parseButtonChangeMessage(msg);
                if (persistentStateListener != null && stateChangeEvent != null) {
                    Log.d(TAG, "persistent state change " + stateChangeEvent);
                    persistentStateListener.onCommonCommandBarStateChange(stateChangeEvent);
                }
                break;

            case IPCValues.CCB_MESSAGE_PACKAGE_CHANGE:
                if (persistentPackageListener != null && bundle != null) {
                    persistentPackageListener.onActivePackageChanged(bundle.getString(IPCValues.CCB_INTENT_PARAMETER_PACKAGE));
                }
                break;

            case IPCValues.CCB_MESSAGE_BUTTONS_UNLOCKED:
                if (persistentButtonsListener != null) {
                    Log.d(TAG, "global buttons unlock event");
                    persistentButtonsListener.onGlobalButtonsUnlock();
                }
                break;

            case IPCValues.CCB_MESSAGE_HOLD:
                if (messengerListener != null) {
                    messengerListener.onHold();
                }
                break;

            case IPCValues.CCB_MESSAGE_TOOL_INIT:
                // Tool messages are dropped whenever no pen listener is set, whether persistent or
                // not.
                if (penPickerListener == null || bundle == null) {
                    break;
                }
                // A bundle without a readable tool array yields an empty map rather than failing,
                // and defaultWidth is 0 when the key is absent.
                Map<ToolID, PenProperties> toolMap = ToolMapHelper.getToolsMap(bundle);
                int defaultWidth = bundle.getInt(IPCValues.CCB_MSG_PARAMETER_DEFAULT_THICKNESS);
                Log.d(TAG, "tools received " + toolMap);
                penPickerListener.onToolsInit(toolMap, defaultWidth);
                break;

            case IPCValues.CCB_MESSAGE_TOOL_CHANGE:
                if (penPickerListener == null || bundle == null) {
                    break;
                }
                // The class loader must be set before getParcelable so the bundle can recreate
                // ToolEvent; an unparcelling or cast failure is logged and leaves toolEvent null,
                // which ends handling.
                bundle.setClassLoader(ToolEvent.class.getClassLoader());
                ToolEvent toolEvent = null;
                try {
                    toolEvent = (ToolEvent) bundle.getParcelable(IPCValues.CCB_MSG_PARAMETER_TOOL_EVENT);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                if (toolEvent == null) {
                    break;
                }
                Log.d(TAG, "tool change " + toolEvent);
                // Finger tools are forwarded only while finger ink is on; otherwise their
                // properties are cached for onTouch, replacing any earlier cached value. Pen tools
                // always pass through, and every other tool type is ignored.
                if (isToolFinger(toolEvent.getToolID())) {
                    if (fingerInkEnabled) {
                        penPickerListener.onToolChanged(toolEvent.getToolID(), toolEvent.getPenProperties());
                    } else {
                        fingerInkCache = toolEvent.getPenProperties();
                    }
                } else if (isToolSupported(toolEvent.getToolID())) {
                    penPickerListener.onToolChanged(toolEvent.getToolID(), toolEvent.getPenProperties());
                }
                break;

            case IPCValues.CCB_MESSAGE_TOOL_RESET:
                if (penPickerListener == null || bundle == null) {
                    break;
                }
                ToolID toolID = null;
                bundle.setClassLoader(ToolID.class.getClassLoader());
                try {
                    toolID = (ToolID) bundle.getParcelable(IPCValues.CCB_MSG_PARAMETER_TOOL_ID);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                if (toolID == null) {
                    break;
                }
                Log.d(TAG, "tool reset " + toolID);
                // Resetting a finger tool while finger ink is off just discards the pending cached
                // properties, so a later onTouch sends nothing.
                if (isToolFinger(toolID)) {
                    if (fingerInkEnabled) {
                        penPickerListener.onToolReset(toolID);
                    } else {
                        fingerInkCache = null;
                    }
                } else if (isToolSupported(toolID)) {
                    penPickerListener.onToolReset(toolID);
                }
                break;

            case IPCValues.CCB_MESSAGE_FINGER_INK_ENABLED:
                if (penPickerListener == null || bundle == null) {
                    break;
                }
                // Changing this flag neither flushes nor clears fingerInkCache; properties cached
                // while it was off stay pending for onTouch.
                fingerInkEnabled = bundle.getBoolean(IPCValues.CCB_MSG_PARAMETER_FINGER_INK_ENABLED);
                Log.d(TAG, "finger tool enabled " + fingerInkEnabled);
                break;

            default:
                super.handleMessage(msg);
                break;
        }

    }

    /**
     * Delivers cached finger properties once, and only when finger ink is off, a cache exists, a
     * pen listener is set and the touching pointer's tool type is Pen. The properties are sent
     * under that pen's ToolID, and the cache is then emptied.
     */
    public void onTouch(MotionEvent event) {
        if (!fingerInkEnabled && fingerInkCache != null && penPickerListener != null) {
            //If we have a tool property in cache, send the event out
            ToolID toolID = getToolID(event);
            if (isToolSupported(toolID)) {
                penPickerListener.onToolChanged(toolID, fingerInkCache);
                fingerInkCache = null;
            }
        }
    }

    private boolean isToolFinger(ToolID toolID) {
        return toolID.getToolType().equals(ToolType.Finger);
    }

    /**
     * Pen is the only tool type treated as supported; finger types are handled through
     * isToolFinger and all others are dropped.
     */
    private boolean isToolSupported(ToolID toolID) {
        return toolID.getToolType().equals(ToolType.Pen);
    }

    public static ToolID getToolID(MotionEvent event) {
        // Only pointer index 0 is read, so in a multi-touch event the first pointer decides the
        // tool. This fill into the shared pointerProperties must come before the two reads,
        // because toolPointerProperties was built around that same instance.
        event.getPointerProperties(0, pointerProperties);

        ToolType toolType = toolPointerProperties.getExtendedToolType();
        PreferredToolColorIndex colorIndex = toolPointerProperties.getPreferredToolColorIndex();

        return new ToolID(toolType, colorIndex);
    }
}
