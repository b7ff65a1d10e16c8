/*
 * Parameters for an interactive toast: they add an auto-dismiss delay and an info-strip flag to
 * the alert dialog parameters, with setters that return this for chaining. Parcel support writes
 * the parent's fields first and then these two, and the Parcel constructor reads them back in that
 * same order.
 */
package com.norletor.homescreen.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletor.homescreen.ui.commondialogs.parameters.AlertDialogParameters;
import com.norletor.homescreen.ui.commondialogs.types.DialogType;

public class InteractiveToastParameters extends AlertDialogParameters<InteractiveToastParameters> {

    private long mDismissAfterMs;
    private boolean mWithInfoStrip;

    public InteractiveToastParameters() {
        setDialogType(DialogType.ALERT_DIALOG);
    }

    /**
     * Must read in the order writeToParcel writes: the parent's fields, then the long, then the
     * byte.
     */
    protected InteractiveToastParameters(Parcel in) {
        super(in);
        mDismissAfterMs = in.readLong();
        mWithInfoStrip = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mDismissAfterMs);
        // The flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        dest.writeByte((byte) (mWithInfoStrip ? 1 : 0));
    }

    public static final Parcelable.Creator<InteractiveToastParameters> CREATOR = new Parcelable.Creator<InteractiveToastParameters>() {
        @Override
        public InteractiveToastParameters createFromParcel(Parcel in) {
            return new InteractiveToastParameters(in);
        }

        @Override
        public InteractiveToastParameters[] newArray(int size) {
            return new InteractiveToastParameters[size];
        }
    };

    /**
     * A value of zero or less means DialogBackground sets no auto-dismiss timer.
     */
    public InteractiveToastParameters setDismissAfterMs(long dismissAfterMs) {
        mDismissAfterMs = dismissAfterMs;
        return this;
    }

    public long getDismissAfterMs() {
        return mDismissAfterMs;
    }

    public InteractiveToastParameters withInfoStrip(boolean withInfoStrip) {
        mWithInfoStrip = withInfoStrip;
        return this;
    }

    public boolean hasInfoStrip() {
        return mWithInfoStrip;
    }
}
