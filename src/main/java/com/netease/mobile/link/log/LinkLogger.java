/*
 * Logs under the tag "MobileLink": debug messages only after setDebug(true), while exceptions are
 * written at warning level whatever that flag is.
 */
package com.netease.mobile.link.log;

import android.util.Log;

public final class LinkLogger {

    private static final String TAG = "MobileLink";

    private static boolean debug;

    public static void setDebug(boolean debug) {
        LinkLogger.debug = debug;
    }

    public static void log(String message) {
        logWithTag(TAG, message);
    }

    public static void logWithTag(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }

    public static void logException(Throwable e) {
        Log.w(TAG, e);
    }
}
