/*
 * Holds the constants both ends of the command bar IPC must agree on: the service and package
 * names used to reach the service, the string keys for intent extras and message bundles, and the
 * integer Message.what codes. The codes are grouped by hundreds: registration and hold near 100,
 * bar setup and state in the 200s, button operations in the 300s, button locking at 350 and 351,
 * and touch, toasts and tool events from 403 to 409. CommonCommandBarManagerHandler switches on a
 * subset of these codes and reads their payloads with the matching keys. BehaviorManifestValues
 * maps behavior strings onto an enum.
 */
package com.norletor.commoncommandbar.ipc;

import android.text.TextUtils;

import java.util.Locale;

public class IPCValues {
    /**
     * The service name is a full class name inside the CCB_COMPONENT_NAME package.
     */
    public static final String CCB_SERVICE_NAME = "com.norletor.smartsystemui.SmartSystemUIService";
    public static final String CCB_COMPONENT_NAME = "com.norletor.smartsystemui";

    public static final String CCB_INTENT_PARAMETER_MESSENGER = "command_bar_messenger";

    public static final String CCB_INTENT_PARAMETER_CONTEXT_HASH = "command_bar_context_hash";
    public static final String CCB_INTENT_PARAMETER_HAS_PEN_LISTENER = "command_bar_has_pen_listener";
    public static final String CCB_INTENT_PARAMETER_UNREGISTER = "command_bar_unregister";
    public static final String CCB_INTENT_PARAMETER_PERSISTENT_UNREGISTER = "command_bar_persistent_uregister";
    public static final String CCB_INTENT_PARAMETER_PERSISTENT_BUTTONS_LISTENER = "command_bar_persistent_buttons_listener";
    public static final String CCB_INTENT_PARAMETER_PERSISTENT_STATE_LISTENER = "command_bar_persistent_state_listener";
    public static final String CCB_INTENT_PARAMETER_PERSISTENT_PEN_LISTENER = "command_bar_persistent_pen_listener";
    public static final String CCB_INTENT_PARAMETER_PERSISTENT_PACKAGE_LISTENER = "command_bar_persistent_package_listener";

    public static final String CCB_MSG_PARAMETER_LOCK = "command_bar_buttons_lock";
    public static final String CCB_MSG_PARAMETER_MESSAGES = "messages";
    public static final String CCB_MSG_PARAMETER_TOUCH_EVENT = "touch_event";
    public static final String CCB_MSG_PARAMETER_DEFAULT_THICKNESS = "pen_default_thickness";
    public static final String CCB_MSG_PARAMETER_TOOL_EVENT = "tool_event";
    public static final String CCB_MSG_PARAMETER_TOOL_ID = "tool_id";
    public static final String CCB_MSG_PARAMETER_TOOL_EVENTS = "tool_events";
    public static final String CCB_MSG_PARAMETER_FINGER_INK_ENABLED = "finger_ink_enabled";

    public static final String CCB_INTENT_PARAMETER_OVERLAY = "command_bar_overlay";
    public static final String CCB_INTENT_PARAMETER_THEME = "command_bar_theme";
    public static final String CCB_INTENT_PARAMETER_BEHAVIOR = "command_bar_behavior";
    public static final String CCB_INTENT_PARAMETER_PACKAGE = "command_bar_package";

    public static final int CCB_MESSAGE_REGISTER = 100;
    public static final int CCB_MESSAGE_UNREGISTER = 101;
    public static final int CCB_MESSAGE_HOLD = 107;

    public static final int CCB_MESSAGE_SETUP = 201;
    public static final int CCB_MESSAGE_SET_VISIBILITY = 202;
    public static final int CCB_MESSAGE_SET_THEME = 203;
    public static final int CCB_MESSAGE_CHANGE = 204;
    public static final int CCB_MESSAGE_PACKAGE_CHANGE = 205;
    public static final int CCB_MESSAGE_SET_MINIMIZABLE = 206;

    public static final int CCB_MESSAGE_ADD_BUTTON = 301;
    public static final int CCB_MESSAGE_BUTTON_CHANGE = 302;
    public static final int CCB_MESSAGE_BUTTON_SET_VISIBLE = 303;
    public static final int CCB_MESSAGE_BUTTON_SET_ENABLED = 304;
    public static final int CCB_MESSAGE_BUTTON_SET_TEXT = 305;
    public static final int CCB_MESSAGE_BUTTON_SET_STATE = 306;
    public static final int CCB_MESSAGE_BUTTON_SET_IMAGE = 307;
    public static final int CCB_MESSAGE_BUTTON_SET_REMOTE_VIEWS = 308;

    /**
     * Numbered 120 although it is listed beside the lock codes; the manager handler routes it to
     * the persistent messenger listener rather than the regular one.
     */
    public static final int CCB_MESSAGE_REGISTER_PERSISTENT = 120;
    public static final int CCB_MESSAGE_BUTTONS_LOCK = 350;
    public static final int CCB_MESSAGE_BUTTONS_UNLOCKED = 351;

    public static final int CCB_MESSAGE_SEND_TOUCH = 403;
    public static final int CCB_MESSAGE_SET_PEN_TOASTS_ENABLED = 404;

    public static final int CCB_MESSAGE_TOOL_INIT = 405;
    public static final int CCB_MESSAGE_TOOL_CHANGE = 406;
    public static final int CCB_MESSAGE_TOOL_RESET = 407;
    public static final int CCB_MESSAGE_FINGER_INK_ENABLED = 408;
    public static final int CCB_MESSAGE_FINGER_INK_ENABLE = 409;

    public static final String BETA_FEATURE_FINGER_INK = "notebook_finger_inking";
    @Deprecated
    public static final String SYSTEM_SETTING_FINGER_INK = "com.smart.fingerInking";

    public enum BehaviorManifestValues {
        SHIFT,
        OVERLAY,
        HIDE,
        MINIMIZE;

        /**
         * Overloads rather than overrides Object.equals, taking a String. It returns false for
         * null or empty input; otherwise it upper-cases the value with Locale.ENGLISH and compares
         * it with the constant name, so "overlay" or "Overlay" matches OVERLAY. The fixed locale
         * keeps the case conversion the same on devices whose default locale maps letters
         * differently, such as Turkish for i.
         */
        public boolean equals(String value) {
            if (TextUtils.isEmpty(value)) {
                return false;
            }
            return value.toUpperCase(Locale.ENGLISH).equals(this.name());
        }
    }
}
