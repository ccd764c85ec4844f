package com.netease.mpay.intent;

/** The page asks the screen that opened it to close as well. */
public class FinishResult extends IntentResult {
}
