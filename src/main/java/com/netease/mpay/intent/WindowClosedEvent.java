package com.netease.mpay.intent;

import android.content.Context;
import android.content.Intent;

/** Tells the app, by a broadcast within its package, that a web login window was closed. */
public class WindowClosedEvent {
    public static final String ACTION_WINDOW_CLOSED = "com.netease.mpay.ACTION_WINDOW_CLOSED";

    public void send(Context context) {
        context.sendBroadcast(new Intent(ACTION_WINDOW_CLOSED).setPackage(context.getPackageName()));
    }
}
