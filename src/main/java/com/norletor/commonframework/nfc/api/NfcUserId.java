/*
 * Wraps a user id of at most 36 bytes, built from raw bytes or from ASCII text. Equality, hashing
 * and parceling all go by the byte content. The length check runs only in the create factories; a
 * Parcel read goes straight to the private constructor.
 */
package com.norletor.commonframework.nfc.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletor.commonframework.util.HexUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * NFC user id is a byte arrays of a size equal or less than 36 bytes.
 */
public final class NfcUserId implements Parcelable {

    private static final int USER_MAX_LEN = 36;

    public static NfcUserId create(String str) {
        // Characters outside ASCII become replacement bytes when encoded, so such text does not
        // come back unchanged from getString.
        return NfcUserId.create(str.getBytes(StandardCharsets.US_ASCII));
    }

    public static NfcUserId create(byte[] data) {
        // A 36-byte array passes; a 37-byte one throws.
        if (data.length > USER_MAX_LEN) {
            throw new IllegalArgumentException("Len of the user id should not be bigger than " + USER_MAX_LEN);
        }
        return new NfcUserId(data);
    }

    private NfcUserId(byte[] data) {
        mData = data;
    }

    private final byte[] mData;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getString() {
        return new String(mData, StandardCharsets.US_ASCII);
    }

    public byte[] getBytes() {
        // Returns the held array itself, so a caller that changes it alters this id and its hash.
        return mData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(mData);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mData);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof NfcUserId) {
            return Arrays.equals(mData, ((NfcUserId)obj).mData);
        }
        return false;
    }

    @Override
    public String toString() {
        // Prints the bytes in hex through HexUtils rather than as text.
        return "NfcUserId{" + HexUtils.byteArrayToHexString(mData, false) + "}";
    }

    public static final Parcelable.Creator<NfcUserId> CREATOR = new Parcelable.Creator<NfcUserId>() {

        @Override
        public NfcUserId createFromParcel(Parcel source) {
            byte[] data = source.createByteArray();
            return new NfcUserId(data);
        }

        @Override
        public NfcUserId[] newArray(int size) {
            return new NfcUserId[size];
        }
    };

}
