/*
 * Home button display modes with fixed integer codes. They are parceled by code and can be rebuilt
 * from either a code or a name, and every lookup that finds no match returns UNKNOWN rather than
 * null.
 */
package com.norletor.commonframework;

import android.os.Parcel;
import android.os.Parcelable;

public enum HomeButtonMode implements Parcelable {
    UNKNOWN(0), VISIBLE(1), INVISIBLE(2), CUSTOM(3);

    /**
     * The key string itself; nothing in this enum reads it.
     */
    public static final String HOMEBUTTON_MODE_MANIFEST = "com.norletor.homebutton.mode";

    private final int value;

    HomeButtonMode(int value) {
        this.value = value;
    }

    /**
     * For example, 3 gives CUSTOM and 7 gives UNKNOWN.
     */
    public static HomeButtonMode fromValue(int value) {
        for (HomeButtonMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }

        return UNKNOWN;
    }

    public static HomeButtonMode fromString(String mode) {
        HomeButtonMode items;
        try {
            // The name is uppercased first, so "visible" gives VISIBLE; a null mode throws
            // NullPointerException, because only IllegalArgumentException is caught.
            items = HomeButtonMode.valueOf(mode.toUpperCase());
        } catch (IllegalArgumentException e) {
            items = null;
        }

        if (null == items) {
            items = HomeButtonMode.UNKNOWN;
        }

        return items;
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
        // Writes the code, which createFromParcel turns back into a constant with fromValue.
        dest.writeInt(value);
    }

    /**
     * CREATOR
     */
    public static final Parcelable.Creator<HomeButtonMode> CREATOR = new Parcelable.Creator<HomeButtonMode>() {
        @Override
        public HomeButtonMode createFromParcel(Parcel source) {
            return HomeButtonMode.fromValue(source.readInt());
        }

        @Override
        public HomeButtonMode[] newArray(int size) {
            return new HomeButtonMode[size];
        }
    };
}
