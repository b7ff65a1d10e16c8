/*
 * Extends the alert dialog settings for a dialog with two text inputs. The added settings are a
 * character limit, a predefined text and a hint, titles and initial texts for both inputs, and
 * four error messages. The error message setters are named for an empty app name, an invalid URL,
 * an existing app name and an existing URL. The no-argument constructor tags the instance with the
 * app-edit dialog type. Parceling appends these fields after the base class's, so the Parcel
 * constructor and writeToParcel must list them in the same order.
 */
package com.norletor.homescreen.ui.commondialogs.parameters;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.norletor.homescreen.ui.commondialogs.types.DialogType;

/**
 * Binding T to this class makes inherited setters return AppEditDialogParameters, so base and
 * subclass setters chain in any order.
 */
public class AppEditDialogParameters extends AlertDialogParameters<AppEditDialogParameters> {

    /**
     * Hides the base CREATOR so an instance of this class is rebuilt through the Parcel
     * constructor below and keeps its extra fields.
     */
    public static final Creator<AppEditDialogParameters> CREATOR = new Creator<AppEditDialogParameters>() {
        @Override
        public AppEditDialogParameters createFromParcel(Parcel in) {
            return new AppEditDialogParameters(in);
        }

        @Override
        public AppEditDialogParameters[] newArray(int size) {
            return new AppEditDialogParameters[size];
        }
    };

    /**
     * Sentinel that mMaxCharNumber starts at; setMaxCharNumber stores any int unchanged, so 0 or
     * other negative values are not mapped to it.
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
    private CharSequence mErrorMessage3;
    private CharSequence mErrorMessage4;

    /**
     * Sets the type only for freshly built instances; a parceled copy gets its type from the
     * stream through super(in).
     */
    public AppEditDialogParameters() {
        setDialogType(DialogType.APP_EDIT_DIALOG_PARAMETERS);
    }

    /**
     * super(in) must run first because it consumes the base fields, leaving the stream at this
     * class's int limit followed by ten texts in writeToParcel's order. A field added to one
     * method and not the other misreads every value after it.
     */
    protected AppEditDialogParameters(Parcel in) {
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
        mErrorMessage3 = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mErrorMessage4 = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first to match the constructor, which calls super(in) before reading
        // these.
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
        TextUtils.writeToParcel(mErrorMessage3, dest, flags);
        TextUtils.writeToParcel(mErrorMessage4, dest, flags);
    }

    public AppEditDialogParameters setMaxCharNumber(int maxCharNumber) {
        this.mMaxCharNumber = maxCharNumber;
        return this;
    }

    public int getMaxCharNumber() {
        return mMaxCharNumber;
    }

    public AppEditDialogParameters setPredefinedText(CharSequence predefinedText) {
        this.mPredefinedText = predefinedText;
        return this;
    }

    /**
     * The two input titles and initial texts take CharSequence only, with no resource-id
     * overloads; they come back through getInputTextTitle1/2 and getInputText1/2.
     */
    public AppEditDialogParameters setTextInputTitle1(CharSequence textInputTitle1) {
        this.mInputTextTitle1 = textInputTitle1;
        return this;
    }

    public AppEditDialogParameters setTextInputTitle2(CharSequence textInputTitle2) {
        this.mInputTextTitle2 = textInputTitle2;
        return this;
    }

    public AppEditDialogParameters setTextInput1(CharSequence inputText1) {
        this.mInputText1 = inputText1;
        return this;
    }

    public AppEditDialogParameters setTextInput2(CharSequence inputText2) {
        this.mInputText2 = inputText2;
        return this;
    }

    /**
     * Resolves the resource immediately, so the resolved text, not the id, is stored and parceled.
     */
    public AppEditDialogParameters setPredefinedText(Context context, int predefinedTextId) {
        this.mPredefinedText = context.getText(predefinedTextId);
        return this;
    }

    /**
     * The error messages are stored by position. getErrorMessage1 returns this one,
     * getErrorMessage2 the invalid-URL message, getErrorMessage3 the app-name-exists message and
     * getErrorMessage4 the URL-exists message.
     */
    public AppEditDialogParameters setEmptyAppNameMessage(CharSequence errorMessage1) {
        this.mErrorMessage1 = errorMessage1;
        return this;
    }

    public AppEditDialogParameters setUrlNotValidMessage(CharSequence errorMessage2) {
        this.mErrorMessage2 = errorMessage2;
        return this;
    }

    public AppEditDialogParameters setAppNameExistsMessage(CharSequence errorMessage3) {
        this.mErrorMessage3 = errorMessage3;
        return this;
    }

    public AppEditDialogParameters setUrlExistsMessage(CharSequence errorMessage4) {
        this.mErrorMessage4 = errorMessage4;
        return this;
    }

    public CharSequence getPredefinedText() {
        return mPredefinedText;
    }

    public AppEditDialogParameters setInputTextHint(CharSequence inputTextHint) {
        this.mInputTextHint = inputTextHint;
        return this;
    }

    public AppEditDialogParameters setInputTextHint(Context context, int inputTextHintId) {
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
     * Null until setEmptyAppNameMessage is called or a parcel supplies a value.
     */
    public CharSequence getErrorMessage1() {
        return mErrorMessage1;
    }

    public CharSequence getErrorMessage2() {
        return mErrorMessage2;
    }

    public CharSequence getErrorMessage3() {
        return mErrorMessage3;
    }

    public CharSequence getErrorMessage4() {
        return mErrorMessage4;
    }
}
