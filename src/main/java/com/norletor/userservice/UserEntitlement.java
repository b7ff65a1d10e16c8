/*
 * Carries an entitlement type and expiry string between processes as a Parcelable: writeToParcel
 * writes two strings, and the Parcel constructor, reached through CREATOR, reads them back in the
 * same order.
 */
package com.norletor.userservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user's entitlement as the user service reports it: its type and, for a
 * subscription, its expiry date as a UTC string. Parcelled as the type's name, then the date.
 */
public class UserEntitlement implements Parcelable {
    public EntitlementType entitlementType;
    public String expiryDate;

    public UserEntitlement(EntitlementType entitlementType, String expiryDate) {
        this.entitlementType = entitlementType;
        this.expiryDate = expiryDate;
    }

    protected UserEntitlement(Parcel in) {
        String type = in.readString();
        // A null name comes back as a null type. A name that EntitlementType lacks makes valueOf
        // throw IllegalArgumentException, so both sides must share the same constants.
        entitlementType = type != null ? EntitlementType.valueOf(type) : null;
        expiryDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor (type first, expiry second), because a
        // parcel carries no field names.
        dest.writeString(entitlementType != null ? entitlementType.name() : null);
        dest.writeString(expiryDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserEntitlement> CREATOR = new Creator<UserEntitlement>() {
        @Override
        public UserEntitlement createFromParcel(Parcel in) {
            return new UserEntitlement(in);
        }

        @Override
        public UserEntitlement[] newArray(int size) {
            return new UserEntitlement[size];
        }
    };
}
