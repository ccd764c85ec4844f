package com.netease.mobile.link.api.model;

import org.json.JSONObject;

/**
 * The carrier's one-tap answer: the device's number, masked, and the token that proves it.
 */
public class GuideCheckResult {

    public final String preNum;
    public final String phoneType;
    public final String ydToken;

    public GuideCheckResult(JSONObject data) {
        preNum = data.optString("pre_num");
        phoneType = data.optString("phone_type");
        ydToken = data.optString("yd_token");
    }
}
