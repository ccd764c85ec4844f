package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.storage.model.Account;

import org.json.JSONObject;

/** A stored account logs in again with its token. The server may ask for the account to be bound anew (1012). */
public class RefreshLoginTask extends LoginTask {
    public interface RebindListener {
        void onRebind();
    }

    private final RebindListener rebindListener;

    public RefreshLoginTask(Activity activity, String gameId, String userId, Account account, boolean showProgress,
                            Callback callback, RebindListener rebindListener) {
        super(activity, gameId, userId, "login/refresh", callback);
        this.rebindListener = rebindListener;
        param("uid", account.uid).param("token", account.token);
    }

    @Override
    protected void onReply(JSONObject reply) {
        if (reply.optInt("code") == 1012) {
            rebindListener.onRebind();
        } else {
            super.onReply(reply);
        }
    }
}
