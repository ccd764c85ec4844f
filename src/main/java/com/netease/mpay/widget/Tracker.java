/*
 * Keeps one shared instance. Each log method builds a prefixed string and passes it to record,
 * which appends it to the public events list and writes it to the debug log.
 */
package com.netease.mpay.widget;

import android.content.Context;

import com.netease.mpay.Logger;

import java.util.ArrayList;
import java.util.List;

/** The SDK's analytics sink: each event goes to the log and to a list kept in memory. */
public class Tracker {
    private static final Tracker INSTANCE = new Tracker();
    public final List<String> events = new ArrayList<>();

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public void logClick(Context context, String name) {
        record("click " + name);
    }

    public void logPage(Context context, String name) {
        record("page " + name);
    }

    public static void logEvent(Context context, String gameId, Integer code, String name) {
        // A null code is left out. For example, name "pay", code 5 and game "g1" give "event pay 5
        // game g1".
        INSTANCE.record("event " + name + (code == null ? "" : " " + code) + " game " + gameId);
    }

    void record(String event) {
        events.add(event);
        Logger.debug("track: " + event);
    }
}
