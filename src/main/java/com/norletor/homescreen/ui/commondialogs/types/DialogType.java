/*
 * Dialog kinds, sent through a Parcel as their ordinal. Parameter classes set the kind in their
 * constructors.
 */
package com.norletor.homescreen.ui.commondialogs.types;

import android.os.Parcel;
import android.os.Parcelable;

public enum DialogType implements Parcelable {
    PROGRESS_DIALOG, ALERT_DIALOG, INPUT_TEXT_DIALOG, DOUBLE_INPUT_TEXT_DIALOG, OPTION_DIALOG, APP_EDIT_DIALOG_PARAMETERS, TEXT_AND_QRCODE_DIALOG;

    /**
     * Cached so that reading does not copy values() each time.
     */
    private static final DialogType[] sValues = DialogType.values();

    public static final Creator<DialogType> CREATOR = new Creator<DialogType>() {

        public DialogType createFromParcel(Parcel parcel) {
            // The ordinal indexes the seven constants, so 4 reads as OPTION_DIALOG, and inserting
            // or reordering constants shifts every later index.
            return sValues[parcel.readInt()];
        }

        public DialogType[] newArray(int size) {
            return new DialogType[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
