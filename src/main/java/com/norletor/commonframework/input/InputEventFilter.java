package com.norletor.commonframework.input;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArraySet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Input event filter describes which event types
 * should be delivered to receivers. A filter built
 * without changes is an empty filter that allows nothing.
 */
public final class InputEventFilter implements Parcelable {

    /**
     * A null set allows every key code and an empty set allows none. The builder starts with empty
     * sets, so an untouched builder allows nothing.
     */
    private final ArraySet<Integer> mKeyCodes;
    private final ArraySet<Integer> mMotionActions;

    /**
     * Holds the builder's own sets, so later add calls on the same builder also appear in this
     * filter.
     */
    private InputEventFilter(Builder builder) {
        mKeyCodes = builder.mKeyCodes;
        mMotionActions = builder.mMotionActions;
    }

    protected InputEventFilter(Parcel in) {
        mKeyCodes = readIntSet(in);
        mMotionActions = readIntSet(in);
    }

    /**
     * Whether this filter allows everything
     * @return true if allowed everything
     */
    public boolean isAllowedEverything() {
        // Both are null only when both allowAll calls were made with no add call after them.
        return mKeyCodes == null && mMotionActions == null;
    }
    /**
     * Whether this filter allows nothing
     * @return true if allowed nothing
     */
    public boolean isAllowedNothing() {
        return mKeyCodes != null && mMotionActions != null
                && mKeyCodes.isEmpty() && mMotionActions.isEmpty();
    }

    /**
     * Is the key event allowed by the filter
     * @param event - key event
     * @param flags - event flags
     * @return true if this filter allows event and false otherwise
     */
    public boolean isAllowedKeyEvent(KeyEvent event, int flags) {
        return mKeyCodes == null || mKeyCodes.contains(event.getKeyCode());
    }
    /**
     * Is the motion event allowed by the filter
     * @param event - motion event
     * @param flags - event flags
     * @return true if this filter allows event and false otherwise
     */
    public boolean isAllowedMotionEvent(MotionEvent event, int flags) {
        return mMotionActions == null || mMotionActions.contains(event.getActionMasked());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: key codes first, then motion actions.
        writeIntSet(dest, mKeyCodes);
        writeIntSet(dest, mMotionActions);
    }

    public static final Creator<InputEventFilter> CREATOR = new Creator<InputEventFilter>() {
        @Override
        public InputEventFilter createFromParcel(Parcel in) {
            return new InputEventFilter(in);
        }

        @Override
        public InputEventFilter[] newArray(int size) {
            return new InputEventFilter[size];
        }
    };

    /**
     * A count of -1 stands for a null set (allow all). Any negative count reads back as null, and
     * zero reads back as an empty set (allow none).
     */
    private static ArraySet<Integer> readIntSet(Parcel in) {
        ArraySet<Integer> result = null;
        int count = in.readInt();
        if (count >= 0) {
            result = new ArraySet<>(count);
            for (int i=0; i<count; ++i) {
                result.add(in.readInt());
            }
        }
        return result;
    }

    private static void writeIntSet(Parcel dest, ArraySet<Integer> value) {
        if (value == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(value.size());
            for (int i=0; i<value.size(); ++i) {
                dest.writeInt(value.valueAt(i));
            }
        }
    }

    public static final class Builder {

        private ArraySet<Integer> mKeyCodes;
        private ArraySet<Integer> mMotionActions;

        public Builder() {
            mKeyCodes = new ArraySet<>();
            mMotionActions = new ArraySet<>();
        }

        public Builder allowAllKeyCodes() {
            mKeyCodes = null;
            return this;
        }

        public Builder allowAllMotionActions() {
            mMotionActions = null;
            return this;
        }

        /**
         * Calling this after allowAllKeyCodes starts a new empty set, so only the added codes are
         * allowed from then on.
         */
        public Builder addKeyCode(int keyCode) {
            if (mKeyCodes == null) {
                mKeyCodes = new ArraySet<>();
            }
            mKeyCodes.add(keyCode);
            return this;
        }

        public Builder addMotionAction(int motionAction) {
            if (mMotionActions == null) {
                mMotionActions = new ArraySet<>();
            }
            mMotionActions.add(motionAction);
            return this;
        }

        public InputEventFilter build() {
            return new InputEventFilter(this);
        }
    }
}
