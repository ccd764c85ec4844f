package com.netease.mpay.intent;

/** The page found the account's login expired. */
public class LoginExpiredResult extends IntentResult {
}
