package com.norletor.commonframework.nfc.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Handles conversion between the {@link NfcTagInfoFlags} object and the integer flags value.
 */
public final class NfcTagInfoFlags implements Parcelable {

    /**
     * Packed layout: bits 0-7 hold the user flags and bits 8-15 hold the hardware flags.
     */
    private static final int ALL_FLAGS_MASK = 0xFFFF;
    private static final int USER_FLAGS_SHIFT = 0;
    private static final int USER_FLAGS_MASK = 0xFF << USER_FLAGS_SHIFT;
    private static final int HW_FLAGS_SHIFT = 8;
    private static final int HW_FLAGS_MASK = 0xFF << HW_FLAGS_SHIFT;

    public static final Creator<NfcTagInfoFlags> CREATOR = new Creator<NfcTagInfoFlags>() {
        @Override
        public NfcTagInfoFlags createFromParcel(Parcel source) {
            // The raw int from the parcel bypasses the range checks in create.
            final int flags = source.readInt();
            return new NfcTagInfoFlags(flags);
        }

        @Override
        public NfcTagInfoFlags[] newArray(int size) {
            return new NfcTagInfoFlags[size];
        }
    };
    private final int mFlags;

    /**
     * Creates a new instance of the {@link NfcTagInfoFlags} object from given values.
     *
     * @param userFlags
     *         the user flags.
     * @param hardwareFlags
     *         the hardware flags.
     * @return a new instance of the {@link NfcTagInfoFlags} object.
     */
    public static NfcTagInfoFlags create(int userFlags, int hardwareFlags) {
        // Only the upper bound is checked: values above 0xFF throw.
        if (userFlags > 0xFF) {
            throw new IllegalArgumentException("userFlags is bigger than allowed: " + userFlags);
        }
        if (hardwareFlags > 0xFF) {
            throw new IllegalArgumentException("hwFlags is bigger than allowed: " + hardwareFlags);
        }
        // Example: user 0x12 with hardware 0x34 packs to 0x3412.
        int flags = (((userFlags << USER_FLAGS_SHIFT) & USER_FLAGS_MASK)
                | ((hardwareFlags << HW_FLAGS_SHIFT) & HW_FLAGS_MASK));
        Log.d("NfcTagInfoFlags", "flags=" + flags + " userFlags=" + userFlags + " hwFlags=" + hardwareFlags);
        return new NfcTagInfoFlags(flags);
    }

    private NfcTagInfoFlags(int flags) {
        mFlags = flags;
    }

    /**
     * Returns the user flags.
     *
     * @return the user flags.
     */
    public int getUserFlags() {
        // Masking before shifting returns exactly 8 bits, whatever else is set in the stored int.
        // For 0x3412 this gives 0x12.
        return ((mFlags & USER_FLAGS_MASK) >> USER_FLAGS_SHIFT);
    }

    /**
     * Returns the hardware flags.
     *
     * @return the hardware flags.
     */
    public int getHardwareFlags() {
        // For 0x3412 this gives 0x34.
        return ((mFlags & HW_FLAGS_MASK) >> HW_FLAGS_SHIFT);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFlags);
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(mFlags);
    }

    @Override
    public boolean equals(Object other) {
        // Equality compares the whole packed int, so both halves must match.
        return ((other instanceof NfcTagInfoFlags) && mFlags == ((NfcTagInfoFlags) other).mFlags);
    }

    @Override
    public String toString() {
        return "NfcTagInfoFlags{" +
                "user=0x" + Integer.toHexString(getUserFlags()) +
                ",hardware=0x" + Integer.toHexString(getHardwareFlags()) +
                "}";
    }
}
