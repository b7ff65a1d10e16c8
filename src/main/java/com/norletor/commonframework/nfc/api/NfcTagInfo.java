package com.norletor.commonframework.nfc.api;

import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import com.norletor.commonframework.util.HexUtils;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

/**
 * Represents the NFC tag internal structure.
 * Valid instances of the {@link NfcTagInfo} object can be created only through the available helper methods.
 */
public final class NfcTagInfo implements Parcelable {

    /**
     * Fields are read in the same order writeToParcel writes them: state, flags, version, counter,
     * userId, keyId, key. Changing the order on either side corrupts every field after the change.
     */
    public static final Creator<NfcTagInfo> CREATOR = new Creator<NfcTagInfo>() {
        @Override
        public NfcTagInfo createFromParcel(Parcel source) {
            final NfcTagInfoState state = source.readParcelable(NfcTagInfoState.class.getClassLoader());
            final NfcTagInfoFlags flags = source.readParcelable(NfcTagInfoFlags.class.getClassLoader());
            final int version = source.readInt();
            final ParcelUuid counter = source.readParcelable(ParcelUuid.class.getClassLoader());
            final NfcUserId userId = source.readParcelable(NfcUserId.class.getClassLoader());
            final ParcelUuid keyId = source.readParcelable(ParcelUuid.class.getClassLoader());
            final byte[] key = source.createByteArray();
            // This goes straight to the private constructor, so the version and key-length checks
            // in create are not applied to parceled data.
            return new NfcTagInfo(state, flags, version, counter.getUuid(), userId, keyId.getUuid(), key);
        }

        @Override
        public NfcTagInfo[] newArray(int size) {
            return new NfcTagInfo[size];
        }
    };
    private final NfcTagInfoState mState;
    private final NfcTagInfoFlags mFlags;
    private final int mVersion;
    private final ParcelUuid mCounter;
    private final NfcUserId mUserId;
    private final ParcelUuid mKeyId;
    private final byte[] mKey;

    /**
     * Creates a new instance of the {@link NfcTagInfo} object with given values.
     *
     * @param state
     *         the valid tag state.
     * @param flags
     *         the tag flags.
     * @param version
     *         the tag version.
     * @param counter
     *         the initial tag counter value.
     * @param userId
     *         the tag user id.
     * @param keyId
     *         the tag key id.
     * @param key
     *         the tag key.
     * @return a new instance of the {@link NfcTagInfo} object.
     */
    public static NfcTagInfo create(NfcTagInfoState state, NfcTagInfoFlags flags, int version, UUID counter,
                                    NfcUserId userId, UUID keyId, byte[] key) {
        // The version must fit in one unsigned byte, 0 to 255. For example, 256 or -1 throws.
        if ((version < 0) || (version > 0xFF)) {
            throw new IllegalArgumentException("version should be in range [0-255] but it is: " + version);
        }
        // A key longer than 512 bytes is rejected, and a null key throws NullPointerException when
        // its length is read.
        if ((key.length < 0) || (key.length > 512)) {
            throw new IllegalArgumentException("key length should be in range [0-512] but it is: " + key.length);
        }
        return new NfcTagInfo(state, flags, version, counter, userId, keyId, key);
    }

    /**
     * Creates a new instance of the {@link NfcTagInfo} object with given values.
     *
     * @param flags
     *         the tag flags.
     * @param version
     *         the tag version.
     * @param counter
     *         the initial tag counter value.
     * @param userId
     *         the tag user id.
     * @param keyId
     *         the tag key id.
     * @param key
     *         the tag key.
     * @return a new instance of the {@link NfcTagInfo} object.
     */
    public static NfcTagInfo create(NfcTagInfoFlags flags, int version, UUID counter,
                                    NfcUserId userId, UUID keyId, byte[] key) {
        // This overload always sets the state to Valid.
        return create(NfcTagInfoState.Valid, flags, version, counter, userId, keyId, key);
    }

    /**
     * Creates a new instance of the {@link NfcTagInfo} object with the given state.
     * This object will have all other values set to default.
     *
     * @param state
     *         the tag state.
     * @return a new instance of the {@link NfcTagInfo} object.
     */
    public static NfcTagInfo create(NfcTagInfoState state) {
        return createHelper(state, 0);
    }

    /**
     * Creates a new instance of the {@link NfcTagInfo} object to represent incompatible tag format.
     *
     * @param version
     *         the tag version.
     * @return a new instance of the {@link NfcTagInfo} object.
     */
    public static NfcTagInfo createInvalidVersion(int version) {
        return createHelper(NfcTagInfoState.Invalid, version);
    }

    /**
     * Builds a placeholder with zero flags, all-zero counter and key id, and an empty user id and
     * key. It goes through create, so the version range still applies; createInvalidVersion(300)
     * throws.
     */
    private static NfcTagInfo createHelper(NfcTagInfoState state, int version) {
        final NfcTagInfoFlags flags = NfcTagInfoFlags.create(0, 0);
        final UUID counter = new UUID(0, 0);
        final NfcUserId userId = NfcUserId.create(new byte[0]);
        final UUID keyId = new UUID(0, 0);
        final byte[] key = new byte[0];
        return NfcTagInfo.create(state, flags, version, counter, userId, keyId, key);
    }

    private NfcTagInfo(NfcTagInfoState state, NfcTagInfoFlags flags, int version, UUID counter,
                       NfcUserId userId, UUID keyId, byte[] key) {
        mState = state;
        mFlags = flags;
        mVersion = version;
        // The UUIDs are stored wrapped so they can be written with writeParcelable, and the
        // getters unwrap them again.
        mCounter = new ParcelUuid(counter);
        mUserId = userId;
        mKeyId = new ParcelUuid(keyId);
        // The array is stored as passed in, and getKey returns the same array. A change made
        // through either reference shows in this object's equals and hashCode.
        mKey = key;
    }

    /**
     * Returns the tag state.
     *
     * @return the tag state.
     */
    public NfcTagInfoState getState() {
        return mState;
    }

    /**
     * Returns the tag flags.
     *
     * @return the tag flags.
     */
    public NfcTagInfoFlags getFlags() {
        return mFlags;
    }

    /**
     * Returns the tag version.
     *
     * @return the tag version.
     */
    public int getVersion() {
        return mVersion;
    }

    /**
     * Returns the tag counter.
     *
     * @return the tag counter.
     */
    public UUID getCounter() {
        return mCounter.getUuid();
    }

    /**
     * Returns the tag user id.
     *
     * @return the tag user id.
     */
    public NfcUserId getUserId() {
        return mUserId;
    }

    /**
     * Returns the tag key id.
     *
     * @return the tag key id.
     */
    public UUID getKeyId() {
        return mKeyId.getUuid();
    }

    /**
     * Returns the tag private key.
     *
     * @return the tag private key.
     */
    public byte[] getKey() {
        return mKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes the class name ahead of each value. The reader therefore needs a
        // class loader for each type, which createFromParcel passes in.
        dest.writeParcelable(mState, flags);
        dest.writeParcelable(mFlags, flags);
        dest.writeInt(mVersion);
        dest.writeParcelable(mCounter, flags);
        dest.writeParcelable(mUserId, flags);
        dest.writeParcelable(mKeyId, flags);
        // The byte array is written as its length followed by the bytes, and createByteArray reads
        // it back the same way.
        dest.writeByteArray(mKey);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NfcTagInfo)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        final NfcTagInfo that = (NfcTagInfo) other;
        // The key is compared by content with Arrays.equals, not by reference; the other fields
        // use their own equals.
        return Objects.equals(mState, that.mState) &&
                Objects.equals(mFlags, that.mFlags) &&
                (mVersion == that.mVersion) &&
                Objects.equals(mCounter, that.mCounter) &&
                Objects.equals(mUserId, that.mUserId) &&
                Objects.equals(mKeyId, that.mKeyId) &&
                Arrays.equals(mKey, that.mKey);
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, so equal objects always have equal
        // hashes.
        int hash = 17;
        hash = (hash * 31) + Objects.hashCode(mState);
        hash = (hash * 31) + Objects.hashCode(mFlags);
        hash = (hash * 31) + Integer.hashCode(mVersion);
        hash = (hash * 31) + Objects.hashCode(mCounter);
        hash = (hash * 31) + Objects.hashCode(mUserId);
        hash = (hash * 31) + Objects.hashCode(mKeyId);
        hash = (hash * 31) + Arrays.hashCode(mKey);
        return hash;
    }

    @Override
    public String toString() {
        return "NfcTagInfo{" +
                "TagState=" + mState +
                ",Version=" + mVersion +
                ",Flags=" + mFlags.toString() +
                ",Counter=" + mCounter.toString() +
                ",UserId=" + mUserId.getString() +
                ",KeyId=" + mKeyId.toString() +
                ",PrivateKey=<hidden>" +
                "}";
    }
}
