/*
 * Thin static wrappers over android.util.Log; all of them except i use the fixed TAG, and i takes
 * its own tag. Each passes the message through String.valueOf, so a null message is logged as
 * "null".
 */
package com.fr.android.stable;

import android.util.Log;

/**
 * The viewer's log, on android.util.Log under the tag "FineReport" unless a tag is given.
 */
public class IFLogger {

    private static final String TAG = "FineReport";

    private IFLogger() {
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable e) {
        Log.e(TAG, String.valueOf(message), e);
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
