package com.netease.mpay.task;

import android.content.Context;

import com.netease.mpay.Config;
import com.netease.mpay.server.response.AccountInfo;
import com.netease.mpay.server.response.UserConfigResp;
import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.storage.model.Account;
import com.netease.mpay.storage.model.PlayInfo;
import com.netease.mpay.storage.model.UserInfo;
import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;

/** A task whose reply is a login: the login is saved for the slot, then the Callback gets it. */
public class LoginTask extends ApiTask<AccountInfo> {
    public interface Callback {
        default void onError(TaskCallback.ErrorType type, String message) {
            onFailure(type, message);
        }

        default void onFailure(TaskCallback.ErrorType type, String message) {
        }

        void onSuccess(String token, AccountInfo accountInfo);
    }

    protected LoginTask(Context context, String gameId, String userId, String path, Callback callback) {
        super(context, gameId, path, AccountInfo.class, new TaskCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo info) {
                saveLogin(context, gameId, userId, info.token, info);
                callback.onSuccess(info.token, info);
            }

            @Override
            public void onError(ErrorType type, String message) {
                callback.onError(type, message);
            }
        });
    }

    /**
     * The one way a login is stored: the account, logged in, goes first in the list and becomes
     * the slot's current and last account; the slot's session is kept for it. The game's settings
     * that came with it, and the person's user config, are stored too.
     */
    public static void saveLogin(Context context, String gameId, String userId, String token, AccountInfo info) {
        Config.PasswordCheck.set(info.passwordCheck);
        AccountDatabase store = new AccountDatabase(context, gameId);
        Account account = Account.from(info);
        account.token = token;
        store.accounts().save(account, userId, true);
        UserInfo session = new UserInfo();
        session.token = token;
        session.sessionKey = info.sessionKey;
        store.getUserInfos().save(userId, session);
        PlayInfo playInfo = new PlayInfo();
        playInfo.account = info.name;
        store.playInfoStore().save(playInfo);
        if (info.appConfig != null) {
            store.settings().saveConfig(info.appConfig);
        }
        if (info.userCenterConfig != null) {
            store.userCenter().saveConfig(info.userCenterConfig);
        }
        UserConfigResp userConfig = new UserConfigResp();
        userConfig.mobileEnabled = info.mobileEnabled;
        store.settings().saveUserConfig(info.personId, userConfig);
    }
}
