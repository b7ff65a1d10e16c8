/*
 * Extends the alert dialog settings for a dialog holding two text inputs. The added settings are a
 * character limit, a predefined text and a hint, titles and initial texts for both inputs, and two
 * error messages. The no-argument constructor tags the instance with the double-input dialog type.
 * Parceling writes the base fields first and these after them, and the Parcel constructor reads
 * them back in the same order. Setters return the instance so they chain with the inherited ones.
 */
package com.norletor.homescreen.ui.commondialogs.parameters;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.norletor.homescreen.ui.commondialogs.types.DialogType;

/**
 * T is bound to this class, so inherited setters such as setTitle return
 * DoubleInputTextDialogParameters and chains can mix base and subclass setters.
 */
public class DoubleInputTextDialogParameters extends AlertDialogParameters<DoubleInputTextDialogParameters> {

    /**
     * Hides the base CREATOR so instances are restored through this class's Parcel constructor
     * with both error messages and input fields.
     */
    public static final Creator<DoubleInputTextDialogParameters> CREATOR = new Creator<DoubleInputTextDialogParameters>() {
        @Override
        public DoubleInputTextDialogParameters createFromParcel(Parcel in) {
            return new DoubleInputTextDialogParameters(in);
        }

        @Override
        public DoubleInputTextDialogParameters[] newArray(int size) {
            return new DoubleInputTextDialogParameters[size];
        }
    };

    /**
     * Has the same value as the constant in AppEditDialogParameters but is a separate field.
     * mMaxCharNumber starts at it, and setMaxCharNumber stores any int unchanged without comparing
     * it to this value.
     */
    public static final int WITHOUT_MAX_CHAR_NUMBER = -1;

    private int mMaxCharNumber = WITHOUT_MAX_CHAR_NUMBER;

    private CharSequence mPredefinedText;
    private CharSequence mInputTextHint;

    private CharSequence mInputTextTitle1;
    private CharSequence mInputTextTitle2;
    private CharSequence mInputText1;
    private CharSequence mInputText2;

    private CharSequence mErrorMessage1;
    private CharSequence mErrorMessage2;

    /**
     * Only freshly built instances get the type here; a parceled copy gets it from the stream
     * through super(in).
     */
    public DoubleInputTextDialogParameters() {
        setDialogType(DialogType.DOUBLE_INPUT_TEXT_DIALOG);
    }

    /**
     * After super(in) has consumed the base fields, reads the int limit and then eight texts. The
     * order mirrors writeToParcel, so a field added to one must be added at the same place in the
     * other.
     */
    protected DoubleInputTextDialogParameters(Parcel in) {
        super(in);
        mMaxCharNumber = in.readInt();
        mPredefinedText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mInputTextHint = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mInputTextTitle1 = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mInputTextTitle2 = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mInputText1 = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mInputText2 = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mErrorMessage1 = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mErrorMessage2 = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields first, matching super(in) in the constructor.
        super.writeToParcel(dest, flags);

        dest.writeInt(mMaxCharNumber);
        TextUtils.writeToParcel(mPredefinedText, dest, flags);
        TextUtils.writeToParcel(mInputTextHint, dest, flags);
        TextUtils.writeToParcel(mInputTextTitle1, dest, flags);
        TextUtils.writeToParcel(mInputTextTitle2, dest, flags);
        TextUtils.writeToParcel(mInputText1, dest, flags);
        TextUtils.writeToParcel(mInputText2, dest, flags);
        TextUtils.writeToParcel(mErrorMessage1, dest, flags);
        TextUtils.writeToParcel(mErrorMessage2, dest, flags);
    }

    public DoubleInputTextDialogParameters setMaxCharNumber(int maxCharNumber) {
        this.mMaxCharNumber = maxCharNumber;
        return this;
    }

    public int getMaxCharNumber() {
        return mMaxCharNumber;
    }

    public DoubleInputTextDialogParameters setPredefinedText(CharSequence predefinedText) {
        this.mPredefinedText = predefinedText;
        return this;
    }

    public DoubleInputTextDialogParameters setTextInputTitle1(CharSequence textInputTitle1) {
        this.mInputTextTitle1 = textInputTitle1;
        return this;
    }

    public DoubleInputTextDialogParameters setTextInputTitle2(CharSequence textInputTitle2) {
        this.mInputTextTitle2 = textInputTitle2;
        return this;
    }

    public DoubleInputTextDialogParameters setTextInput1(CharSequence inputText1) {
        this.mInputText1 = inputText1;
        return this;
    }

    public DoubleInputTextDialogParameters setTextInput2(CharSequence inputText2) {
        this.mInputText2 = inputText2;
        return this;
    }

    /**
     * Resolves the resource at once through Context.getText, so the resolved text, not the id, is
     * what gets parceled.
     */
    public DoubleInputTextDialogParameters setPredefinedText(Context context, int predefinedTextId) {
        this.mPredefinedText = context.getText(predefinedTextId);
        return this;
    }

    /**
     * Takes the message text itself and stores it for getErrorMessage1; setSecondErrorMessage
     * pairs with getErrorMessage2 in the same way.
     */
    public DoubleInputTextDialogParameters setFirstErrorMessage(CharSequence errorTextId) {
        this.mErrorMessage1 = errorTextId;
        return this;
    }


    public DoubleInputTextDialogParameters setSecondErrorMessage(CharSequence errorTextId) {
        this.mErrorMessage2 = errorTextId;
        return this;
    }


    public CharSequence getPredefinedText() {
        return mPredefinedText;
    }

    public DoubleInputTextDialogParameters setInputTextHint(CharSequence inputTextHint) {
        this.mInputTextHint = inputTextHint;
        return this;
    }

    public DoubleInputTextDialogParameters setInputTextHint(Context context, int inputTextHintId) {
        this.mInputTextHint = context.getText(inputTextHintId);
        return this;
    }

    public CharSequence getInputTextHint() {
        return mInputTextHint;
    }

    public CharSequence getInputText1() {
        return mInputText1;
    }

    public CharSequence getInputText2() {
        return mInputText2;
    }

    public CharSequence getInputTextTitle1() {
        return mInputTextTitle1;
    }

    public CharSequence getInputTextTitle2() {
        return mInputTextTitle2;
    }

    /**
     * Null until setFirstErrorMessage is called or a parcel supplies a value.
     */
    public CharSequence getErrorMessage1() {
        return mErrorMessage1;
    }

    public CharSequence getErrorMessage2() {
        return mErrorMessage2;
    }
}
