/*
 * Holds a screen Region and an int flags word as a value that can be sent through a Parcel and
 * compared by content. The region is fixed at construction, while the flags start at 0 and can be
 * changed later with setFlags. Parceling writes the region and then the flags, and the Parcel
 * constructor reads them back in that same order.
 */
package com.norletor.commonframework.input;

import android.graphics.Region;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class NoTouchRegion implements Parcelable {

    /**
     * Bit value 1 for the flags word that is set through setFlags and read through getFlags.
     */
    public static final int FLAG_DRAG_OVERHEAD  = 1;

    /**
     * Shared instance with a null region and zero flags; calling setFlags on it changes the flags
     * seen by every holder of EMPTY.
     */
    public static final NoTouchRegion EMPTY = new NoTouchRegion((Region) null);

    private final Region region;
    private int flags;

    public NoTouchRegion(Region region) {
        this.region = region;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public Region getRegion() {
        return region;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, so a null region comes back as
     * null.
     */
    protected NoTouchRegion(Parcel in) {
        this.region = in.readParcelable(Region.class.getClassLoader());
        this.flags = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(region, flags);
        dest.writeInt(this.flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoTouchRegion that = (NoTouchRegion) o;

        // Objects.equals lets two instances with null regions and equal flags compare equal.
        return Objects.equals(region, that.region) && flags == that.flags;
    }

    @Override
    public int hashCode() {
        // Equal regions and equal flags give equal sums, which keeps hashCode consistent with
        // equals.
        return Objects.hashCode(region) + flags;
    }

    @Override
    public String toString() {
        return "NoTouchRegion{" +
                "region=" + region +
                " flags=" + flags +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoTouchRegion> CREATOR = new Creator<NoTouchRegion>() {
        @Override
        public NoTouchRegion createFromParcel(Parcel in) {
            return new NoTouchRegion(in);
        }

        @Override
        public NoTouchRegion[] newArray(int size) {
            return new NoTouchRegion[size];
        }
    };
}
