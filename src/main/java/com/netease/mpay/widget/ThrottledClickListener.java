package com.netease.mpay.widget;

import android.os.SystemClock;
import android.view.View;

/** A click listener that drops a click within half a second of the last one that it took. */
public abstract class ThrottledClickListener implements View.OnClickListener {
    private static final long INTERVAL = 500;
    private long lastClick = -INTERVAL;

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick >= INTERVAL) {
            lastClick = now;
            onViewClick(view);
        }
    }

    protected abstract void onViewClick(View view);

    public View.OnClickListener toListener() {
        return this;
    }
}
