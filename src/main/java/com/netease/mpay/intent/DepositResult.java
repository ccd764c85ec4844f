package com.netease.mpay.intent;

/** The deposit page's outcome; resultCode 3 asks for a logout. */
public class DepositResult extends IntentResult {
    public final int resultCode;

    public DepositResult(int resultCode) {
        this.resultCode = resultCode;
    }
}
