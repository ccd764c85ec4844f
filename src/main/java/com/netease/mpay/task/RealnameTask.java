/*
 * Queries "realname/status" or "related_login/status", as the mode picks, for the key, and parses
 * the reply into RealnameStatusResponse. Parsing writes to the store only in RELATED_LOGIN_STATUS
 * mode: the account that the key resolves to gets the new relatedLoginOn, and that account's
 * person gets a user config carrying mobileEnabled.
 */
package com.netease.mpay.task;

import android.content.Context;

import com.netease.mpay.server.response.RealnameStatusResponse;
import com.netease.mpay.server.response.UserConfigResp;
import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.storage.model.Account;
import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONObject;

/**
 * An account's real-name status, or its related-login status, which is also stored: on the
 * account, and as the person's user config. key: an account id or a login slot.
 */
public class RealnameTask extends ApiTask<RealnameStatusResponse> {
    private final String key;
    private final Mode mode;

    public enum Mode {
        REALNAME_STATUS_IN_BACKGROUND, RELATED_LOGIN_STATUS
    }

    public interface RealnameCallback extends TaskCallback<RealnameStatusResponse> {
    }

    public RealnameTask(Context context, String gameId, String key, Mode mode, RealnameCallback callback) {
        super(context, gameId, mode == Mode.RELATED_LOGIN_STATUS ? "related_login/status" : "realname/status",
                RealnameStatusResponse.class, callback);
        this.key = key;
        this.mode = mode;
        withAccount(key);
    }

    @Override
    protected RealnameStatusResponse parse(JSONObject reply) {
        RealnameStatusResponse status = super.parse(reply);
        AccountDatabase store = new AccountDatabase(context, gameId);
        // In the real-name mode account stays null, so nothing is stored. A key that resolves to
        // no account also skips the writes, and the status is still returned.
        Account account = mode == Mode.RELATED_LOGIN_STATUS ? store.accounts().resolve(key) : null;
        if (account != null) {
            account.relatedLoginOn = status.relatedLoginOn;
            // The whole resolved account is written back under its uid and login type, so only
            // relatedLoginOn changes.
            store.accounts().updateAccount(account.uid, account.loginType, account);
            UserConfigResp config = new UserConfigResp();
            config.mobileEnabled = status.mobileEnabled;
            store.settings().saveUserConfig(account.personId, config);
        }
        return status;
    }
}
