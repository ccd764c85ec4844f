package com.netease.mpay.intent;

import android.app.Activity;

import com.netease.mpay.HostActivity;

/** A result that sends the user back to the game: the screen that gets it ends too. */
public class HomeIntentData extends IntentResult {
    /** Hands this result to the screen that runs in activity, a HostActivity. */
    public void start(Activity activity) {
        ((HostActivity) activity).onResult(this);
    }
}
