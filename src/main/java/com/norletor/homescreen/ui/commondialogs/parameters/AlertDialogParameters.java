/*
 * Holds the settings for a common dialog and carries them between components as a Parcelable.
 * These settings are a warning strip, end-of-flow and cancelable flags, up to three buttons with
 * their state and text, a title, a message and a dialog type. Callers build an instance with
 * chained setters, each returning the receiver typed as T, and the dialog side reads the values
 * back through the getters. writeToParcel and the Parcel constructor share one stream layout:
 * thirteen flag bytes, then five texts, then the type. Subclasses append their own fields after
 * that layout.
 */
package com.norletor.homescreen.ui.commondialogs.parameters;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norletor.homescreen.ui.commondialogs.types.DialogType;

/**
 * Subclasses bind T to themselves, as in AppEditDialogParameters extends
 * AlertDialogParameters<AppEditDialogParameters>, so setters inherited from here return the
 * subclass type and chain with its own setters; used raw, the setters return plain
 * AlertDialogParameters.
 */
public class AlertDialogParameters<T extends AlertDialogParameters> implements Parcelable {
    /**
     * The framework looks this static field up by name on the concrete class when unparceling;
     * each subclass declares its own CREATOR so its instances come back as the subclass and not as
     * this base class.
     */
    public static final Creator<AlertDialogParameters> CREATOR = new Creator<AlertDialogParameters>() {
        @Override
        public AlertDialogParameters createFromParcel(Parcel in) {
            return new AlertDialogParameters(in);
        }

        @Override
        public AlertDialogParameters[] newArray(int size) {
            return new AlertDialogParameters[size];
        }
    };

    private boolean mWithWarningStrip;
    /**
     * Defaults to true, as does mCancelable, only for instances built with the no-argument
     * constructor; parceled copies take both values from the stream.
     */
    private boolean mEndOfFlow = true;
    private boolean mWithButtons;

    private boolean mCancelable = true;

    /**
     * Each button has three independent flags (present, disabled, enabled on input); nothing here
     * checks them against each other or against mWithButtons, so any combination can be stored and
     * parceled.
     */
    private boolean mPositiveButton;
    private boolean mPositiveButtonDisabled;
    private boolean mPositiveButtonEnabledOnInput;
    private CharSequence mPositiveButtonText;

    private boolean mNegativeButton;
    private boolean mNegativeButtonDisabled;
    private boolean mNegativeButtonEnabledOnInput;
    private CharSequence mNegativeButtonText;

    private boolean mNeutralButton;
    private boolean mNeutralButtonDisabled;
    private boolean mNeutralButtonEnabledOnInput;
    private CharSequence mNeutralButtonText;

    private CharSequence mTitle;
    private CharSequence mMessage;
    /**
     * Subclass constructors replace this default with their own type right after construction.
     */
    private DialogType mDialogType = DialogType.ALERT_DIALOG;


    public AlertDialogParameters() {

    }


    /**
     * Reads in exactly the order writeToParcel writes: 13 flag bytes, five texts, then the type,
     * with any nonzero byte meaning true. Subclass constructors call this first and then read
     * their own fields from where it stops, so inserting or reordering a field here without the
     * same change in writeToParcel shifts every later value, including those of subclasses.
     */
    protected AlertDialogParameters(Parcel in) {
        mWithWarningStrip = in.readByte() != 0;
        mEndOfFlow = in.readByte() != 0;
        mWithButtons = in.readByte() != 0;
        mCancelable = in.readByte() != 0;

        mPositiveButton = in.readByte() != 0;
        mPositiveButtonDisabled = in.readByte() != 0;
        mPositiveButtonEnabledOnInput = in.readByte() != 0;

        mNegativeButton = in.readByte() != 0;
        mNegativeButtonDisabled = in.readByte() != 0;
        mNegativeButtonEnabledOnInput = in.readByte() != 0;

        mNeutralButton = in.readByte() != 0;
        mNeutralButtonDisabled = in.readByte() != 0;
        mNeutralButtonEnabledOnInput = in.readByte() != 0;

        // CHAR_SEQUENCE_CREATOR restores what TextUtils.writeToParcel wrote, including null, so a
        // text never set stays null after a round trip.
        mPositiveButtonText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mNegativeButtonText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mNeutralButtonText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mMessage = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        // DialogType's class loader lets readParcelable resolve the class named in the stream.
        mDialogType = in.readParcelable(DialogType.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean becomes one byte, 1 or 0. For a freshly built instance the first four bytes
        // are 0, 1, 0, 1 (strip off, end of flow on, buttons off, cancelable on).
        dest.writeByte((byte) (mWithWarningStrip ? 1 : 0));
        dest.writeByte((byte) (mEndOfFlow ? 1 : 0));
        dest.writeByte((byte) (mWithButtons ? 1 : 0));
        dest.writeByte((byte) (mCancelable ? 1 : 0));

        dest.writeByte((byte) (mPositiveButton ? 1 : 0));
        dest.writeByte((byte) (mPositiveButtonDisabled ? 1 : 0));
        dest.writeByte((byte) (mPositiveButtonEnabledOnInput ? 1 : 0));

        dest.writeByte((byte) (mNegativeButton ? 1 : 0));
        dest.writeByte((byte) (mNegativeButtonDisabled ? 1 : 0));
        dest.writeByte((byte) (mNegativeButtonEnabledOnInput ? 1 : 0));

        dest.writeByte((byte) (mNeutralButton ? 1 : 0));
        dest.writeByte((byte) (mNeutralButtonDisabled ? 1 : 0));
        dest.writeByte((byte) (mNeutralButtonEnabledOnInput ? 1 : 0));

        // Texts follow the flags in the same order the constructor reads them, title and message
        // after the three button texts.
        TextUtils.writeToParcel(mPositiveButtonText, dest, flags);
        TextUtils.writeToParcel(mNegativeButtonText, dest, flags);
        TextUtils.writeToParcel(mNeutralButtonText, dest, flags);
        TextUtils.writeToParcel(mTitle, dest, flags);
        TextUtils.writeToParcel(mMessage, dest, flags);
        // Written last among the base fields; subclass writeToParcel methods append after this
        // point.
        dest.writeParcelable(mDialogType, flags);
    }

    /**
     * Like every setter here, stores the value unchanged and returns this cast to T. For example,
     * new AppEditDialogParameters().setCancelable(false).setMaxCharNumber(20) compiles because
     * setCancelable already returns AppEditDialogParameters.
     */
    public T withWarningStrip(boolean isWithWarningStrip) {
        this.mWithWarningStrip = isWithWarningStrip;
        return (T) this;
    }

    public boolean hasWarningStrip() {
        return mWithWarningStrip;
    }

    public T setEndOfFlow(boolean endOfFlow) {
        this.mEndOfFlow = endOfFlow;
        return (T) this;
    }

    public boolean isEndOfFlow() {
        return mEndOfFlow;
    }

    public T withButtons(boolean withButtons) {
        this.mWithButtons = withButtons;
        return (T) this;
    }

    public boolean hasButtons() {
        return mWithButtons;
    }

    public T setCancelable(boolean cancelable) {
        this.mCancelable = cancelable;
        return (T) this;
    }

    public boolean isCancelable() {
        return mCancelable;
    }

    public T setTitle(CharSequence title) {
        this.mTitle = title;
        return (T) this;
    }

    /**
     * Resolves the resource at once through Context.getText, so the text in the context's current
     * configuration is stored and parceled, not the id; an unknown id throws
     * Resources.NotFoundException before the field is touched.
     */
    public T setTitle(Context context, int titleId) {
        this.mTitle = context.getText(titleId);
        return (T) this;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public T setMessage(CharSequence message) {
        this.mMessage = message;
        return (T) this;
    }

    public T setMessage(Context context, int messageId) {
        this.mMessage = context.getText(messageId);
        return (T) this;
    }

    public CharSequence getMessage() {
        return mMessage;
    }

    /**
     * Replaces the type set by a constructor; whatever is stored here is written by writeToParcel
     * and restored with the other fields.
     */
    public T setDialogType(DialogType dialogType) {
        this.mDialogType = dialogType;
        return (T) this;
    }

    public DialogType getDialogType() {
        return mDialogType;
    }

    public T withPositiveButton(boolean hasPositiveButton) {
        this.mPositiveButton = hasPositiveButton;
        return (T) this;
    }

    public boolean hasPositiveButton() {
        return mPositiveButton;
    }

    public T setPositiveButtonDisabled(boolean positiveButtonDisabled) {
        this.mPositiveButtonDisabled = positiveButtonDisabled;
        return (T) this;
    }

    public boolean isPositiveButtonDisabled() {
        return mPositiveButtonDisabled;
    }

    public T setPositiveButtonEnabledOnInput(boolean positiveButtonEnabledOnInput) {
        this.mPositiveButtonEnabledOnInput = positiveButtonEnabledOnInput;
        return (T) this;
    }

    public boolean isPositiveButtonEnabledOnInput() {
        return mPositiveButtonEnabledOnInput;
    }

    public T withNegativeButton(boolean hasNegativeButton) {
        this.mNegativeButton = hasNegativeButton;
        return (T) this;
    }


    public boolean hasNegativeButton() {
        return mNegativeButton;
    }

    public T setNegativeButtonDisabled(boolean negativeButtonDisabled) {
        this.mNegativeButtonDisabled = negativeButtonDisabled;
        return (T) this;
    }

    public boolean isNegativeButtonDisabled() {
        return mNegativeButtonDisabled;
    }

    public T setNegativeButtonEnabledOnInput(boolean negativeButtonEnabledOnInput) {
        this.mNegativeButtonEnabledOnInput = negativeButtonEnabledOnInput;
        return (T) this;
    }

    public boolean isNegativeButtonEnabledOnInput() {
        return mNegativeButtonEnabledOnInput;
    }

    public T withNeutralButton(boolean hasNeutralButton) {
        this.mNeutralButton = hasNeutralButton;
        return (T) this;
    }

    public boolean hasNeutralButton() {
        return mNeutralButton;
    }

    public T setNeutralButtonDisabled(boolean neutralButtonDisabled) {
        this.mNeutralButtonDisabled = neutralButtonDisabled;
        return (T) this;
    }

    public boolean isNeutralButtonDisabled() {
        return mNeutralButtonDisabled;
    }

    public T setNeutralButtonEnabledOnInput(boolean neutralButtonEnabledOnInput) {
        this.mNeutralButtonEnabledOnInput = neutralButtonEnabledOnInput;
        return (T) this;
    }

    public boolean isNeutralButtonEnabledOnInput() {
        return mNeutralButtonEnabledOnInput;
    }

    /**
     * Button texts are kept apart from the presence flags, so a text can be stored for a button
     * whose has-flag is false and both are parceled as they are.
     */
    public T setPositiveButtonText(CharSequence positiveButtonText) {
        this.mPositiveButtonText = positiveButtonText;
        return (T) this;
    }

    public T setPositiveButtonText(Context context, int positiveButtonId) {
        this.mPositiveButtonText = context.getText(positiveButtonId);
        return (T) this;
    }

    public CharSequence getPositiveButtonText() {
        return mPositiveButtonText;
    }

    public T setNegativeButtonText(CharSequence negativeButtonText) {
        this.mNegativeButtonText = negativeButtonText;
        return (T) this;
    }

    public T setNegativeButtonText(Context context, int negativeButtonId) {
        this.mNegativeButtonText = context.getText(negativeButtonId);
        return (T) this;
    }

    public CharSequence getNegativeButtonText() {
        return mNegativeButtonText;
    }

    public T setNeutralButtonText(CharSequence neutralButtonText) {
        this.mNeutralButtonText = neutralButtonText;
        return (T) this;
    }

    public T setNeutralButtonText(Context context, int neutralButtonId) {
        this.mNeutralButtonText = context.getText(neutralButtonId);
        return (T) this;
    }

    public CharSequence getNeutralButtonText() {
        return mNeutralButtonText;
    }
}
