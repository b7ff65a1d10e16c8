/*
 * Lists the tag states, each with a fixed integer code that is written to and read from a Parcel
 * by value, not by ordinal.
 */
package com.norletor.commonframework.nfc.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents the NFC tag state values.
 */
public enum NfcTagInfoState implements Parcelable {
    Valid(0),
    Blank(1),
    Interrupted(2),
    Invalid(3);

    public static final Creator<NfcTagInfoState> CREATOR = new Creator<NfcTagInfoState>() {
        @Override
        public NfcTagInfoState createFromParcel(Parcel source) {
            final int state = source.readInt();
            for (NfcTagInfoState value : NfcTagInfoState.values()) {
                if (value.asInteger() == state) {
                    return value;
                }
            }
            // An integer that matches no constant, for example 9, is read back as Valid rather
            // than throwing.
            return NfcTagInfoState.Valid;
        }

        @Override
        public NfcTagInfoState[] newArray(int size) {
            return new NfcTagInfoState[size];
        }
    };

    private final int mState;

    NfcTagInfoState(int state) {
        mState = state;
    }

    int asInteger() {
        return mState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mState);
    }
}
