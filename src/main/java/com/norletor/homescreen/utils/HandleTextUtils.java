/*
 * A static helper, never instantiated because its constructor is private, that pulls a
 * date-and-time stamp out of a tile name with one precompiled regular expression.
 */
package com.norletor.homescreen.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers for tile names.
 */
public final class HandleTextUtils {
    /**
     * The date and time that names a new whiteboard, e.g. "03-14-21 09-26-53 PM" or the 24-hour
     * "03-14-21 21-26-53".
     */
    private static final Pattern WHITEBOARD_DATE_TIME =
            Pattern.compile("\\d{2}-\\d{2}-\\d{2} \\d{2}-\\d{2}-\\d{2}( [AP]M)?");

    private HandleTextUtils() {
    }

    /**
     * The first whiteboard date and time in the name, or "" when it holds none.
     */
    public static String extractWhiteboardDateTimeValue(String name) {
        if (name == null) {
            return "";
        }
        Matcher matcher = WHITEBOARD_DATE_TIME.matcher(name);
        // find searches anywhere in the name, so "Board 03-14-21 09-26-53 PM copy" yields
        // "03-14-21 09-26-53 PM"; the AM/PM part is kept only when it follows the time after
        // exactly one space.
        return matcher.find() ? matcher.group() : "";
    }
}
