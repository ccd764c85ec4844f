/*
 * Posts the related-login switch and its source to related_login/update with the stored account's
 * uid and token, then mirrors the answer locally. The base onReply calls parse only for a reply
 * with code 0, so the stored account changes only after the server accepts; other codes and
 * network failures leave it untouched.
 */
package com.netease.mpay.task;

import android.content.Context;

import com.netease.mpay.server.response.RelatedLoginStatusResp;
import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.storage.model.Account;
import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONObject;

/** Switches the slot's account's related login on or off; the account keeps the state that the server gives. */
public class UpdateRlStatusTask extends ApiTask<RelatedLoginStatusResp> {
    private final String userId;

    public UpdateRlStatusTask(Context context, String gameId, String userId, boolean on, String source,
                              TaskCallback<RelatedLoginStatusResp> callback) {
        super(context, gameId, "related_login/update", RelatedLoginStatusResp.class, callback);
        this.userId = userId;
        withAccount(userId).param("on", on).param("source", source);
    }

    @Override
    protected RelatedLoginStatusResp parse(JSONObject reply) {
        RelatedLoginStatusResp status = super.parse(reply);
        AccountDatabase.AccountStore accounts = new AccountDatabase(context, gameId).accounts();
        Account account = accounts.resolve(userId);
        // An id that names no stored account still returns the server's status, only without
        // saving it; status 1 means on, any other value off.
        if (account != null) {
            account.relatedLoginOn = status.status == 1;
            accounts.updateAccount(account.uid, account.loginType, account);
        }
        return status;
    }
}
