/*
 * Gates logging on a process-wide flag: init sets it, and i and d forward to android.util.Log only
 * while it is true, so nothing is logged before init(true).
 */
package com.up91.common.android.helper;

import android.util.Log;

/**
 * Log helper: writes through android.util.Log only in debug mode.
 */
public final class L {

    private static boolean sDebug = false;

    private L() {
    }

    public static void init(boolean debugMode) {
        sDebug = debugMode;
    }

    public static void i(Object tag, Object msg) {
        if (sDebug) {
            Log.i(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void d(Object tag, Object msg) {
        if (sDebug) {
            Log.d(tagOf(tag), String.valueOf(msg));
        }
    }

    private static String tagOf(Object tag) {
        // A Class tag logs as its simple name, so L.i(Foo.class, x) tags "Foo"; any other tag goes
        // through String.valueOf, which turns null into "null".
        if (tag instanceof Class) {
            return ((Class<?>) tag).getSimpleName();
        }
        return String.valueOf(tag);
    }
}
