package com.norletor.commonframework.handwritingrecognition;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Information about a particular locale's modeling
 */
public class LocaleStatus implements Parcelable {

    /**
     * The locale code, en_US for example
     */
    public final String locale;
    /**
     * The version of the package, 01.05.00
     */
    public final String version;
    /**
     * The size of the package, in bytes
     */
    public final Long size;
    /**
     * Whether this is the current package for this locale
     */
    public final Boolean isCurrent;
    /**
     * The installation status for the package
     */
    public final InstallationStatus installationStatus;

    /**
     * Basic constructor for a LocaleStatus
     * @param locale The locale code, en_US for example
     * @param version The version of the package, 01.05.00
     * @param size The size of the package, in bytes
     * @param isCurrent Whether this is the current package for this locale
     * @param installationStatus The installation status for the package
     */
    public LocaleStatus(
            String locale,
            String version,
            Long size,
            Boolean isCurrent,
            InstallationStatus installationStatus) {
        this.locale = locale;
        this.version = version;
        this.size = size;
        this.isCurrent = isCurrent;
        this.installationStatus = installationStatus;
    }

    /**
     * The fields must be read in exactly the order writeToParcel writes them.
     */
    protected LocaleStatus(Parcel in) {
        locale = in.readString();
        version = in.readString();
        // size and installationStatus must be non-null when writing, because readLong and values()
        // cannot restore null.
        size = in.readLong();
        byte isCurrentByte = in.readByte();
        // The byte encoding is 0 for null, 1 for true and 2 for false. Any nonzero value other
        // than 1 reads as false.
        isCurrent = isCurrentByte == 0 ? null : isCurrentByte == 1;
        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
        installationStatus = InstallationStatus.values()[in.readInt()];
    }

    public static final Creator<LocaleStatus> CREATOR = new Creator<LocaleStatus>() {
        @Override
        public LocaleStatus createFromParcel(Parcel in) {
            return new LocaleStatus(in);
        }

        @Override
        public LocaleStatus[] newArray(int size) {
            return new LocaleStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locale);
        dest.writeString(version);
        dest.writeLong(size);
        // This uses the same three-way encoding the parcel constructor reads back. Changing it
        // breaks parcels exchanged with the reading side.
        dest.writeByte((byte) (isCurrent == null ? 0 : isCurrent ? 1 : 2));
        dest.writeInt(installationStatus.ordinal());
    }
}
