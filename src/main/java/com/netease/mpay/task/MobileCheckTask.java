package com.netease.mpay.task;

import android.content.Context;

import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONObject;

/**
 * Asks which account the device's own mobile, as its carrier knows it, is bound to: the Listener
 * hears whether it is unbound, the masked mobile and the account's uid.
 */
public class MobileCheckTask extends ApiTask<JSONObject> {
    public interface Listener {
        void onChecked(boolean unbound, String maskedMobile, String userId);
    }

    /** timeoutSeconds: the task waits as long as any request (ApiTask). */
    public MobileCheckTask(Context context, String gameId, int timeoutSeconds, Listener listener) {
        super(context, gameId, "mobile/check", JSONObject.class, new TaskCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject reply) {
                listener.onChecked(reply.optBoolean("unbound"), reply.optString("masked_mobile"), reply.optString("user_id"));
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
