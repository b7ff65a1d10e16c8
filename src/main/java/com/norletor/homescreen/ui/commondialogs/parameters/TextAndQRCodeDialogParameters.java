package com.norletor.homescreen.ui.commondialogs.parameters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norletor.homescreen.ui.commondialogs.types.DialogType;
import com.norletor.homescreen.ui.commondialogs.types.QRCodeType;

/**
 * Parameters for a dialog showing text beside a QR code. The QR code type defaults to
 * QR_CODE_ENTITLEMENT.
 */
public class TextAndQRCodeDialogParameters extends AlertDialogParameters<TextAndQRCodeDialogParameters> {

    public static final Parcelable.Creator<TextAndQRCodeDialogParameters> CREATOR = new Parcelable.Creator<TextAndQRCodeDialogParameters>() {

        public TextAndQRCodeDialogParameters createFromParcel(Parcel parcel) {
            return new TextAndQRCodeDialogParameters(parcel);
        }

        public TextAndQRCodeDialogParameters[] newArray(int size) {
            return new TextAndQRCodeDialogParameters[size];
        }
    };

    private CharSequence mMessageBesideQRCode;
    private QRCodeType mQRCodeType;

    public TextAndQRCodeDialogParameters() {
        setDialogType(DialogType.TEXT_AND_QRCODE_DIALOG);
        setQRCodeType(QRCodeType.QR_CODE_ENTITLEMENT);
    }

    /**
     * Reads superclass fields, then the message, then the QR code type, matching writeToParcel
     * exactly.
     */
    protected TextAndQRCodeDialogParameters(@NonNull Parcel parcel) {
        super(parcel);
        // Reads back null when no message was set before parceling.
        mMessageBesideQRCode = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        mQRCodeType = parcel.readParcelable(QRCodeType.class.getClassLoader());
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        TextUtils.writeToParcel(mMessageBesideQRCode, dest, flags);
        dest.writeParcelable(mQRCodeType, flags);
    }

    /**
     * Set charsequence that has to be placed beside the QRCode.
     *
     * @param value Text to be placed beside the QRCode.
     *
     * @return The same {@link TextAndQRCodeDialogParameters} object for chaining calls.
     */
    public TextAndQRCodeDialogParameters setMessageBesideQRCode(@NonNull CharSequence value) {
        // Kept by reference. Any styling in the sequence survives parceling through TextUtils.
        mMessageBesideQRCode = value;
        return this;
    }

    /**
     * Returns the text shown beside the QRCode.
     */
    @Nullable
    public CharSequence getMessageBesideQRCode() {
        return mMessageBesideQRCode;
    }

    /**
     * Sets the type of the QRCode.
     *
     * @param value QRCode type.
     *
     * @return The same {@link TextAndQRCodeDialogParameters} object for chaining calls.
     */
    public TextAndQRCodeDialogParameters setQRCodeType(@NonNull QRCodeType value) {
        mQRCodeType = value;
        return this;
    }

    /**
     * Return a value of type defined QRCode image source.
     */
    @NonNull
    public QRCodeType getQRCodeType() {
        return mQRCodeType;
    }
}
