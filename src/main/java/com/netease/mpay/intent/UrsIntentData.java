package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.BindManager;
import com.netease.mpay.Config;
import com.netease.mpay.MpayCallback;

/** Launch data of a login page that BindManager opens for a login type: the SMS and OAuth pages, and the URS page's base. */
public class UrsIntentData extends IntentData {
    public boolean isGuestBind;
    /** Where the OAuth page's web login comes back to, with its code. */
    public String returnUrl;
    /** A guest bind's game callback: the page tells it the result, as the login screen would. */
    public MpayCallback callback;
    private BindManager.LoginParams loginParams;

    public UrsIntentData(CommonData common, BindManager.LoginParams params) {
        super(common);
        loginParams = params;
        isGuestBind = params.isGuestBind;
        callback = params.callback;
        returnUrl = Config.serverUrl + "oauth/return";
    }

    public UrsIntentData(Intent intent) {
        super(intent);
    }

    public BindManager.LoginParams getLoginConfig() {
        return loginParams;
    }

    /** The web view's settings: the URL that its login returns to. */
    public Object getWebViewConfig() {
        return returnUrl;
    }

    @Override
    public void dispatchResult(Activity activity, IntentResult result) {
        if (callback != null) {
            new LoginIntentData(getSessionParams(), null, null, null, callback).dispatchResult(activity, result);
        } else {
            super.dispatchResult(activity, result);
        }
    }
}
