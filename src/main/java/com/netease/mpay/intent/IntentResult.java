package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

/** What a screen hands back to the one that started it. */
public abstract class IntentResult implements Serializable {
    private static final String EXTRA_RESULT = "com.netease.mpay.result";

    /** Sets this as the activity's result and finishes it. */
    public void deliver(Activity activity) {
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_RESULT, this));
        activity.finish();
    }

    /** The result that a finished screen handed back, or null when it gave none. */
    public static IntentResult fromIntent(Intent data) {
        return data == null ? null : (IntentResult) data.getSerializableExtra(EXTRA_RESULT);
    }
}
