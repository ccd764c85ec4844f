/*
 * Thin static wrappers over Android's Log under one shared tag; exceptions go out at warning level
 * with their stack trace.
 */
package com.netease.mpay;

import android.util.Log;

public class Logger {
    private static final String TAG = "mpay";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Exception e) {
        Log.w(TAG, e);
    }
}
