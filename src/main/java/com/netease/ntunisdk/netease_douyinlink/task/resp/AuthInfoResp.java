package com.netease.ntunisdk.netease_douyinlink.task.resp;

public class AuthInfoResp {
    public String openId;
    public String unionId;
    public String accessToken;

    /** The token is left out: this is logged. */
    @Override
    public String toString() {
        return "AuthInfoResp{openId=" + openId + ", unionId=" + unionId + "}";
    }
}
