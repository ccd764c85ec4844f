package com.netease.mpay.storage.type;

/** Login types (channels). The code fixes 1, 2, 7, 14, 24, 25 and 26; URS_SMS and RELATED are ours. */
public class LoginTypes {
    public static final int URS = 1;
    public static final int GUEST = 2;
    public static final int MOBILE = 7;
    public static final int MOBILE_VERIFY = 14;
    public static final int OAUTH = 25;
    public static final int AUTH_TOKEN = 26;
    public static final int URS_SMS = 30;
    public static final int RELATED = 31;

    /** The types that log in on a page of their own, which a single login icon may open at once. */
    public static boolean isDirect(int type) {
        return type == URS || type == URS_SMS || type == OAUTH;
    }

    /** A guest has no login history on the server. */
    public static boolean supportsHistory(int type) {
        return type != GUEST;
    }
}
