package com.norletor.commonframework.nfc.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents the NFC tag ID.
 */
public final class NfcTagId implements Parcelable {
    /**
     * The parcel form is a single long, and createFromParcel must read exactly what writeToParcel
     * writes.
     */
    public static final Creator<NfcTagId> CREATOR = new Creator<NfcTagId>() {
        @Override
        public NfcTagId createFromParcel(Parcel source) {
            final long tagId = source.readLong();
            return new NfcTagId(tagId);
        }

        @Override
        public NfcTagId[] newArray(int size) {
            return new NfcTagId[size];
        }
    };
    private final long mTagId;

    /**
     * Creates a new instance of the {@link NfcTagId} object.
     *
     * @param value
     *         the value to be assigned to this object.
     */
    public NfcTagId(long value) {
        mTagId = value;
    }

    /**
     * Returns the tag ID value.
     *
     * @return the tag ID value.
     */
    public long getValue() {
        return mTagId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mTagId);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mTagId);
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hashCode depend only on the long value. Two instances with the same ID are
        // therefore interchangeable as map or set keys.
        return ((other instanceof NfcTagId) && mTagId == ((NfcTagId) other).getValue());
    }

    @Override
    public String toString() {
        // For example, 255 prints as NfcTagId{0xff}. Negative values print as 16 hex digits in
        // two's complement.
        return "NfcTagId{0x" + Long.toHexString(mTagId) + "}";
    }
}
