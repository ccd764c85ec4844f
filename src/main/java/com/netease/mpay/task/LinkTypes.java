package com.netease.mpay.task;

public class LinkTypes {
    /** The kinds of web page that the SDK opens. */
    public enum LinkType {
        LINK_URL, OUTGOING, URS_OAUTH_LOGIN, GUEST_BIND_URS_OAUTH, MOBILE_DISABLED_VERIFY
    }
}
