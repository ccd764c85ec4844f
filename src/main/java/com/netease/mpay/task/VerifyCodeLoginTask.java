package com.netease.mpay.task;

import android.app.Activity;

/** Login with the ticket of an auth-token login and the code sent for it. */
public class VerifyCodeLoginTask extends LoginTask {
    public VerifyCodeLoginTask(Activity activity, String gameId, String userId, boolean firstLogin, String ticket,
                               String code, Callback callback) {
        super(activity, gameId, userId, "login/verify_code", callback);
        param("ticket", ticket).param("code", code).param("first_login", firstLogin);
    }
}
