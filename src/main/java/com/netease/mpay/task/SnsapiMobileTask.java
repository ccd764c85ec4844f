package com.netease.mpay.task;

import android.content.Context;

import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONObject;

/** Gives the server the mobile that a social login (snsapi) reported for the slot's account. */
public class SnsapiMobileTask extends ApiTask<Object> {
    public SnsapiMobileTask(Context context, String gameId, String userId, TaskCallback<Object> callback) {
        super(context, gameId, "snsapi/mobile", JSONObject.class, callback);
        withAccount(userId);
    }

    public SnsapiMobileTask setSnsapiMobile(String mobile) {
        param("mobile", mobile);
        return this;
    }
}
