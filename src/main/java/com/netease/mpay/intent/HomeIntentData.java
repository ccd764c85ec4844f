package com.netease.mpay.intent;

import android.app.Activity;

/** A result that sends the user back to the game: the screen that gets it ends too. */
public class HomeIntentData extends IntentResult {
    public void start(Activity activity) {
        deliver(activity);
    }
}
