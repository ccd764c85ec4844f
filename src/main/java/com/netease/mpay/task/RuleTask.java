/*
 * Asks "rules" for a rule page's URL, sending the rule type's enum name, and passes the raw JSON
 * reply to the callback.
 */
package com.netease.mpay.task;

import android.content.Context;

import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONObject;

/** The URL of a rule page, in the reply's "url". */
public class RuleTask extends ApiTask<JSONObject> {
    /**
     * The constants' names are sent as they are, so renaming one changes the request.
     */
    public enum RuleType {
        GLOBAL_PRIVACY_RULE, MOBILE_SERVICE_RULE
    }

    public RuleTask(Context context, String gameId, RuleType type, TaskCallback<JSONObject> callback) {
        super(context, gameId, "rules", JSONObject.class, callback);
        param("type", type.name());
    }
}
