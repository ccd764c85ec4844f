/*
 * Writes a countdown into a text view once a second on the main looper and calls the finish
 * callback at zero. start resets the count and runs the first tick at once; cancel removes the
 * pending tick.
 */
package com.netease.mobile.link.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.netease.mobile.link.R;
import com.netease.mobile.link.util.CommonUtils;

/**
 * Counts 60 seconds down in a text view, then calls back.
 */
public class CountdownTimer {

    public interface FinishCallback {
        void onFinish();
    }

    private static final int SECONDS = 60;

    private final Activity activity;
    private final TextView view;
    private final FinishCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int left;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A finishing or destroyed activity ends the chain without calling back.
            if (CommonUtils.isActivityFinished(activity)) {
                return;
            }
            if (left <= 0) {
                callback.onFinish();
                return;
            }
            // Shows left, then decrements: 60 is shown first and 1 last, and the tick after 1
            // calls back, about 60 seconds after start.
            view.setText(activity.getString(R.string.mobile_link__countdown, left--));
            handler.postDelayed(this, 1000);
        }
    };

    public CountdownTimer(Activity activity, TextView view, FinishCallback callback) {
        this.activity = activity;
        this.view = view;
        this.callback = callback;
    }

    public void start() {
        // Cancels first, so a restart never leaves two chains counting at once.
        cancel();
        left = SECONDS;
        tick.run();
    }

    public void cancel() {
        handler.removeCallbacks(tick);
    }
}
