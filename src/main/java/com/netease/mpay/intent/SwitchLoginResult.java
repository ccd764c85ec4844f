package com.netease.mpay.intent;

/** The user asked for the game's other login. */
public class SwitchLoginResult extends IntentResult {
}
