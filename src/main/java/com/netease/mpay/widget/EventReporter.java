package com.netease.mpay.widget;

import android.content.Context;

/** Reports the start and the outcome of a login flow to Tracker. */
public class EventReporter {
    public enum Event {
        URS_OAUTH
    }

    public static void reportStart(Context context, Event event) {
        Tracker.getInstance().record("report " + event + " start");
    }

    public static void reportResult(Context context, Event event, String result) {
        Tracker.getInstance().record("report " + event + " " + result);
    }
}
