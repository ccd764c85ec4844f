/* Stand-in for the UniSDK core's utilities (the host program): logging and device facts. */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class UniSdkUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static String getAppPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    public static String getMobileVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }
}
