/*
 * Minimal logger writing "tag: message" lines to standard error, plus the stack trace when a
 * throwable is given; e and w behave identically.
 */
package com.norletor.commonframework.hardware;

import javax.annotation.Nonnull;

final class Log {
    public static void e(@Nonnull String tag, @Nonnull String msg, @Nonnull Throwable ex) {
        System.err.println(tag + ": " + msg);
        ex.printStackTrace();
    }
    public static void w(@Nonnull String tag, @Nonnull String msg, @Nonnull Throwable ex) {
        System.err.println(tag + ": " + msg);
        ex.printStackTrace();
    }
    public static void w(@Nonnull String tag, @Nonnull String msg) {
        System.err.println(tag + ": " + msg);
    }
}
