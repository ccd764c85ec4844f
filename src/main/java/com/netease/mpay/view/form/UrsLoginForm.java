package com.netease.mpay.view.form;

/** The account and password form, which the URS page and the login view both show. */
public class UrsLoginForm {
    /** Clears the form after a failed login; the login view calls reset, the URS page onReset. */
    public interface ResetCallback {
        void reset();

        default void onReset() {
            reset();
        }
    }
}
