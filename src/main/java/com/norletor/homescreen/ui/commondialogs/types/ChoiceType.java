/*
 * Single or multiple selection modes, sent through a Parcel as their ordinal and mapped back by
 * the creator.
 */
package com.norletor.homescreen.ui.commondialogs.types;

import android.os.Parcel;
import android.os.Parcelable;

public enum ChoiceType implements Parcelable {
    SINGLE, MULTI;

    /**
     * Kept so that each read avoids the array copy values() makes.
     */
    private static final ChoiceType[] sValues = ChoiceType.values();

    public static final Creator<ChoiceType> CREATOR = new Creator<ChoiceType>() {

        public ChoiceType createFromParcel(Parcel parcel) {
            // 0 reads as SINGLE and 1 as MULTI, and any other int throws
            // ArrayIndexOutOfBoundsException.
            return sValues[parcel.readInt()];
        }

        public ChoiceType[] newArray(int size) {
            return new ChoiceType[size];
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
