package com.norletor.homescreen.ui.commondialogs.parameters;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.norletor.homescreen.ui.commondialogs.types.DialogType;

/**
 * A class with parameters for an input text dialog.
 *
 * @see AlertDialogParameters
 * @see OptionDialogParameters
 * @see ProgressDialogParameters
 */
public class InputTextDialogParameters extends AlertDialogParameters<InputTextDialogParameters> {

    /**
     * Rebuilds instances through the protected parcel constructor, so the field order there must
     * match writeToParcel.
     */
    public static final Parcelable.Creator<InputTextDialogParameters> CREATOR = new Parcelable.Creator<InputTextDialogParameters>() {

        public InputTextDialogParameters createFromParcel(Parcel parcel) {
            return new InputTextDialogParameters(parcel);
        }

        public InputTextDialogParameters[] newArray(int size) {
            return new InputTextDialogParameters[size];
        }
    };
    /**
     * Default for mMaxCharNumber. setMaxCharNumber stores any int unchecked, including this one,
     * zero and other negatives.
     */
    public static final int WITHOUT_MAX_CHAR_NUMBER = -1;
    private int mMaxCharNumber = WITHOUT_MAX_CHAR_NUMBER;
    private CharSequence mPredefinedText;
    private CharSequence mInputTextHint;
    private CharSequence mCharsToRemove;

    public InputTextDialogParameters() {
        // Only this constructor sets the dialog type. The parcel constructor leaves it to
        // super(parcel).
        setDialogType(DialogType.INPUT_TEXT_DIALOG);
    }

    /**
     * Reads superclass fields, then max chars, predefined text, hint and chars to remove. This is
     * the exact order writeToParcel writes them, and any change must be made in both places.
     */
    protected InputTextDialogParameters(Parcel parcel) {
        super(parcel);
        mMaxCharNumber = parcel.readInt();
        // Pairs with TextUtils.writeToParcel, so a field that was null before parceling reads back
        // as null.
        mPredefinedText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        mInputTextHint = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        mCharsToRemove = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Superclass fields go first because the parcel constructor calls super(parcel) before
        // reading this class's fields.
        super.writeToParcel(parcel, flags);
        parcel.writeInt(mMaxCharNumber);
        TextUtils.writeToParcel(mPredefinedText, parcel, flags);
        TextUtils.writeToParcel(mInputTextHint, parcel, flags);
        TextUtils.writeToParcel(mCharsToRemove, parcel, flags);
    }

    /**
     * Sets the maximum number of characters.
     *
     * @return The same {@link com.norletor.homescreen.ui.commondialogs.parameters.InputTextDialogParameters} object
     *         for chaining calls.
     */
    public InputTextDialogParameters setMaxCharNumber(int maxCharNumber) {
        mMaxCharNumber = maxCharNumber;
        return this;
    }

    /**
     * Returns the maximum number of characters of input dialog.
     */
    public int getMaxCharNumber() {
        return mMaxCharNumber;
    }

    /**
     * Sets the predefined text of the input field.
     *
     * @return The same {@link com.norletor.homescreen.ui.commondialogs.parameters.InputTextDialogParameters} object
     *         for chaining calls.
     */
    public InputTextDialogParameters setPredefinedText(@Nullable CharSequence text) {
        mPredefinedText = text;
        return this;
    }

    /**
     * A special case of {@link #setPredefinedText(CharSequence)} for only resources.
     *
     * @param context A context object to fetch resources.
     * @param resId A resource id.
     *
     * @return The same {@link com.norletor.homescreen.ui.commondialogs.parameters.InputTextDialogParameters} object
     *         for chaining calls.
     */
    public InputTextDialogParameters setPredefinedText(@NonNull Context context, @StringRes int resId) {
        // getText keeps any styling in the resource, unlike getString. An unknown resId throws
        // Resources.NotFoundException.
        mPredefinedText = context.getText(resId);
        return this;
    }

    /**
     * Returns the char sequence predefined text.
     */
    @Nullable
    public CharSequence getPredefinedText() {
        return mPredefinedText;
    }

    /**
     * Sets the text that describes input field.
     *
     * @return The same {@link com.norletor.homescreen.ui.commondialogs.parameters.InputTextDialogParameters} object
     *         for chaining calls.
     */
    public InputTextDialogParameters setInputTextHint(@Nullable CharSequence text) {
        mInputTextHint = text;
        return this;
    }

    /**
     * A special case of {@link #setInputTextHint(CharSequence)} for only resources.
     *
     * @param context A context object to fetch resources.
     * @param resId A resource id.
     *
     * @return The same {@link com.norletor.homescreen.ui.commondialogs.parameters.InputTextDialogParameters} object
     *         for chaining calls.
     */
    public InputTextDialogParameters setInputTextHint(@NonNull Context context, @StringRes int resId) {
        mInputTextHint = context.getText(resId);
        return this;
    }

    /**
     * Returns the char sequence input text hint
     */
    @Nullable
    public CharSequence getInputTextHint() {
        return mInputTextHint;
    }

    /**
     * Sets char sequence to remove.
     *
     * @return The same {@link com.norletor.homescreen.ui.commondialogs.parameters.InputTextDialogParameters} object
     *         for chaining calls.
     */
    public InputTextDialogParameters setCharsToRemove(@Nullable CharSequence charSequence) {
        mCharsToRemove = charSequence;
        return this;
    }

    /**
     * A special case of {@link #setCharsToRemove(CharSequence)} for only resources.
     *
     * @param context A context object to fetch resources.
     * @param resId A resource id.
     *
     * @return The same {@link com.norletor.homescreen.ui.commondialogs.parameters.InputTextDialogParameters} object
     *         for chaining calls.
     */
    public InputTextDialogParameters setCharsToRemove(@NonNull Context context, @StringRes int resId) {
        mCharsToRemove = context.getText(resId);
        return this;
    }

    /**
     * Returns chars sequence that needs to be removed.
     */
    @Nullable
    public CharSequence getCharsToRemove() {
        return mCharsToRemove;
    }
}
