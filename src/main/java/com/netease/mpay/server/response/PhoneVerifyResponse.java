package com.netease.mpay.server.response;

/** A one-pass number whose account is of another login type: the related login goes on with it. */
public class PhoneVerifyResponse {
    public String verifyInfo;
    public String mobile;
    public String relatedInfo;
    public String relatedType;
    public String relatedToken;
}
