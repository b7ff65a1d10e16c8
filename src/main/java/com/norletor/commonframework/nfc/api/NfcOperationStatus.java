/*
 * Lists the outcomes of an NFC operation, each carrying a fixed integer code that is the only
 * value written to or read from a Parcel.
 */
package com.norletor.commonframework.nfc.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The possible statuses for NFC operation.
 */
public enum NfcOperationStatus implements Parcelable {
    /**
     * The integer codes are the wire values, so reordering the constants is harmless but changing
     * a code breaks exchange with the other side.
     */
    OK(0),
    Busy(1),
    InvalidData(2),
    Interrupted(3),
    AnotherCard(4),
    UnsupportedCard(5),
    Timeout(6),
    HardwareError(7),
    ValidationError(8);

    public static final Creator<NfcOperationStatus> CREATOR = new Creator<NfcOperationStatus>() {
        @Override
        public NfcOperationStatus createFromParcel(Parcel source) {
            final int status = source.readInt();
            for (NfcOperationStatus value : NfcOperationStatus.values()) {
                if (value.asInteger() == status) {
                    return value;
                }
            }
            // An integer that matches no constant, for example 42, is read as OK.
            return NfcOperationStatus.OK;
        }

        @Override
        public NfcOperationStatus[] newArray(int size) {
            return new NfcOperationStatus[size];
        }
    };

    private final int mStatus;

    NfcOperationStatus(int status) {
        mStatus = status;
    }

    int asInteger() {
        return mStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mStatus);
    }
}
