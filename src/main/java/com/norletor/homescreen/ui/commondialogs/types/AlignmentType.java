/*
 * Option dialog alignments, sent through a Parcel as their ordinal and read back by the creator.
 */
package com.norletor.homescreen.ui.commondialogs.types;

import android.os.Parcel;
import android.os.Parcelable;

public enum AlignmentType implements Parcelable {
    START_JUSTIFIED, START_OFFSET;

    /**
     * Cached once, since values() returns a new array copy on every call.
     */
    private static final AlignmentType[] sValues = AlignmentType.values();

    public static final Creator<AlignmentType> CREATOR = new Creator<AlignmentType>() {

        public AlignmentType createFromParcel(Parcel parcel) {
            // 0 reads as START_JUSTIFIED and 1 as START_OFFSET, so reordering the constants
            // changes what parcelled values mean.
            return sValues[parcel.readInt()];
        }

        public AlignmentType[] newArray(int size) {
            return new AlignmentType[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
