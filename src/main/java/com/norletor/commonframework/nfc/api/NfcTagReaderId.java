/*
 * Names the NFC reader a tag was seen on and carries it across a Parcel as its integer value;
 * reading back an integer that matches no constant yields TouchScreen instead of failing.
 */
package com.norletor.commonframework.nfc.api;

import android.os.Parcel;
import android.os.Parcelable;

public enum NfcTagReaderId implements Parcelable{
    /** Touch screen nfc reader */
    TouchScreen(0),
    /** Pen tray nfc reader */
    PenTray(1)
    ;

    /**
     * Wire value written to parcels, so reordering the constants does not change what is sent.
     */
    private final int mValue;

    private NfcTagReaderId(int value) {
        mValue = value;
    }

    /*package*/ int asInteger() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mValue);
    }

    public static final Creator<NfcTagReaderId> CREATOR = new Creator<NfcTagReaderId>() {

        @Override
        public NfcTagReaderId createFromParcel(Parcel source) {
            int id = source.readInt();
            for(NfcTagReaderId value : NfcTagReaderId.values()) {
                if(value.asInteger() == id) {
                    return value;
                }
            }
            // An integer that matches no constant, such as 7, falls back to TouchScreen rather
            // than returning null.
            return TouchScreen;
        }

        @Override
        public NfcTagReaderId[] newArray(int size) {
            return new NfcTagReaderId[size];
        }
    };
}
