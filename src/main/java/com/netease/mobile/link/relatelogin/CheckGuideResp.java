/*
 * Parses the related-login guide reply and sorts its guide type into one of four cases.
 */
package com.netease.mobile.link.relatelogin;

import org.json.JSONObject;

/**
 * The guide to show at login: {id, guide_type (0 none, 1 forced, 2 skippable, 3 switch related
 * login on), guide_timestamp, skip_time (seconds)}.
 */
public class CheckGuideResp {

    private int guideType;

    public String id;

    public long guideTimeStamp;

    public int skipTime;

    public static CheckGuideResp parse(JSONObject json) {
        CheckGuideResp resp = new CheckGuideResp();
        // A missing guide_type reads 0, and any value other than 1, 2 or 3 makes isNonGuide true;
        // a missing id reads "", and a missing timestamp or skip time reads 0.
        resp.guideType = json.optInt("guide_type");
        resp.id = json.optString("id");
        resp.guideTimeStamp = json.optLong("guide_timestamp");
        resp.skipTime = json.optInt("skip_time");
        return resp;
    }

    public boolean isNonGuide() {
        return !isForceGuide() && !isNonForceGuide() && !isGuideSwitch();
    }

    public boolean isForceGuide() {
        return guideType == 1;
    }

    public boolean isNonForceGuide() {
        return guideType == 2;
    }

    public boolean isGuideSwitch() {
        return guideType == 3;
    }
}
