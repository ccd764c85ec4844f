package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.storage.model.Account;
import com.netease.mpay.task.base.ApiTask;

import org.json.JSONObject;

/** Forgets a stored account: it leaves the store at once, then the server ends its session. */
public class RemoveAccountTask extends ApiTask<JSONObject> {
    private final Account account;

    public RemoveAccountTask(Activity activity, String gameId, String userId, Account account, boolean silent) {
        super(activity, gameId, "account/remove", JSONObject.class, null);
        this.account = account;
        param("uid", account.uid).param("token", account.token);
    }

    @Override
    public void execute() {
        new AccountDatabase(context, gameId).accounts().remove(account.id);
        super.execute();
    }
}
