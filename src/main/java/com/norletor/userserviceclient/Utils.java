/*
 * Formats dates as UTC strings with milliseconds and a literal Z, and makes random UUID strings
 * for request trace ids.
 */
package com.norletor.userserviceclient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Dates as the cloud services write them (UTC, milliseconds, a literal Z) and trace ids for their
 * requests.
 */
public final class Utils {
    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private Utils() {
    }

    public static DateFormat getUtcDateFormat() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII whatever the device locale is.
        DateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String dateToUtcString(Date date) {
        return getUtcDateFormat().format(date);
    }

    public static String newTraceId() {
        return UUID.randomUUID().toString();
    }
}
