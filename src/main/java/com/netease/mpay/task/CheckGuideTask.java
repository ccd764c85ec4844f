package com.netease.mpay.task;

import android.content.Context;

import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONObject;

/** Which related-login guide the slot's account is to see at login: {id, guide_type, guide_timestamp, skip_time}. */
public class CheckGuideTask extends ApiTask<JSONObject> {
    public CheckGuideTask(Context context, String gameId, String userId, TaskCallback<JSONObject> callback) {
        super(context, gameId, "related_login/guide", JSONObject.class, callback);
        withAccount(userId);
    }
}
