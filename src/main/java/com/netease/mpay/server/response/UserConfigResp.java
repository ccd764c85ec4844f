package com.netease.mpay.server.response;

/** A person's user config: whether to guide the user to link a mobile. */
public class UserConfigResp {
    public boolean mobileEnabled;
}
