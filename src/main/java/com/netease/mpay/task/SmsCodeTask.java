package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.server.ApiError;
import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONObject;

/**
 * Sends a login code by SMS to the mobile of an e-mail account. The server may answer with a
 * verification instead, whose authId logs in once the user confirms it. showProgress: the task
 * shows no progress of its own.
 */
public class SmsCodeTask extends ApiTask<ApiError> {
    public interface Callback {
        void onSuccess();

        /** verification: null unless the server asks for a confirmation instead of the code. */
        void onFailure(String message, ApiError.Verification verification);
    }

    public static class Request {
        final String mobile;
        final String email;

        public Request(String mobile, String email) {
            this.mobile = mobile;
            this.email = email;
        }
    }

    public SmsCodeTask(Activity activity, String gameId, MpayConfig config, Request request, boolean showProgress,
                       Callback callback) {
        super(activity, gameId, "urs/sms_code", ApiError.class, new TaskCallback<ApiError>() {
            @Override
            public void onSuccess(ApiError reply) {
                if (reply.code == 0) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(reply.message, reply.verification);
                }
            }

            @Override
            public void onError(ErrorType type, String message) {
                callback.onFailure(message, null);
            }
        });
        param("mobile", request.mobile).param("email", request.email);
    }

    /** Every reply, an error too, is read as an ApiError. */
    @Override
    protected void onReply(JSONObject reply) {
        callback.onSuccess(parse(reply));
    }
}
