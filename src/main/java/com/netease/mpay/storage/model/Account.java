package com.netease.mpay.storage.model;

import com.netease.mpay.server.ServerUtils;
import com.netease.mpay.server.response.AccountInfo;

import java.io.Serializable;

/**
 * A stored account. id, uid and accountId always hold the same server uid (callers use all three
 * names); userId holds it too while the account has a live login, and is null after the login
 * was removed or the account stopped being a slot's current one.
 */
public class Account implements Serializable {
    public String id;
    public String uid;
    public String accountId;
    public String userId;
    public String token;
    public int loginType;
    /** False once the server reported the account deleted. */
    public boolean valid = true;
    public boolean loggedIn;
    public boolean verified;
    public int passwordCheck;
    public String displayName;
    public String avatarUrl;
    public boolean depositLimited;
    public boolean depositAllowed;
    public String encodedAccount;
    public boolean realnameVerified;
    public boolean mobileVerified;
    public String maskedMobile;
    public String personId;
    public boolean relatedLoginOn;

    /** The account of a login reply, logged in. */
    public static Account from(AccountInfo info) {
        Account account = new Account();
        account.id = info.uid;
        account.userId = info.uid;
        account.loggedIn = true;
        account.token = info.token;
        account.loginType = info.loginType;
        account.verified = info.verified;
        account.passwordCheck = info.passwordCheck;
        account.displayName = info.name;
        account.avatarUrl = info.avatarUrl;
        account.depositLimited = info.depositLimited;
        account.depositAllowed = info.depositAllowed;
        account.encodedAccount = info.encodedAccount;
        account.realnameVerified = info.realnameVerified;
        account.mobileVerified = info.mobileVerified;
        account.maskedMobile = info.maskedMobile;
        account.personId = info.personId;
        account.relatedLoginOn = info.relatedLoginOn;
        return account.normalize();
    }

    /** Sets the id mirrors from whichever of them is set. */
    public Account normalize() {
        String value = id != null ? id : uid != null ? uid : accountId;
        id = uid = accountId = value;
        return this;
    }

    public boolean isExpired() {
        return !valid;
    }

    public static boolean isExempt(AccountInfo info) {
        return info != null && info.exempt;
    }

    /** A deposit needs the real-name check passed. */
    public boolean isDepositBlocked() {
        return !realnameVerified;
    }

    public boolean isRealnameChecked() {
        return realnameVerified;
    }

    public Account snapshot(boolean withToken) {
        Account copy = ServerUtils.GSON.fromJson(ServerUtils.GSON.toJson(this), Account.class);
        if (!withToken) {
            copy.token = null;
        }
        return copy;
    }
}
