/*
 * Forwards debug and error messages directly to Android's Log under the given tag.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.log;

import android.util.Log;

public class NgWebviewLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
