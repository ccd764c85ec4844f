package com.netease.mpay.task;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Login with an auth token. The server may first ask for the privacy agreement (1010), or for a
 * code sent to the account's mobile (1011: a ticket for SendVerifyCodeTask and VerifyCodeLoginTask).
 */
public class AuthTokenLoginTask extends LoginTask {
    public interface Callback extends LoginTask.Callback {
        void onAgreementRequired(String message);

        void onVerifyRequired(String ticket, String mobile);
    }

    private final Callback loginCallback;

    public AuthTokenLoginTask(Activity activity, String gameId, String userId, boolean firstLogin, String authToken,
                              boolean agreed, Callback callback) {
        super(activity, gameId, userId, "login/auth_token", callback);
        loginCallback = callback;
        param("auth_token", authToken).param("agreed", agreed).param("first_login", firstLogin);
    }

    @Override
    protected void onReply(JSONObject reply) {
        int code = reply.optInt("code");
        if (code == 1010) {
            loginCallback.onAgreementRequired(reply.optString("message"));
        } else if (code == 1011) {
            loginCallback.onVerifyRequired(reply.optString("ticket"), reply.optString("mobile"));
        } else {
            super.onReply(reply);
        }
    }
}
