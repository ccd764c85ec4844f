package com.netease.mpay.server.response;

import com.netease.mpay.storage.model.AppConfig;
import com.netease.mpay.storage.model.UserCenterConfig;

import java.io.Serializable;

/** The server's login reply: the session and the account it belongs to. */
public class AccountInfo implements Serializable {
    public String uid;
    public String token;
    public String sessionKey;
    /** The name shown to the user. */
    public String name;
    public int loginType;
    public String avatarUrl;
    public boolean verified;
    public boolean mobileVerified;
    public boolean realnameVerified;
    public String maskedMobile;
    public String personId;
    public boolean relatedLoginOn;
    public boolean depositLimited;
    public boolean depositAllowed;
    /** The account name, Base64-encoded. */
    public String encodedAccount;
    public int passwordCheck;
    /** Exempt from the password check. */
    public boolean exempt;
    /** The person's user config: whether to guide the user to link a mobile. */
    public boolean mobileEnabled;
    /** The game's settings and its user centre's, which come with every login. */
    public AppConfig appConfig;
    public UserCenterConfig userCenterConfig;
}
