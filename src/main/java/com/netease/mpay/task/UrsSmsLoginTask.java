package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.BindManager;
import com.netease.mpay.MpayConfig;

/**
 * Login of an e-mail account with the SMS code sent to its mobile, or with the authId of a
 * verification that the user confirmed. showProgress: the task shows no progress of its own.
 */
public class UrsSmsLoginTask extends LoginTask {
    public UrsSmsLoginTask(Activity activity, String gameId, MpayConfig config, BindManager.LoginParams params,
                           String mobile, String code, String authId, String email, boolean showProgress,
                           Callback callback) {
        super(activity, gameId, params.userId, "login/urs_sms", callback);
        param("email", email).param("mobile", mobile).param("code", code).param("auth_id", authId);
    }
}
