/*
 * Writes the notification kit's messages to the Android log under one tag, at debug or warning
 * level.
 */
package com.netease.sdk.notificationkit.utils;

import android.util.Log;

import com.netease.sdk.notificationkit.common.Constant;

public class NotificationLogger {
    private static final String TAG = "NotificationKit";

    /** Starts the kit's debug log with its version. */
    public static void initDebug() {
        Log.d(TAG, "NotificationKit version " + Constant.Version);
    }

    public static void d(String msg) {
        // There is no switch here; d and w pass straight to android.util.Log.
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
