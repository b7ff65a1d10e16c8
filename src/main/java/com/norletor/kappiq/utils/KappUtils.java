/*
 * Hashes the device serial number with SHA-256 and returns it as 64 lowercase hex characters, or
 * null when the serial or the digest can't be obtained.
 */
package com.norletor.kappiq.utils;

import android.os.Build;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Utilities class for some common functions .
 */
public class KappUtils {

    private static final String TAG = "KappUtils";

    /**
     * Returns the hashed serial number of the device.
     *
     * @return String hashed serialNumber
     */
    public static String getHashedSerialNumber() {

        byte[] sha256Bytes = null;
        String sha256Text = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            sha256Bytes = digest.digest(Build.getSerial().getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive, but toString(16) drops leading zeros: a digest
            // whose first byte is 0x0a gives 63 digits, and the loop adds one 0 to reach 64.
            BigInteger sha256BigInt = new BigInteger(1, sha256Bytes);
            StringBuilder sha256Builder = new StringBuilder(sha256BigInt.toString(16));
            while (sha256Builder.length() < 64) {
                sha256Builder.insert(0, '0');
            }
            sha256Text = sha256Builder.toString();
        } catch (Exception e) {
            Log.e(TAG, "cannot create hash for Serial Number", e);
        }
        return sha256Text;
    }

}
