package com.netease.mpay.task;

import android.content.Context;

import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONObject;

/**
 * The carrier's number of the device's SIM, as OnePassTask asks for it, and the account that has
 * it: the Listener hears whether none has it, the masked number and the account's uid.
 */
public class MobileCheckTask extends ApiTask<JSONObject> {
    public interface Listener {
        void onChecked(boolean unbound, String maskedMobile, String userId);
    }

    /** timeoutSeconds: the task waits as long as any request (ApiTask). */
    public MobileCheckTask(Context context, String gameId, int timeoutSeconds, Listener listener) {
        super(context, gameId, "onepass/prefetch", JSONObject.class, new TaskCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject reply) {
                listener.onChecked(!reply.has("user_id"), reply.optString("info"), reply.optString("user_id"));
            }
        });
    }

    @Override
    public MobileCheckTask prepare() {
        return this;
    }

    /** The check keeps nothing and shows nothing, so force and silent change nothing. */
    public void start(boolean force, boolean silent) {
        execute();
    }
}
