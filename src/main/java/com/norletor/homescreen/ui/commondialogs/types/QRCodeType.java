/*
 * QR code sources, sent through a Parcel as their ordinal and mapped back by the creator.
 */
package com.norletor.homescreen.ui.commondialogs.types;

import android.os.Parcel;
import android.os.Parcelable;

public enum QRCodeType implements Parcelable {
    QR_CODE_ENTITLEMENT, QR_CODE_PLACEHOLDER;

    /**
     * Cached because values() returns a fresh copy per call.
     */
    private static final QRCodeType[] sValues = QRCodeType.values();

    public static final Creator<QRCodeType> CREATOR = new Creator<QRCodeType>() {

        public QRCodeType createFromParcel(Parcel parcel) {
            // 0 reads as QR_CODE_ENTITLEMENT and 1 as QR_CODE_PLACEHOLDER, so writer and reader
            // must share the same constant order.
            return sValues[parcel.readInt()];
        }

        public QRCodeType[] newArray(int size) {
            return new QRCodeType[size];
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
