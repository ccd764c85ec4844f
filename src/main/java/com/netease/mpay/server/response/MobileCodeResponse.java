package com.netease.mpay.server.response;

/** The reply to a mobile-code request, which the mobile-code screen goes on with. */
public class MobileCodeResponse {
    public String verifyInfo;
    /** The number already has an account. */
    public boolean registered;
    /** Made from a one-pass verification rather than a code request. */
    public boolean fromVerify;

    MobileCodeResponse() {
    }

    public MobileCodeResponse(String verifyInfo, boolean registered, boolean fromVerify) {
        this.verifyInfo = verifyInfo;
        this.registered = registered;
        this.fromVerify = fromVerify;
    }
}
