package com.norletor.homescreen.utils;

import android.text.TextUtils;

/**
 * Container for helpful String methods
 *
 */

public final class StringUtils {

    /**
     * Trims leading slashes from given string and returns it.
     *
     * @param string input
     *
     * @return the modified string
     */
    public static String trimLeadingSlash(final String string) {
        // Null and empty input are returned unchanged.
        if (TextUtils.isEmpty(string)) {
            return string;
        }

        // Only the leading run is removed: "//a/b" becomes "a/b", and an all-slash string becomes
        // empty.
        return string.replaceAll("^\\/+", "");
    }

    /**
     * Trims leading dots from given string and returns it.
     *
     * @param string input
     *
     * @return the modified string
     */
    public static String trimLeadingDot(final String string) {
        if (TextUtils.isEmpty(string)) {
            return string;
        }

        return string.replaceAll("^\\.+", "");
    }

    /**
     * Converts the input string array to comma separated string.
     *
     * @param strings string array
     *
     * @return the comma separated string
     */
    public static String toCommaSeparatedString(String[] strings) {

        if (strings == null || strings.length == 0) {
            return "";
        }

        StringBuilder inComparable = new StringBuilder();
        for (String string : strings) {
            // Null and empty entries are skipped without leaving an empty slot, so {"a", null, "",
            // "b"} gives "a,b". Commas inside entries are not escaped.
            if (!TextUtils.isEmpty(string)) {
                if (inComparable.length() > 0) {
                    inComparable.append(',');
                }
                inComparable.append(string);
            }
        }

        return inComparable.toString();
    }
}
