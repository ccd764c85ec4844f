/*
 * Reads the report reply's fields once into final values, using org.json defaults for absent keys.
 */
package com.netease.mobile.link.api.model;

import org.json.JSONObject;

/**
 * The server's report of the user's mobile.
 */
public class ReportResult {

    public final int bindStatus;
    public final String linkMobile;
    public final String historyMobile;
    public final boolean needReverify;
    public final int loginType;
    public final String token;
    public final boolean linkEnabled;

    /**
     * An absent bind_status reads 0, which is BIND_NONE; an absent login_type reads -1, which
     * matches LoginInfo's default and is never LOGIN_TYPE_MOBILE; absent strings read "".
     */
    public ReportResult(JSONObject data) {
        bindStatus = data.optInt("bind_status");
        linkMobile = data.optString("link_mobile");
        historyMobile = data.optString("history_mobile");
        needReverify = data.optBoolean("need_reverify");
        loginType = data.optInt("login_type", -1);
        token = data.optString("token");
        linkEnabled = data.optBoolean("link_enabled");
    }
}
