package com.netease.mpay.intent;

import com.netease.mpay.server.response.MobileCodeResponse;

/** Launch data of the mobile-code login screen (not held in this code base): the number and the code request's reply. */
public class MobileLoginIntent extends IntentData {
    public enum Purpose {
        LOGIN
    }

    public final String mobile;
    public final String token;
    public final Purpose purpose;
    public final MobileCodeResponse codeResponse;

    public MobileLoginIntent(CommonData common, String mobile, String token, Purpose purpose,
                             MobileCodeResponse codeResponse) {
        super(common);
        this.mobile = mobile;
        this.token = token;
        this.purpose = purpose;
        this.codeResponse = codeResponse;
    }
}
