package com.netease.mpay.intent;

/** The screen closed without showing itself: the account was not logged in. */
public class CloseResult extends IntentResult {
}
