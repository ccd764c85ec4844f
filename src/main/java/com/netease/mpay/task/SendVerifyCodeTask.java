/*
 * Posts a ticket to verify_code/send and sorts the outcome for the Callback. A request that gets
 * no readable reply reaches onError through the base task's callback, while each reply skips the
 * base class's code check and is judged here.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiError;
import com.netease.mpay.server.ServerUtils;
import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONObject;

/** Has the server send a code to the mobile of a ticket. onError: the request failed; onApiError: the server refused. */
public class SendVerifyCodeTask extends ApiTask<JSONObject> {
    public interface Callback {
        void onSent();

        void onError(String message);

        void onApiError(String message, ApiError error);
    }

    private final Callback sendCallback;

    public SendVerifyCodeTask(Activity activity, String gameId, String userId, String ticket, Callback callback) {
        // Only the network-failure path reaches this callback, since onReply below handles every
        // reply itself.
        super(activity, gameId, "verify_code/send", JSONObject.class, new TaskCallback<JSONObject>() {
            @Override
            public void onError(ErrorType type, String message) {
                callback.onError(message);
            }
        });
        sendCallback = callback;
        param("ticket", ticket);
    }

    @Override
    protected void onReply(JSONObject reply) {
        // A reply with no code field reads as 0 and counts as sent.
        if (reply.optInt("code") == 0) {
            sendCallback.onSent();
        } else {
            sendCallback.onApiError(reply.optString("message"), ServerUtils.GSON.fromJson(reply.toString(), ApiError.class));
        }
    }
}
