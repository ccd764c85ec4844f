package com.netease.mpay.task;

import android.content.Context;

import com.netease.mpay.server.response.UserCenterResponse;
import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONObject;

/** The user centre's entries for the account uid; the answer is kept in the store for a later show. */
public class UserCenterTask extends ApiTask<UserCenterResponse> {
    private final String uid;

    public UserCenterTask(Context context, String gameId, String uid, TaskCallback<UserCenterResponse> callback) {
        super(context, gameId, "user_center", UserCenterResponse.class, callback);
        this.uid = uid;
        withAccount(uid);
    }

    @Override
    protected UserCenterResponse parse(JSONObject reply) {
        UserCenterResponse response = super.parse(reply);
        new AccountDatabase(context, gameId).userCenter().saveEntries(uid, response);
        return response;
    }
}
