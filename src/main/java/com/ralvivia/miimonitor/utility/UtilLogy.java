/*
 * Forwards tag and message to Timber: each level method picks a Type, and log maps that Type to
 * the Timber call of the same level.
 */
package com.ralvivia.miimonitor.utility;

import timber.log.Timber;

public class UtilLogy {
    /**
     * Severity levels that log() maps onto Timber calls.
     */
    public enum Type {
        ERROR, WARN, INFO, DEBUG, VERBOSE,
    }

    public static void d(String tag, String msg) {
        log(Type.DEBUG, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Type.ERROR, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Type.WARN, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Type.INFO, tag, msg);
    }

    public static void v(String tag, String msg) {
        log(Type.VERBOSE, tag, msg);
    }

    /**
     * Timber.tag sets a tag only for the next log call, so the tag is set again on every call.
     */
    private static void log(Type type, String tag, String msg) {
        if (type == Type.ERROR)
            Timber.tag(tag).e(msg);
        else if (type == Type.WARN)
            Timber.tag(tag).w(msg);
        else if (type == Type.INFO)
            Timber.tag(tag).i(msg);
        else if (type == Type.DEBUG)
            Timber.tag(tag).d(msg);
        else if (type == Type.VERBOSE)
            Timber.tag(tag).v(msg);
    }
}
