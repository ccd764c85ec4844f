package com.netease.mpay.intent;

/** Launch data of the related login (not held in this code base): a one-pass number whose account is of another type. */
public class MobileRelatedLoginIntent extends MobileLoginIntent {
    public final String relatedInfo;
    public final String relatedType;
    public final String relatedToken;

    public MobileRelatedLoginIntent(MobileLoginIntent login, String relatedInfo, String relatedType, String relatedToken) {
        super(login.getSessionParams(), login.mobile, login.token, login.purpose, login.codeResponse);
        this.relatedInfo = relatedInfo;
        this.relatedType = relatedType;
        this.relatedToken = relatedToken;
    }
}
