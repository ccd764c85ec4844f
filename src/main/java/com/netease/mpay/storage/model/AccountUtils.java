package com.netease.mpay.storage.model;

import com.netease.mpay.storage.type.LoginTypes;

public class AccountUtils {
    public static boolean isRelatedLogin(Account account) {
        return account.loginType == LoginTypes.RELATED;
    }

    public static boolean isRelatedLoginAccount(Account account) {
        return isRelatedLogin(account);
    }

    /** An account that has no verified mobile must log in again by mobile. */
    public static boolean needsMobileLogin(Account account) {
        return !account.mobileVerified;
    }
}
