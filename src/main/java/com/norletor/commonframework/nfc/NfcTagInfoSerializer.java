package com.norletor.commonframework.nfc;

import android.util.Log;

import com.norletor.commonframework.nfc.api.NfcTagInfo;
import com.norletor.commonframework.nfc.api.NfcTagInfoFlags;
import com.norletor.commonframework.nfc.api.NfcTagInfoState;
import com.norletor.commonframework.nfc.api.NfcUserId;
import com.norletor.commonframework.util.HexUtils;

import java.util.UUID;
import java.util.zip.CRC32;

/**
 * A class which helps in serializing/deserializing {@link NfcTagInfo} instances.
 * <p>
 * Data version {@value SUPPORTED_DATA_VERSION}:<br>
 * <pre>
 * 0..3    -   CRC32 of the bytes from the key id to the end of the key - big-endian encoding
 * 4       -   data len - little-endian encoding - LSB
 * 5       -   data len - little-endian encoding - MSB
 * 6       -   user id len
 * 7       -   key len
 * 8       -   data version
 * 9       -   hardware flags
 * 10      -   reserved
 * 11      -   user flags
 * 12      -   counter
 * ...
 * 12+(16-1)
 * 28      -   key id
 * ...
 * 28+(16-1)
 * 44      -   user id
 * ...
 * 44+(user_id_len-1)
 * 44+user_id_len   -   key
 * ...
 * 44+user_id_len+key_len-1
 * 44+user_id_len+key_len   -  filling 0s to ensure modulo 4 == 0
 * </pre>
 * The total data len is at most 312 bytes.
 */
public final class NfcTagInfoSerializer {

    private static final String TAG = "NFCTagInfoSerializer";

    /**
     * The supported version.
     */
    public static final int SUPPORTED_DATA_VERSION = 1;

    /**
     * The maximum data len.
     */
    private static final int MAX_DATA_SIZE = 312;

    private static final int OFF_CRC32 = 0;
    private static final int OFF_FLOAT_LEN = 4;

    private static final int OFF_FLAG_VER = 8;

    private static final int OFF_COUNTER = 12;

    private static final int OFF_CRC32_DATA = 28;
    private static final int OFF_KEYID = OFF_CRC32_DATA;

    private static final int OFF_FLOAT = 44;

    private NfcTagInfoSerializer() {
    }

    /**
     * Serializes the {@link NfcTagInfo} to a byte array.
     *
     * @param nfcTagInfo the nfc tag info.
     * @return the serialized data.
     * @throws IllegalArgumentException with a details message, if the data is invalid.
     */
    public static byte[] toByteArray(NfcTagInfo nfcTagInfo) {
        final byte[] key = nfcTagInfo.getKey();
        final byte[] userId = nfcTagInfo.getUserId().getBytes();

        // Unpadded size: 44 header bytes plus both variable fields. For example, a 10-byte user id
        // and a 16-byte key give 70.
        int dataSize = OFF_FLOAT + userId.length + key.length;
        // Rounds up to a multiple of 4. For example, 70 % 4 = 2, so 70 + 2 = 72. This aligned
        // value is what gets stored in the length field.
        int dataSizeAligned = dataSize + (4 - (dataSize % 4));

        if (dataSizeAligned > MAX_DATA_SIZE) {
            throw new IllegalArgumentException("Nfc tag data could not be bigger than: " + MAX_DATA_SIZE);
        }

        Log.d(TAG, "toByteArray: dataSizeAligned=" + dataSizeAligned);

        // Each length must fit in its single header byte.
        if (userId.length > 0xff) {
            throw new IllegalArgumentException("UserId length cannot be bigger than: 255");
        }
        if (key.length > 0xff) {
            throw new IllegalArgumentException("Key length cannot be bigger than: 255");
        }

        NfcTagInfoFlags flags = nfcTagInfo.getFlags();
        if (flags.getHardwareFlags() > 0xff) {
            throw new IllegalArgumentException("The hardware flags should fit in: 0xff");
        }

        if (flags.getUserFlags() > 0xff) {
            throw new IllegalArgumentException("The user flags should fit in: 0xff");
        }

        byte[] data = new byte[dataSizeAligned];

        if (nfcTagInfo.getVersion() != SUPPORTED_DATA_VERSION) {
            throw new IllegalArgumentException("Version should be " + SUPPORTED_DATA_VERSION);
        }

        data[OFF_FLAG_VER + 0] = (byte) (nfcTagInfo.getVersion() & 0xff);
        data[OFF_FLAG_VER + 1] = (byte) (flags.getHardwareFlags() & 0xff);
        data[OFF_FLAG_VER + 2] = 0; // reserved
        data[OFF_FLAG_VER + 3] = (byte) (flags.getUserFlags() & 0xff);

        // Little-endian length. For example, 312 is written as 0x38 then 0x01.
        data[OFF_FLOAT_LEN + 0] = (byte) (dataSizeAligned & 0xff);
        data[OFF_FLOAT_LEN + 1] = (byte) ((dataSizeAligned >> 8) & 0xff);

        data[OFF_FLOAT_LEN + 2] = (byte) (userId.length & 0xff);
        data[OFF_FLOAT_LEN + 3] = (byte) (key.length & 0xff);

        byte[] counter = UUIDToBytes(nfcTagInfo.getCounter());
        System.arraycopy(counter, 0, data, OFF_COUNTER, counter.length);

        byte[] keyId = UUIDToBytes(nfcTagInfo.getKeyId());
        System.arraycopy(keyId, 0, data, OFF_KEYID, keyId.length);

        System.arraycopy(userId, 0, data, OFF_FLOAT, userId.length);
        System.arraycopy(key, 0, data, OFF_FLOAT + userId.length, key.length);

        // Covers offset 28 up to the end of the key, leaving out the padding. For example,
        // dataSize 70 checksums 42 bytes.
        int dataSizeForCheckSum = dataSize - OFF_CRC32_DATA;
        CRC32 crc = new CRC32();
        try {
            crc.update(data, OFF_CRC32_DATA, dataSizeForCheckSum);
        } catch (ArrayIndexOutOfBoundsException e) {
            // ignore
        }
        byte[] checkSumBytes = checksumToBytes(crc.getValue());
        // The CRC is written last, after every byte it covers is in place.
        System.arraycopy(checkSumBytes, 0, data, OFF_CRC32, checkSumBytes.length);

        Log.d(TAG, "toByteArray: dataSize=" + dataSizeForCheckSum
                + " checkSumLong=0x" + Long.toHexString(crc.getValue())
                + " checkSumBytes=" + HexUtils.byteArrayToHexString(checkSumBytes, false));

        return data;
    }

    /**
     * Creates the {@link NfcTagInfo} instance from the provided data.
     *
     * @param readData the data which should be deserialized.
     * @return the nfc tag info.
     * @throws IllegalArgumentException with a details message, if the data is invalid.
     */
    public static NfcTagInfo fromByteArray(byte[] readData) {
        // Anything shorter than the 44-byte header cannot be parsed.
        if (readData.length < OFF_FLOAT) {
            throw new IllegalArgumentException("data is too small. Min len is: " + OFF_FLOAT);
        }

        long checkSum = bytesToChecksum(readData);

        // A zero CRC field is taken to mean a tag with no written data. This is reported as Blank
        // instead of going through validation.
        if (checkSum == 0) {
            return NfcTagInfo.create(NfcTagInfoState.Blank);
        }

        int dataSizeAligned = ((readData[OFF_FLOAT_LEN + 1] & 0xff) << 8)
                | (readData[OFF_FLOAT_LEN] & 0xff);

        Log.d(TAG, "fromByteArray: dataSizeAligned=" + dataSizeAligned);

        if (dataSizeAligned > readData.length) {
            throw new IllegalArgumentException("The application data len is: " +
                    dataSizeAligned + " but the read data len is: " + readData.length);
        }

        int userIdLen = readData[OFF_FLOAT_LEN + 2] & 0xff;
        int keyLen = readData[OFF_FLOAT_LEN + 3] & 0xff;
        // the checksummed part: key id, user id and key
        int dataSize = (OFF_FLOAT - OFF_CRC32_DATA) + userIdLen + keyLen;
        // The user id and key lengths must fit inside the buffer that was read. This is checked
        // separately from the stored aligned length.
        if (dataSize + OFF_CRC32_DATA > readData.length) {
            throw new IllegalArgumentException("The calculated data len eqauls to " + dataSize +
                    " but the received data is " + readData.length);
        }

        Log.d(TAG, "fromByteArray: dataSize=" + dataSize + " checkSum=0x" + Long.toHexString(checkSum));

        CRC32 crc = new CRC32();
        try {
            crc.update(readData, OFF_CRC32_DATA, dataSize);
        } catch (ArrayIndexOutOfBoundsException e) {
            // ignore
        }
        // The CRC is checked before the version, so corrupted data throws even when its version
        // byte is newer.
        if (checkSum != crc.getValue()) {
            throw new IllegalArgumentException("The calculated CRC32 is " + crc.getValue() +
                    " but the CRC32 in the buffer is " + checkSum);
        }

        int version = readData[OFF_FLAG_VER] & 0xff;
        // A newer version returns an invalid-version result instead of throwing, so callers can
        // tell it apart from corrupt data.
        if (version > SUPPORTED_DATA_VERSION) {
            return NfcTagInfo.createInvalidVersion(version);
        }

        int hardwareFlags = readData[OFF_FLAG_VER + 1] & 0xff;
        int reserved = readData[OFF_FLAG_VER + 2] & 0xff;
        int userFlags = readData[OFF_FLAG_VER + 3] & 0xff;

        NfcTagInfoFlags flags = NfcTagInfoFlags.create(userFlags, hardwareFlags);
        // The flags are already parsed here, but a non-zero reserved byte still rejects the whole
        // tag.
        if (reserved != 0) {
            throw new IllegalArgumentException("The reserved field is non zero");
        }

        byte[] uuidBytes = new byte[16];
        System.arraycopy(readData, OFF_COUNTER, uuidBytes, 0, uuidBytes.length);
        UUID counter = bytesToUUID(uuidBytes);

        uuidBytes = new byte[16];
        System.arraycopy(readData, OFF_KEYID, uuidBytes, 0, uuidBytes.length);
        UUID keyId = bytesToUUID(uuidBytes);

        uuidBytes = new byte[userIdLen];
        System.arraycopy(readData, OFF_FLOAT, uuidBytes, 0, uuidBytes.length);
        // The user id is stored as raw bytes of length userIdLen. It is not a UUID, despite
        // reusing the buffer.
        NfcUserId userId = NfcUserId.create(uuidBytes);

        byte[] key = new byte[keyLen];
        System.arraycopy(readData, OFF_FLOAT + userIdLen, key, 0, key.length);

        return NfcTagInfo.create(flags, version, counter, userId, keyId, key);
    }

    /**
     * Compute the CRC32 checksum for the data.
     */
    public static byte[] computeCRC32(byte[] data) {
        CRC32 crc = new CRC32();

        try {
            crc.update(data, 0, data.length);
        } catch (ArrayIndexOutOfBoundsException e) {
            // ignore
        }

        return checksumToBytes(crc.getValue());
    }

    /**
     * Converts the {@link UUID} to bytes.
     *
     * @param uuid the uuid which should be converted.
     * @return the converted data.
     * @throws NullPointerException         if <code>uuid</code> is null.
     */
    public static byte[] UUIDToBytes(UUID uuid) {
        byte[] data = new byte[16];

        long msb = uuid.getMostSignificantBits();
        long lsb = uuid.getLeastSignificantBits();

        for (int i = 7; i >= 0; i--) {
            data[i] = (byte) (msb & 0xFF);
            msb >>= 8;
        }
        for (int i = 15; i >= 8; i--) {
            data[i] = (byte) (lsb & 0xFF);
            lsb >>= 8;
        }

        return data;
    }

    private static UUID bytesToUUID(byte[] bytes) {
        long msb = 0;
        long lsb = 0;

        for (int i = 0; i < 8; i++) {
            msb = (msb << 8) | (bytes[i] & 0xFF);
        }
        for (int i = 8; i < 16; i++) {
            lsb = (lsb << 8) | (bytes[i] & 0xFF);
        }

        return new UUID(msb, lsb);
    }

    private static byte[] checksumToBytes(long checksum) {
        byte[] bytes = new byte[4];
        // Big-endian 4 bytes. For example, 0x1234ABCD becomes 12 34 AB CD.
        for (int i = 3; i >= 0; i--) {
            bytes[i] = (byte) (checksum & 0xFF);
            checksum >>= 8;
        }
        return bytes;
    }

    private static long bytesToChecksum(byte[] checkSum) {
        // Reads only bytes 0..3. Working in a long keeps the result unsigned, from 0 to
        // 0xFFFFFFFF.
        long result = 0;
        for (int i = 0; i < 4; i++) {
            result = (result << 8) | (checkSum[i] & 0xFF);
        }
        return result;
    }

    /**
     * Lets other code locate the 16-byte counter at offset 12 of the serialized data.
     */
    public static int getCounterOffset() {
        return OFF_COUNTER;
    }

}
