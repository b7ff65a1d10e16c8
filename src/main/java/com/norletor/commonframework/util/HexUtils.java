/*
 * A static helper with no state; the private constructor stops it from being instantiated.
 */
package com.norletor.commonframework.util;

/**
 * Byte arrays as hexadecimal text, for logs.
 */
public final class HexUtils {
    private HexUtils() {
    }

    /**
     * Two digits a byte, upper case unless lowerCase is set; null gives "null".
     */
    public static String byteArrayToHexString(byte[] bytes, boolean lowerCase) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF maps a negative byte into 0 to 255, so -1 prints as FF and not as
            // a sign-extended int, and %02 pads 10 to 0A.
            builder.append(String.format(lowerCase ? "%02x" : "%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
