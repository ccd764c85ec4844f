/*
 * A successful login: the session token and the server's account info.
 */
package com.netease.mpay.intent;

import com.netease.mpay.server.response.AccountInfo;

public class LoginResult extends IntentResult {
    public final String token;
    public final AccountInfo loginInfo;
    public final String accountId;
    public int passwordCheck;

    public LoginResult(String token, AccountInfo loginInfo) {
        this.token = token;
        this.loginInfo = loginInfo;
        // loginInfo must not be null; its uid and passwordCheck are copied here once, so later
        // changes to loginInfo don't reach them.
        this.accountId = loginInfo.uid;
        this.passwordCheck = loginInfo.passwordCheck;
    }
}
