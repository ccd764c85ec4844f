package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.storage.model.Account;
import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;
import com.netease.mpay.widget.AlertDialogHelper;

import org.json.JSONObject;

/**
 * Asks the server whether the account may open the deposit page ("relogin" false), or must log in
 * again first. A failure is shown. account and requestCode: the deposit's own, which the server
 * does not need.
 */
public class DepositCheckTask extends ApiTask<JSONObject> {
    public interface Listener {
        void onConfirm();

        void onReLogin();
    }

    public DepositCheckTask(Activity activity, MpayConfig config, String gameId, String uid, Listener listener,
                            Account account, int requestCode) {
        super(activity, gameId, "deposit/check", JSONObject.class, new TaskCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject reply) {
                if (reply.optBoolean("relogin")) {
                    listener.onReLogin();
                } else {
                    listener.onConfirm();
                }
            }

            @Override
            public void onFailure(ErrorType type, String message) {
                new AlertDialogHelper(activity).show(message);
            }
        });
        withAccount(uid);
    }
}
