package com.netease.mpay.storage.model;

/** The session of a login slot's current login. */
public class UserInfo {
    public String token;
    public String sessionKey;
}
