package com.netease.mpay.intent;

/** The pay page's result: the order was paid. */
public class PayResult extends IntentResult {
}
