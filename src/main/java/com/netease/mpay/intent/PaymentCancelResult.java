package com.netease.mpay.intent;

/** The pay page's result: the user cancelled the payment. */
public class PaymentCancelResult extends IntentResult {
}
