package com.netease.mpay.intent;

import android.content.Intent;
import android.util.Base64;

import com.netease.mpay.BindManager;

import java.nio.charset.StandardCharsets;

/** Launch data of the URS password page: a stored account that logs in again fills the form and shows only the login. */
public class UrsLoginIntentData extends UrsIntentData {
    public String account;
    /** The password as the form hands it on (ServerUtils.md5). */
    public String password;
    public UiMode uiMode;

    public enum UiMode {
        DEFAULT, ONLY_SHOW_LOGIN_UI
    }

    public UrsLoginIntentData(CommonData common, BindManager.LoginParams params) {
        super(common, params);
        uiMode = UiMode.DEFAULT;
        if (params.account != null && params.account.encodedAccount != null) {
            account = new String(Base64.decode(params.account.encodedAccount, Base64.NO_WRAP), StandardCharsets.UTF_8);
            uiMode = UiMode.ONLY_SHOW_LOGIN_UI;
        }
    }

    public UrsLoginIntentData(Intent intent) {
        super(intent);
    }
}
