package com.netease.mpay.intent;

import com.netease.mpay.server.response.Mobile2CodeResponse;

/** Launch data of the phone-verification login screen (mode 14; not held in this code base). */
public class Mobile2LoginIntent extends MobileLoginIntent {
    public Mobile2LoginIntent(CommonData common, String mobile, String token, Purpose purpose,
                              Mobile2CodeResponse codeResponse) {
        super(common, mobile, token, purpose, codeResponse);
    }
}
