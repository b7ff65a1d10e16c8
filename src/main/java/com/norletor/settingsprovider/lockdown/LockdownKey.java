/*
 * Holds a named block of 1024 random bytes and reads and writes it in a small binary file format:
 * a 4-byte magic int, the name in modified UTF-8, then exactly the key bytes. An instance comes
 * from generate, which checks the name and fills the bytes from SecureRandom, or from the file
 * constructor, which hands off to loadKey. Both paths apply the same name rule through
 * isValidKeyName. Equality and hashing compare the name together with the full byte contents.
 */
package com.norletor.settingsprovider.lockdown;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

public final class LockdownKey {

    private static final int KEY_FILE_MAGIC = 0x4b455931;

    private static final int KEY_DATA_SIZE = 1024;

    public static final int MIN_KEY_NAME_LENGTH = 1;

    public static final int MAX_KEY_NAME_LENGTH = 32;

    /**
     * Allocated once and refilled in place by loadKey; getData hands out this same array, so
     * writes through it change this key.
     */
    private final byte[] mKeyData = new byte[KEY_DATA_SIZE];

    private String mKeyName;

    public LockdownKey(File keyFile) throws IOException, InvalidKeyException {
        loadKey(keyFile);
    }

    private LockdownKey(String keyName) throws InvalidKeyException {
        if (!isValidKeyName(keyName)) {
            throw new InvalidKeyException("Invalid key name: " + keyName);
        }
        mKeyName = keyName;
        SecureRandom rnd = new SecureRandom();
        // The name is checked before any bytes are drawn, so a bad name throws without generating
        // data.
        rnd.nextBytes(mKeyData);
    }

    public String getName() {
        return mKeyName;
    }

    public byte[] getData() {
        return mKeyData;
    }

    @Override
    public String toString() {
        // Prints a hash of the bytes instead of the bytes themselves.
        return mKeyName + ": " + Arrays.hashCode(mKeyData);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LockdownKey)) {
            return false;
        }

        LockdownKey other = (LockdownKey) obj;
        if (this == other) {
            return true;
        }

        if (!mKeyName.equals(other.mKeyName)) {
            return false;
        }
        if (!Arrays.equals(mKeyData, other.mKeyData)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 59 * hash + mKeyName.hashCode();
        hash = 59 * hash + Arrays.hashCode(mKeyData);
        return hash;
    }

    public void loadKey(File keyFile) throws IOException, InvalidKeyException {
        DataInputStream dis = new DataInputStream(new FileInputStream(keyFile));
        final int magic;
        final String keyName;

        try {
            magic = dis.readInt();
            if (magic != KEY_FILE_MAGIC) {
                throw new InvalidKeyException("No correct header. Skip key file: " + keyFile);
            }
            keyName = dis.readUTF();
            if (!isValidKeyName(keyName)) {
                throw new InvalidKeyException("Invalid key file: " + keyFile + " name: " + keyName);
            }

            mKeyName = keyName;
            // readFully needs all 1024 key bytes after the name; a shorter file ends in an
            // EOFException, which is an IOException.
            dis.readFully(mKeyData);
            // Any byte after the key data rejects the file, so a valid file has an exact length: 4
            // magic bytes, a 2-byte length plus the name, then 1024 bytes.
            if (dis.read() != -1) {
                throw new InvalidKeyException("Key file too big. Skip key file: " + keyFile);
            }
        } finally {
            closeQuietly(dis);
        }
    }

    public void save(File keyFile) throws IOException {
        DataOutputStream dos = null;
        try {
            FileOutputStream fos = new FileOutputStream(keyFile);
            dos = new DataOutputStream(fos);
            dos.writeInt(KEY_FILE_MAGIC);
            dos.writeUTF(mKeyName);
            dos.write(mKeyData);
            dos.flush();
            // Forces the written bytes down to the storage device before save returns.
            fos.getFD().sync();
        } catch (IOException ioe) {
            // On any write failure the partial file is deleted so no truncated key file is left,
            // and the original exception is rethrown.
            keyFile.delete();
            throw ioe;
        } finally {
            if (dos != null) {
                dos.close();
            }
        }
    }

    public static LockdownKey generate(String keyName) throws InvalidKeyException {
        return new LockdownKey(keyName);
    }

    public static boolean isValidKeyName(String keyName) {
        if (keyName == null) {
            return false;
        }
        int length = keyName.length();
        // Accepts 1 to 32 characters with no leading or trailing whitespace, since trim must leave
        // the name unchanged; "key" passes, " key" and "" fail.
        return length >= MIN_KEY_NAME_LENGTH && length <= MAX_KEY_NAME_LENGTH
                && keyName.equals(keyName.trim());
    }

    private static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ex) {}
        }
    }

    public static class InvalidKeyException extends Exception {
        public InvalidKeyException(String message) {
            super(message);
        }
    }
}
