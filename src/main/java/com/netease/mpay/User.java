/*
 * Built from a LoginResult: uid is its account id, while the display name and login type come from
 * its login info.
 */
package com.netease.mpay;

import com.netease.mpay.intent.LoginResult;

/** The logged-in user that the game gets. */
public class User {
    public final String uid;
    public final String token;
    public final String displayName;
    public final int loginType;

    public User(LoginResult result) {
        uid = result.accountId;
        token = result.token;
        displayName = result.loginInfo.name;
        loginType = result.loginInfo.loginType;
    }
}
