/*
 * Bundles a tool type, a preferred color and an optional serial number, and passes them through an
 * Android Parcel as two ints followed by a long. Integer codes enter through parseInt on ToolType
 * and PreferredToolColorIndex. A serial of -1 stands for "no serial number" in the long-taking
 * constructors, in makeCopy and in the parcel format. equals and hashCode treat an absent serial
 * as its own state, distinct from any present value.
 */
package com.norletor.boardtoolid;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Optional;

/** Contains the basic tool data that the interactive board needs to know about an interactive board device tool. */
public class ToolID implements Parcelable {

    //////////////////////////
    // Fields
    //////////////////////////

    ToolType toolType;
    PreferredToolColorIndex preferredToolColorIndex;
    Optional<Long> toolSerialNumber;

    //////////////////////////
    // Constructors
    //////////////////////////

    /** Constructs a ToolID type according to the provided values */
    public ToolID(int toolType, int preferredToolColorIndex) {
        // The two-argument forms pass -1, so the serial number starts out empty.
        this(toolType, preferredToolColorIndex, -1L);
    }

    public ToolID(ToolType toolType, PreferredToolColorIndex preferredToolColorIndex) {
        this(toolType, preferredToolColorIndex, -1L);
    }

    public ToolID(int toolType, int preferredToolColorIndex, long toolSerialNumber) {
        this(ToolType.parseInt(toolType), PreferredToolColorIndex.parseInt(preferredToolColorIndex), toolSerialNumber);
    }

    public ToolID(ToolType toolType, PreferredToolColorIndex preferredToolColorIndex, long toolSerialNumber) {
        // A serial number of -1 means no serial number.
        this.toolType = toolType;
        this.preferredToolColorIndex = preferredToolColorIndex;
        // Only -1 maps to empty. Any other long, including 0 and other negative values, is kept as
        // present.
        this.toolSerialNumber = toolSerialNumber == -1 ? Optional.empty() : Optional.of(toolSerialNumber);
    }

    public ToolID(ToolType toolType, PreferredToolColorIndex preferredToolColorIndex, Optional<Long> toolSerialNumber) {
        this.toolType = toolType;
        this.preferredToolColorIndex = preferredToolColorIndex;
        // Keeps the same present value or emptiness as the argument. A null argument throws
        // NullPointerException at isPresent.
        this.toolSerialNumber = toolSerialNumber.isPresent() ? Optional.of(toolSerialNumber.get()) : Optional.empty();
    }

    //////////////////////////
    // Properties
    //////////////////////////

    public ToolType getToolType() {
        return this.toolType;
    }

    public PreferredToolColorIndex getPreferredToolColorIndex() {
        return this.preferredToolColorIndex;
    }

    public Optional<Long> getToolSerialNumber() {
        return this.toolSerialNumber;
    }

    //////////////////////////
    // System Overrides
    //////////////////////////

    @Override
    public String toString() {
        return String.format("ToolID{toolType=%s, preferredToolColorIndex=%s, toolSerial=%s}", this.toolType.toString(), this.preferredToolColorIndex.toString(), this.toolSerialNumber.toString());
    }

    @Override
    public int hashCode() {
        int result = 7;
        // Enum codes enter the hash, not ordinals. With type code t, color Black (7) and no
        // serial, the result is 31*(217+t)+7.
        result = 31 * result + this.toolType.getValue();
        result = 31 * result + this.preferredToolColorIndex.getValue();

        // An absent serial adds nothing, so equal objects without a serial always hash alike,
        // consistent with equals.
        if (this.toolSerialNumber.isPresent()) {
            result = 31 * result + this.toolSerialNumber.get().hashCode();
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ToolID that = (ToolID)o;
        if (this.toolType != that.toolType)
            return false;
        if (this.preferredToolColorIndex != that.preferredToolColorIndex)
            return false;
        // Presence must match: an object with a serial never equals one without, even when type
        // and color agree.
        if (this.toolSerialNumber.isPresent() ^ that.toolSerialNumber.isPresent())
            return false;

        // Xor test above ensures comparing longs only if both present.
        return !(this.toolSerialNumber.isPresent() && that.toolSerialNumber.isPresent() && this.toolSerialNumber.get().longValue() != that.toolSerialNumber.get().longValue());

    }

    //////////////////////////
    // Methods
    //////////////////////////

    public ToolID makeCopy() {
        // Passing -1 for an absent serial routes back through the -1 check, so the copy's serial
        // is empty exactly when this one's is.
        return new ToolID(this.toolType, this.preferredToolColorIndex, this.toolSerialNumber.orElse((long)-1));
    }

    //////
    // Parcelable
    //////

    public static final Creator<ToolID> CREATOR = new Creator<ToolID>() {
        @Override
        public ToolID createFromParcel(Parcel in) {
            return new ToolID(in);
        }

        @Override
        public ToolID[] newArray(int size) {
            return new ToolID[size];
        }
    };

    /**
     * The reads must follow writeToParcel's order: type int, then color int, then serial long.
     */
    protected ToolID(Parcel in) {
        this.toolType = ToolType.parseInt(in.readInt());
        this.preferredToolColorIndex = PreferredToolColorIndex.parseInt(in.readInt());
        this.toolSerialNumber = Optional.empty();

        // dataAvail() counts the bytes left after the two ints. A serial is read only when bytes
        // remain, so a parcel holding just the two ints yields an empty serial.
        if (in.dataAvail() > 0) {
            long serNum = in.readLong();
            this.toolSerialNumber = serNum == -1 ?  Optional.empty() : Optional.of(serNum);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.toolType.getValue());
        out.writeInt(this.preferredToolColorIndex.getValue());
        // An absent serial is written as -1, which the reading constructor turns back into empty.
        out.writeLong(this.toolSerialNumber.orElse((long)-1));
    }

}
