package com.netease.mpay.task;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.server.response.LoginChannelConfig;
import com.netease.mpay.storage.type.LoginTypes;
import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONObject;

/**
 * The carrier's one-pass login: asks for the number of the device's SIM. The listener gets it
 * masked, with the carrier's code; a failure is a number not found.
 */
public class OnePassTask extends ApiTask<JSONObject> {
    /** The one-pass token of the last number found, which the login view logs in with (PhoneVerifyTask). */
    public static String token;

    public interface Listener {
        void onResult(boolean enabled, String info, String carrier);
    }

    public OnePassTask(Activity activity, String gameId, int timeoutSec, Listener listener) {
        super(activity, gameId, "onepass/prefetch", JSONObject.class, new TaskCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject reply) {
                token = reply.optString("token", null);
                listener.onResult(reply.optBoolean("enabled"), reply.optString("info", null),
                        reply.optString("carrier", null));
            }

            @Override
            public void onError(ErrorType type, String message) {
                listener.onResult(false, null, null);
            }
        });
    }

    public void start(boolean force, boolean silent) {
        execute();
    }

    /** One-pass login is the game's mobile login mode. */
    public static boolean isSupported(Context context, String gameId) {
        return LoginChannelConfig.load(context, gameId).isEnabled(context, LoginTypes.MOBILE);
    }
}
