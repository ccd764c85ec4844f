package com.netease.mpay;

/** The game's callback: what the account screens tell the game. */
public interface MpayCallback {
    default void onLoginSuccess(User user) {
    }

    default void onLoginCancel() {
    }

    default void onSwitchOtherLogin() {
    }

    default void onLoginFailed(String message) {
    }

    /** handled: the SDK leaves what follows the logout to the game. */
    default void onLogout(String uid, boolean handled) {
    }

    /** A dialog screen, such as the user centre, was closed. */
    default void onDialogFinish() {
    }
}
