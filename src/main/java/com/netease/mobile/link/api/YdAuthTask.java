package com.netease.mobile.link.api;

import android.app.Activity;

import com.netease.mobile.link.api.base.ResponseCallback;
import com.netease.mobile.link.api.model.GuideCheckResult;
import com.netease.mobile.link.config.LinkConfig;
import com.netease.mobile.link.config.LoginInfo;

import org.json.JSONObject;

/**
 * One-tap: the carrier's check of the number of the device that the activity runs on. The
 * number, masked, and its token go into the flow's LoginInfo.
 */
public class YdAuthTask extends ApiTask<GuideCheckResult> {

    public YdAuthTask(Activity activity, ResponseCallback<GuideCheckResult> callback) {
        super("yd_auth", callback);
        param("business_id", LinkConfig.getInstance().ydBusinessId);
        param("one_pass_key", LinkConfig.getInstance().onePassKey);
    }

    @Override
    protected GuideCheckResult parse(JSONObject data) {
        GuideCheckResult result = new GuideCheckResult(data);
        LoginInfo info = LinkConfig.getInstance().loginInfo;
        info.ydPreNum = result.preNum;
        info.ydPhoneType = result.phoneType;
        info.ydToken = result.ydToken;
        return result;
    }
}
