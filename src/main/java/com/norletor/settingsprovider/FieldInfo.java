package com.norletor.settingsprovider;

import android.graphics.drawable.Drawable;

import com.norletor.settingsprovider.contracts.SettingsContract.FieldFlag;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Describes one field in the setting provider.  Has a type and ID.  Generally represents a
 * single system setting, though not always.
 */
public abstract class FieldInfo {
    /**
     * The types of data that may be stored by the field.
     */
    public enum Type {
        String, Boolean, Number, Choice, Action;

        /**
         * Indicates whether the type is one that allows a value property.
         *
         * @return Whether the type allows a value property.
         */
        public boolean hasValue() {
            // Action is the only type that carries no value.
            return (this != Action);
        }

        /**
         * Indicates that the type stores a numeric value.
         *
         * @return Whether the type is numeric.
         */
        public boolean isNumeric() {
            return this == Number;
        }

        /**
         * Indicates that the type accepts options.
         *
         * @return Whether options may be added to the field.
         */
        public boolean allowsOptions() {
            // Boolean is the only type that rejects options; FieldInfoResource.addSimpleOption
            // throws for it.
            return (this == Choice || this == Action || this == Number || this == String);
        }
    }

    ;

    // Constants related to the ACTION type:

    /**
     * The option name for a multi-tap action summarizing the number of taps required to activate, OR a non-multi-tap
     * action that requires no input.
     */
    public static final String MULTITAP_OPTION_TAP_COUNT = "tapcount";

    /**
     * In a multi-tap action, the summary that is given when the count is reached.
     */
    public static final String MULTITAP_OPTION_ACTION_TOAST_TEXT = "actionToastText";

    /**
     * In a multi-tap action, the format string for summarizing the number of taps remaining.
     */
    public static final String MULTITAP_OPTION_COUNTDOWN_TOAST_FORMAT = "countdownToastFormat";

    /**
     * In a multi-tap action, the message to show if tapped out of order.
     */
    public static final String MULTITAP_OPTION_ALREADY_TOAST_TEXT = "alreadyToastText";

    /**
     * An intent or multi-tap-intent action.  The name of the action to perform.
     */
    public static final String INTENT_OPTION_ACTION = "action";

    /**
     * An intent or multi-tap-intent action.  The package name of the target of the action (fully-qualified).
     */
    public static final String INTENT_OPTION_PACKAGE = "packageName";

    /**
     * An intent or multi-tap-intent action.  The class name of the target of the action (fully-qualified).
     */
    public static final String INTENT_OPTION_COMPONENT = "componentName";

    /**
     * An intent or multi-tap-intent action.  The data URI for the action.
     */
    public static final String INTENT_OPTION_DATA_URI = "dataUri";

    /**
     * An intent or multi-tap-intent action.  The ID of the user for which the action will be performed.  'current'
     * means the action will be performed for the current user.
     */
    public static final String INTENT_OPTION_USER_ID = "userId";

    /**
     * An option value for an update control indicating that 3rd-party controls may broadcast setting update messages
     * with updates to its button.
     */
    public static final String UPDATE_CONTROL_ACTION_BUTTON = "button";

    /**
     * An option value for an update control indicating that 3rd-party controls may broadcast setting update messages
     * with updates to its progress bar.
     */
    public static final String UPDATE_CONTROL_OPTION_PROGRESS = "progress";

    /**
     * An option value for an update control indicating that 3rd-party controls may broadcast setting update messages
     * that, when sent to the given control, cause the button's text (name) to be updated.
     */
    public static final String UPDATE_CONTROL_OPTION_BUTTON_TEXT = "buttonText";

    /**
     * An option value for an update control indicating that 3rd-party controls may broadcast setting update messages that,
     * when sent to the given control, cause its progress bar to show or hide.
     */
    public static final String UPDATE_CONTROL_OPTION_PROGRESS_VISIBLE = "progressVisible";

    /**
     * An option value for an update control indicating that 3rd-party controls may broadcast setting update messages that,
     * when sent to the given control, cause its button to show or hide.
     */
    public static final String UPDATE_CONTROL_OPTION_BUTTON_VISIBLE = "buttonVisible";

    /**
     * Prefix for action parameter names, i.e. arg0, arg1, etc. These correspond to the
     * keywords passed to the action call using 'extras'.
     */
    public static final String ACTION_PARAM_NAME_PREFIX = "arg";

    /**
     * Builds the extras key for a positional action parameter, e.g. index 2 gives "arg2".
     */
    public static String getActionParamName(int index) {
        return ACTION_PARAM_NAME_PREFIX + index;
    }


    // Constants related to NUMERIC types:

    /**
     * The option name for the minimum value of a numeric field (integer or float).
     */
    public static final String SEEKBAR_OPTION_MIN = "min";
    /**
     * The option name for the maximum value of a numeric field (integer or float).
     */
    public static final String SEEKBAR_OPTION_MAX = "max";

    /**
     * Indicates that the field should have a dialog for entering a value.
     */
    public static final String INPUT_OPTION_MAX = "inputMax";
    /**
     * Indicates the field's user entry screen should allow empty content.
     */
    public static final String INPUT_OPTION_EMPTY_ALLOWED = "inputEmptyAllowed";

    // Constants related to STRING types:

    /**
     * The option name for the string (left) of a left/right string field.
     */
    public static final String SEEKBAR_OPTION_LEFT_LABEL = "leftLabel";

    /**
     * The option name for the string (right) of a left/right string field.
     */
    public static final String SEEKBAR_OPTION_RIGHT_LABEL = "rightLabel";

    /**
     * Possible type for display.
     *
     * @see #getDisplayType()
     */
    public static final String DISPLAY_TYPE_SEEKBAR = "seekbar";
    public static final String DISPLAY_TYPE_ADVANCED_NETWORK = "advancednetwork";
    public static final String DISPLAY_TYPE_INK_TO_TEXT = "ink_text_language";
    public static final String DISPLAY_TYPE_WIFI_STATUS = "wifistatus";
    public static final String DISPLAY_TYPE_ACCESS_POINT_STATUS = "accesspointstatus";
    public static final String DISPLAY_TYPE_BLUETOOTH_STATUS = "bluetoothstatus";
    public static final String DISPLAY_TYPE_WIFI_CONNECT_TO = "wificonnectto";
    public static final String DISPLAY_TYPE_MULTILINE_STATUS = "multilinestatus";
    public static final String DISPLAY_TYPE_INTENT_ACTION = "intentaction";
    public static final String DISPLAY_TYPE_MULTITAP_INTENT_ACTION = "multitap_intentaction";
    public static final String DISPLAY_TYPE_BLUETOOTH_CONNECT_TO = "bluetoothconnectto";
    public static final String DISPLAY_TYPE_UPDATE_CONTROL = "updateControl";
    public static final String DISPLAY_TYPE_L_R_SEEKBAR = "leftRightSeekbar";
    public static final String DISPLAY_TYPE_ETHERNET_MODE = "ethernetmode";
    public static final String DISPLAY_TYPE_ETHERNET_PROXY = "ethernetproxy";
    public static final String DISPLAY_TYPE_LABELED_SEEKBAR = "labeledSeekbar";
    public static final String DISPLAY_TYPE_MULTITAP_ACTION = "multitap";
    public static final String DISPLAY_TYPE_DATE = "date";
    public static final String DISPLAY_TYPE_TIME = "time";
    public static final String DISPLAY_TYPE_CHECKBOX = "checkbox";
    public static final String DISPLAY_TYPE_RADIO_BUTTON_GROUP = "radioButtonGroup";
    public static final String DISPLAY_TYPE_TEXT_BLOCK = "textBlock";

    /**
     * Indicates that the field represents a nested set item.
     */
    public static final String DISPLAY_TYPE_NESTED_SECTION = "nestedsection";

    private static final String TAG = "FieldInfo";

    private final String id;
    protected final Type type;
    /**
     * A set, so a flag passed twice is stored once and order is not kept.
     */
    private final Set<FieldFlag> flags = new HashSet<>();
    protected Map<String, Object> choices;
    private String displayType;
    /**
     * Fields that never set a behavior report Disabled.
     */
    protected LockdownBehavior lockdownBehavior = LockdownBehavior.Disabled;

    /**
     * Unlike setFlags, a null flags array is not accepted here, because Collections.addAll
     * iterates it.
     */
    protected FieldInfo(String id, Type type, FieldFlag... flags) {
        this.id = id;
        this.type = type;
        Collections.addAll(this.flags, flags);
    }

    public boolean isDisabled() {
        return flags.contains(FieldFlag.Disabled);
    }

    public boolean isInvisible() {
        return flags.contains(FieldFlag.Invisible);
    }

    /**
     * This getter has a side effect: when a subclass forces validation, RequiresValidation is
     * written into the stored set. It then stays there until setFlags or setFlag removes it, even
     * if the override later returns false.
     */
    public int getFlags() {
        if (isOverrideValidationRequired()) {
            flags.add(FieldFlag.RequiresValidation);
        }
        // Encoding happens after the forced flag is added, so the encoded value always includes it
        // when the override applies.
        return FieldFlag.encode(flags);
    }

    public boolean isValidationRequired() {
        // Reads both sources without changing the set, so it can be true while
        // hasFlag(RequiresValidation) is false.
        return flags.contains(FieldFlag.RequiresValidation) || isOverrideValidationRequired();
    }

    /**
     * Subclasses return true to require validation whatever flags were set. FieldInfoResource does
     * this when a validation callback is present.
     */
    protected boolean isOverrideValidationRequired() {
        return false;
    }

    /**
     * Replaces every flag, including a RequiresValidation added by getFlags. A null or empty
     * argument leaves no flags.
     */
    public void setFlags(FieldFlag... flags) {
        this.flags.clear();
        if (flags != null) {
            Collections.addAll(this.flags, flags);
        }
    }

    protected void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public boolean hasFlag(FieldFlag flag) {
        return flags.contains(flag);
    }

    public void setFlag(FieldFlag flag, boolean value) {
        if (value) {
            flags.add(flag);
        } else {
            flags.remove(flag);
        }
    }

    public abstract String getName();

    public abstract String getCategory();

    public abstract String getSummary();

    public abstract String getHeader();

    public abstract String getFooter();

    public boolean isSummaryOverridden() {
        // Any non-null summary counts as overridden, even an empty one.
        return (getSummary() != null);
    }

    /**
     * The map is kept as given, not copied, so later changes by the caller are visible here. It
     * may be null.
     */
    public void setChoices(Map<String, Object> choices) {
        this.choices = choices;
    }

    /**
     * Returns the live map, or null when no choices were ever set or added.
     */
    public Map<String, Object> getChoices() {
        return choices;
    }

    public String getID() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public String getDisplayType() {
        return displayType;
    }

    /**
     * The base field has no icon; subclasses may supply one.
     */
    public Drawable getIcon() {
        return null;
    }

    public LockdownBehavior getLockdownBehavior() {
        return lockdownBehavior;
    }

    public void setLockdownBehavior(LockdownBehavior lockdownBehavior) {
        this.lockdownBehavior = lockdownBehavior;
    }

    @Override
    public String toString() {
        // Calls getCategory, which in subclasses may do a resource lookup each time.
        return "Field: " + id + " (Category: " + getCategory() + ") " + type + " " + (isDisabled() ? "Disabled" : "Enabled");
    }
}
