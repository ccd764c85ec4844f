package com.netease.mobile.link.config;

import android.text.TextUtils;

/**
 * The flow's user and what the server reported of the user's mobile.
 */
public class LoginInfo {

    public static final int BIND_NONE = 0;
    public static final int BIND_LINKED = 1;
    /** The linked mobile must be checked again before anything else. */
    public static final int BIND_CHECK = 2;
    /** The mobile is linked to the role, not to the account. */
    public static final int BIND_ROLE = 3;

    public static final int LOGIN_TYPE_MOBILE = 1;

    public String uid;
    public String token;
    public String ticket;
    public boolean mpayTicket;
    public int loginType = -1;
    public int bindStatus;
    public String linkMobile;
    public String inputedLinkMobile;
    public String historyMobile;
    public String ydPhoneType;
    public String ydPreNum;
    public String ydToken;
    public String updateTicket;
    public boolean needReverify;
    public String roleId;
    public String hostId;

    /**
     * @return the server's session token once reported, the game's ticket before
     */
    public String getToken() {
        return TextUtils.isEmpty(token) ? ticket : token;
    }

    public boolean needsStatusCheck() {
        return bindStatus == BIND_CHECK;
    }
}
