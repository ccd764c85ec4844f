/* Stand-in for a type of ByteDance's game SDK (outside code), not this project's code. */
package com.bytedance.ttgame.tob.optional.aweme.api.callback;

public class DouYinAuthInfo {
    private final String accessToken;
    private final String openId;

    public DouYinAuthInfo(String accessToken, String openId) {
        this.accessToken = accessToken;
        this.openId = openId;
    }

    public String getDouYinOpenId() {
        return openId;
    }
}
