package com.netease.mpay.server.response.urslogin;

/** A mobile linked to an e-mail account, which the account's SMS codes go to. */
public class EmailRelatedMobile {
    public String mobile;
}
