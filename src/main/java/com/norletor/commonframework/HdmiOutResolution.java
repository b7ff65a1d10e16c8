/*
 * Maps the HDMI output resolutions to fixed integer codes and sends them through Parcels by code.
 * valueOf(int) is the only way back from a code, and any code without a constant, such as 9,
 * becomes RES_AUTO.
 */
package com.norletor.commonframework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Hdmi Out Resolution
 */
public enum HdmiOutResolution implements Parcelable {

    /**
     * Auto resolution (default setting)
     */
    RES_AUTO(0),

    /**
     * 4K @ 60Hz resolution
     */
    RES_4K_60HZ(1),

    /**
     * 1080P @ 60Hz resolution
     */
    RES_1080P_60HZ(2),

    /**
     * 720P @ 60Hz resolution
     */
    RES_720P_60HZ(3),

    /**
     * VGA @ 60Hz resolution
     */
    RES_VGA_60HZ(4),


    /**
     * 480P @ 60Hz resolution
     */
    RES_480P_60HZ(5);

    /**
     * The stable code written to Parcels and returned by getValue; it equals ordinal only while
     * the declaration order stays unchanged.
     */
    private final int value;

    HdmiOutResolution(int value) {
        this.value = value;
    }

    /**
     * Overloads the generated valueOf(String); this one scans all constants and never returns
     * null.
     */
    public static HdmiOutResolution valueOf(int value) {
        for (HdmiOutResolution resolution : values()) {
            if (resolution.value == value) {
                return resolution;
            }
        }

        return RES_AUTO;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the code rather than the name, so createFromParcel must read it back with
        // valueOf(int).
        dest.writeInt(value);
    }

    /**
     * CREATOR
     */
    public static final Creator<HdmiOutResolution> CREATOR
            = new Creator<HdmiOutResolution>() {
        @Override
        public HdmiOutResolution createFromParcel(Parcel source) {
            return HdmiOutResolution.valueOf(source.readInt());
        }

        @Override
        public HdmiOutResolution[] newArray(int size) {
            return new HdmiOutResolution[size];
        }
    };
}
