package com.norletor.homescreen.ui.commondialogs.parameters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norletor.homescreen.ui.commondialogs.types.AlignmentType;
import com.norletor.homescreen.ui.commondialogs.types.ChoiceType;
import com.norletor.homescreen.ui.commondialogs.types.DialogType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters for a dialog offering a set of choices. Defaults to a single choice with
 * start-justified alignment.
 */
public class OptionDialogParameters extends AlertDialogParameters<OptionDialogParameters> {

    public static final Parcelable.Creator<OptionDialogParameters> CREATOR = new Parcelable.Creator<OptionDialogParameters>() {

        public OptionDialogParameters createFromParcel(Parcel parcel) {
            return new OptionDialogParameters(parcel);
        }

        public OptionDialogParameters[] newArray(int size) {
            return new OptionDialogParameters[size];
        }
    };
    private Map<String, CharSequence> mChoiceMap;
    private ChoiceType mChoiceType;
    private AlignmentType mAlignmentType;

    public OptionDialogParameters() {
        setDialogType(DialogType.OPTION_DIALOG);
        setChoiceType(ChoiceType.SINGLE);
        setAlignmentType(AlignmentType.START_JUSTIFIED);
    }

    protected OptionDialogParameters(Parcel parcel) {
        super(parcel);

        // A null map and an empty map are both written as size 0, so either one reads back as a
        // null map.
        int mapSize = parcel.readInt();
        if (mapSize > 0) {
            // A LinkedHashMap keeps the choices in the order they were written, which is the
            // iteration order of the sender's map.
            mChoiceMap = new LinkedHashMap<>();
        }
        for (int i = 0; i < mapSize; i++) {
            // Each entry is a key string followed by its text, matching the loop in writeToParcel.
            String key = parcel.readString();
            CharSequence value = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);

            mChoiceMap.put(key, value);
        }

        // The enums go through writeParcelable, so a null choice or alignment type reads back as
        // null.
        mChoiceType = parcel.readParcelable(ChoiceType.class.getClassLoader());
        mAlignmentType = parcel.readParcelable(AlignmentType.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Writing 0 here lets the reader skip creating a map.
        if (mChoiceMap == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(mChoiceMap.size());
            for (Map.Entry<String, CharSequence> entry : mChoiceMap.entrySet()) {
                dest.writeString(entry.getKey());
                TextUtils.writeToParcel(entry.getValue(), dest, flags);
            }
        }

        dest.writeParcelable(mChoiceType, flags);
        dest.writeParcelable(mAlignmentType, flags);
    }

    /**
     * Sets the map of choices which will be shown in a dialog.
     *
     * @return The same {@link OptionDialogParameters} object for chaining calls.
     *
     * @see ChoiceType
     * @see AlignmentType
     */
    public OptionDialogParameters setChoiceMap(@Nullable Map<String, CharSequence> choice) {
        // The caller's map is kept by reference, so later changes to it show up here until the
        // object is parceled.
        mChoiceMap = choice;
        return this;
    }

    /**
     * Returns a value of all choices of this dialog
     */
    @Nullable
    public Map<String, CharSequence> getChoiceMap() {
        return mChoiceMap;
    }

    /**
     * Sets the type of choice that will be provided by dialog which built from this parameters.
     *
     * @return The same {@link OptionDialogParameters} object for chaining calls.
     *
     * @see ChoiceType
     */
    public OptionDialogParameters setChoiceType(ChoiceType choiceType) {
        mChoiceType = choiceType;
        return this;
    }

    /**
     * Returns the choice type of this dialog
     */
    public ChoiceType getChoiceType() {
        return mChoiceType;
    }

    /**
     * Sets the alignment type used on this dialog.
     *
     * @return The same {@link OptionDialogParameters} object for chaining calls.
     *
     * @see AlignmentType
     */
    public OptionDialogParameters setAlignmentType(AlignmentType alignmentType) {
        mAlignmentType = alignmentType;
        return this;
    }

    /**
     * Returns the alignment type of this dialog
     */
    @NonNull
    public AlignmentType getAlignmentType() {
        return mAlignmentType;
    }
}
