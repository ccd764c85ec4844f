package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.MpayCallback;

/** Launch data of a screen for the game's logged-in account: its uid, and the game's callback. */
public class GameIntentData extends IntentData {
    private String uid;
    public MpayCallback callback;

    public GameIntentData(CommonData common, String uid) {
        super(common);
        this.uid = uid;
    }

    public GameIntentData(Intent intent) {
        super(intent);
    }

    public String getUid() {
        return uid;
    }
}
