package com.netease.mpay.server.response;

/** The reply to a phone-verification code request (mode 14), with the rules of its mobile service. */
public class Mobile2CodeResponse extends MobileCodeResponse {
    public String ruleUrl;
}
