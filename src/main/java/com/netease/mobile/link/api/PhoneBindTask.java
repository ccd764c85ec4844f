/*
 * Sends the flow's token and an optional mobile to the server's report path, then copies the
 * parsed answer into the shared LoginInfo and LinkConfig, so later pages read the server's view of
 * the user's link.
 */
package com.netease.mobile.link.api;

import com.netease.mobile.link.api.base.ResponseCallback;
import com.netease.mobile.link.api.model.ReportResult;
import com.netease.mobile.link.config.LinkConfig;
import com.netease.mobile.link.config.LoginInfo;

import org.json.JSONObject;

/**
 * Reports the user, and the mobile to link if any; the server's answer goes into the flow's
 * LoginInfo before the callback runs.
 */
public class PhoneBindTask extends ApiTask<ReportResult> {

    public PhoneBindTask(String token, String linkMobile, ResponseCallback<ReportResult> callback) {
        super("report", callback);
        param("token", token);
        param("link_mobile", linkMobile);
    }

    @Override
    protected ReportResult parse(JSONObject data) {
        ReportResult result = new ReportResult(data);
        LinkConfig config = LinkConfig.getInstance();
        // loginInfo is written without a null check, so setUserData must have run before this
        // reply is parsed.
        LoginInfo info = config.loginInfo;
        info.bindStatus = result.bindStatus;
        info.linkMobile = result.linkMobile;
        info.historyMobile = result.historyMobile;
        info.needReverify = result.needReverify;
        info.loginType = result.loginType;
        // From here on, getToken returns this server token instead of the game's ticket, unless
        // the reply's token was empty.
        info.token = result.token;
        config.linkEnabled = result.linkEnabled;
        return result;
    }
}
