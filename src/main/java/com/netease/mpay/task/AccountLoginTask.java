package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.BindManager;
import com.netease.mpay.MpayConfig;

/** Login with an account name and its password, in the form that ServerUtils.md5 gives. */
public class AccountLoginTask extends LoginTask {
    public AccountLoginTask(Activity activity, String gameId, String userId, boolean firstLogin, String account,
                            String password, Callback callback) {
        super(activity, gameId, userId, "login/password", callback);
        param("account", account).param("password", password).param("first_login", firstLogin);
    }

    /** A login page's login, for the slot in params; a guest bind also sends the slot's guest account. */
    public AccountLoginTask(Activity activity, String gameId, MpayConfig config, BindManager.LoginParams params,
                            String account, String password, Callback callback) {
        this(activity, gameId, params.userId, false, account, password, callback);
        if (params.isGuestBind) {
            param("guest_bind", true).withAccount(params.userId);
        }
    }
}
