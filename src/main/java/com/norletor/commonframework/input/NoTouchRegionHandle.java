/*
 * Wraps a string identifier as a Parcel-able value whose equals, hashCode and toString all depend
 * only on that string. It is written to a Parcel as a single string and read back by the Parcel
 * constructor, so a handle passed through a Parcel keeps its identity.
 */
package com.norletor.commonframework.input;

import android.os.Parcel;
import android.os.Parcelable;

public final class NoTouchRegionHandle implements Parcelable {

    private final String handle;

    public NoTouchRegionHandle(String handle) {
        this.handle = handle;
    }

    public String getHandle() {
        return handle;
    }

    /**
     * Reads back the single string that writeToParcel wrote.
     */
    protected NoTouchRegionHandle(Parcel in) {
        this.handle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(handle);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoTouchRegionHandle that = (NoTouchRegionHandle) o;

        // Equality goes by string content rather than by object identity, so a handle rebuilt from
        // a Parcel equals the one that was written.
        return handle.equals(that.handle);
    }

    @Override
    public int hashCode() {
        return handle.hashCode();
    }

    @Override
    public String toString() {
        return "NoTouchRegionHandle{" +
                "handle=" + handle +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoTouchRegionHandle> CREATOR = new Creator<NoTouchRegionHandle>() {
        @Override
        public NoTouchRegionHandle createFromParcel(Parcel in) {
            return new NoTouchRegionHandle(in);
        }

        @Override
        public NoTouchRegionHandle[] newArray(int size) {
            return new NoTouchRegionHandle[size];
        }
    };
}
