package com.norletor.commonframework.hardware.settings;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

/**
 * A wrapper around the Android logging mechanism.
 * You won't probably need to use this class, unless you want to
 * supply your own logging mechanism for the HardwareSetting library.
 */
public class LogWrapper {
    /**
     * This maps a message id to whether that message has already been printed. Entries are only
     * ever set to true, so any entry means "already logged".
     */
    private HashMap<Integer, Boolean> mChatty = new HashMap<>();
    private String TAG = "HardwareSetting";
    private String PREFIX = "";
    /**
     * Android levels rise VERBOSE(2) < DEBUG(3) < INFO(4) < WARN(5) < ERROR(6). With the INFO
     * default, v() and d() print nothing, while i(), w() and e() print.
     */
    private int mMinLogLevel = Log.INFO;

    /**
     * Gets the tag used before printing any log messages.
     * @return The tag used before printing any messages to the log.
     */
    public String getTag() {
        return TAG;
    }

    /**
     * Sets the tag used before printing any log messages.
     * @param tag The tag to prepend before logging.
     * @return The wrapper to allow for method chaining.
     */
    public LogWrapper withTag(String tag) {
        TAG = tag;
        return this;
    }

    /**
     * Gets the prefix used to distinguish in the controls library in the log.
     * @return The prefix used when writing to the log.
     */
    public String getPrefix() {
        return PREFIX;
    }

    /**
     * Sets the prefix to use when writing log information from the hardware setting library.
     * @param prefix The prefix to prepend to any info written to the log.
     * @return The wrapper to allow for method chaining.
     */
    public LogWrapper withPrefix(String prefix) {
        PREFIX = prefix;
        return this;
    }

    /**
     * Gets the minimum log level at which to log to the Android log.
     * @return The minimum log level.
     */
    public int getMinLogLevel() {
        return mMinLogLevel;
    }

    /**
     * Sets the minimum log level at which the logger will write log messages.
     * If the value of this is higher than the logging level of a subsequent operation,
     * the logging for that operation will not be detailed.
     * @param logLevel The reference log level. Must be one of the levels specified in
     *                 {@link android.util.Log}
     * @return The wrapper to allow for method chaining.
     */
    public LogWrapper withMinLogLevel(int logLevel) {
        mMinLogLevel = logLevel;
        return this;
    }

    /**
     * Removes the entire list of special log messages so that the
     * same message will be logged again, even if it has been logged before.
     */
    public void clearChatty() {
        // After this, every id-based d() message prints once more.
        mChatty.clear();
    }

    /**
     * Removes the list of special log messages (based on the specified unique id)
     * so that the same message will be logged again, even if it has been logged before.
     * @param i The unique log message id to clear.
     */
    public void clearChatty(int i) {
        // Removing an id that was never logged does nothing.
        mChatty.remove(i);
    }

    /**
     * Outputs a debug message to the system log, but only if the verbose flag
     * attached to the specified log id is false. This is to prevent the same message
     * getting printed over and over again, and focussing on the important log messages.<br/>
     *
     * To re-enable the log output, simply call {@link #clearChatty(int)} or {@link #clearChatty()}
     * @param id The unique log id
     * @param msgfmt The message (as a format string)
     * @param args The arguments to insert into the format string.
     */
    public void d(int id, String msgfmt, Object... args) {
        // The id is recorded only when the message actually prints. A message suppressed by the
        // level therefore still prints once if the level is lowered later.
        if (mMinLogLevel <= android.util.Log.DEBUG) {
            Boolean verbose = mChatty.get(id);
            if (verbose == null || verbose == false) {
                // Formatting happens only when arguments are given, so a lone message containing
                // "%" is printed literally instead of throwing. Locale.ROOT keeps output
                // independent of the device locale, for example 1.5 and never "1,5".
                String msg = args.length > 0 ? String.format(Locale.ROOT, msgfmt, args) : msgfmt;
                android.util.Log.d(TAG, PREFIX + msg);
                mChatty.put(id, true);
            }
        }
    }

    /**
     * Outputs a debug message to the system log.
     * @param msgfmt The message (as a format string)
     * @param args The arguments to insert into the format string
     */
    public void d(String msgfmt, Object... args) {
        if (mMinLogLevel <= android.util.Log.DEBUG) {
            String msg = args.length > 0 ? String.format(Locale.ROOT, msgfmt, args) : msgfmt;
            android.util.Log.d(TAG, PREFIX + msg);
        }
    }

    /**
     * Outputs a verbose message to the system log.
     * @param msgfmt The message (as a format string)
     * @param args The arguments to insert into the format string
     */
    public void v(String msgfmt, Object... args) {
        if (mMinLogLevel <= android.util.Log.VERBOSE) {
            String msg = args.length > 0 ? String.format(Locale.ROOT, msgfmt, args) : msgfmt;
            android.util.Log.v(TAG, PREFIX + msg);
        }
    }

    /**
     * Outputs an info message to the system log.
     * @param msgfmt The message (as a format string)
     * @param args The arguments to insert into the format string
     */
    public void i(String msgfmt, Object... args) {
        if (mMinLogLevel <= android.util.Log.INFO) {
            String msg = args.length > 0 ? String.format(Locale.ROOT, msgfmt, args) : msgfmt;
            android.util.Log.i(TAG, PREFIX + msg);
        }
    }

    /**
     * Outputs a warning message to the system log.
     * @param msgfmt The message (as a format string)
     * @param args The arguments to insert into the format string
     */
    public void w(String msgfmt, Object... args) {
        if (mMinLogLevel <= android.util.Log.WARN) {
            String msg = args.length > 0 ? String.format(Locale.ROOT, msgfmt, args) : msgfmt;
            android.util.Log.w(TAG, PREFIX + msg);
        }
    }

    /**
     * Outputs an error message to the system log with no associated exception.
     * @param msgfmt The message (as a format string)
     * @param args The arguments to insert into the format string
     */
    public void e(String msgfmt, Object... args) {
        if (mMinLogLevel <= android.util.Log.ERROR) {
            String msg = args.length > 0 ? String.format(Locale.ROOT, msgfmt, args) : msgfmt;
            android.util.Log.e(TAG, PREFIX + msg);
        }
    }

    /**
     * Outputs an error message to the system log.
     * @param e The exception which prompted the error
     * @param msgfmt The message (as a format string)
     * @param args The arguments to insert into the format string
     */
    public void e(Throwable e, String msgfmt, Object... args) {
        if (mMinLogLevel <= android.util.Log.ERROR) {
            String msg = args.length > 0 ? String.format(Locale.ROOT, msgfmt, args) : msgfmt;
            // The throwable is passed to Log.e so its stack trace is printed after the message.
            android.util.Log.e(TAG, PREFIX + msg, e);
        }
    }
}
