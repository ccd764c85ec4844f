/*
 * A failure that carries a message for the user, which LoginIntentData passes to onLoginFailed.
 */
package com.netease.mpay.intent;

public class ErrorResult extends IntentResult {
    public final String message;
    /** The screen that gets it shows itself anew. */
    public boolean reload;

    public ErrorResult(String message) {
        this.message = message;
    }

    /**
     * Like the constructor, but with reload set.
     */
    public static ErrorResult reload(String message) {
        ErrorResult result = new ErrorResult(message);
        result.reload = true;
        return result;
    }
}
