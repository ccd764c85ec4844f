/*
 * Sends the carrier's one-pass token to "login/onepass" and splits the reply on whether it has a
 * "uid". A full login is parsed as AccountInfo, stored through LoginTask.saveLogin and reported by
 * onLoggedIn. Any other reply is parsed as PhoneVerifyResponse for onRelatedLogin.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerUtils;
import com.netease.mpay.server.response.AccountInfo;
import com.netease.mpay.server.response.PhoneVerifyResponse;
import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONObject;

/**
 * One-pass login with the carrier's token. A number with an account of the mobile type logs in
 * (saved, then onLoggedIn); one whose account is of another type gets onRelatedLogin with what
 * the related login needs.
 */
public class PhoneVerifyTask extends ApiTask<JSONObject> {
    public interface Callback {
        void onLoggedIn(String token, AccountInfo accountInfo);

        void onRelatedLogin(PhoneVerifyResponse response);

        /**
         * Unless the caller overrides it, an error goes nowhere.
         */
        default void onError(TaskCallback.ErrorType type, String message) {
        }
    }

    public PhoneVerifyTask(Activity activity, String gameId, String userId, boolean firstLogin, boolean oneKeyEnabled,
                           String token, int timeout, Callback callback) {
        super(activity, gameId, "login/onepass", JSONObject.class, new TaskCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject reply) {
                // "uid" alone picks the branch. The store is written before onLoggedIn runs, so
                // the callback already finds the login saved as the slot's current account.
                if (reply.has("uid")) {
                    AccountInfo info = ServerUtils.GSON.fromJson(reply.toString(), AccountInfo.class);
                    LoginTask.saveLogin(activity, gameId, userId, info.token, info);
                    callback.onLoggedIn(info.token, info);
                } else {
                    // This path writes nothing to the store.
                    callback.onRelatedLogin(ServerUtils.GSON.fromJson(reply.toString(), PhoneVerifyResponse.class));
                }
            }

            @Override
            public void onError(ErrorType type, String message) {
                callback.onError(type, message);
            }
        });
        param("token", token).param("enabled", oneKeyEnabled).param("first_login", firstLogin);
    }
}
