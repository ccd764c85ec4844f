package com.netease.mpay.widget;

import android.os.SystemClock;

import com.netease.mpay.LoginStatusManager;

/** Times one login attempt and reports it to Tracker, with the login type that LoginStatusManager holds. */
public class LoginTimer {
    private static long startTime = -1;

    public static void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    /** result 0 is a success, 1 a failure; with no attempt running there is nothing to report. */
    public static void stop(int result, int detail) {
        if (startTime < 0) {
            return;
        }
        Tracker.getInstance().record("login " + LoginStatusManager.getInstance().loginType + " result " + result
                + "/" + detail + " in " + (SystemClock.elapsedRealtime() - startTime) + " ms");
        startTime = -1;
    }

    public static void stop(int result) {
        stop(result, 0);
    }

    public static void finish(int result, int detail) {
        stop(result, detail);
    }
}
