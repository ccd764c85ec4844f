/*
 * Handed back when the user cancels; the login callback then hears onLoginCancel.
 */
package com.netease.mpay.intent;

public class CancelResult extends IntentResult {
}
