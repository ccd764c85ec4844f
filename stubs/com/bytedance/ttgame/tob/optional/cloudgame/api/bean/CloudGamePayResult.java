/* Stand-in for a type of ByteDance's game SDK (outside code), not this project's code. */
package com.bytedance.ttgame.tob.optional.cloudgame.api.bean;

public class CloudGamePayResult {
    private final int sdkCode;
    private final String sdkMessage;
    private final String cpOrderId;

    public CloudGamePayResult(int sdkCode, String sdkMessage, String cpOrderId) {
        this.sdkCode = sdkCode;
        this.sdkMessage = sdkMessage;
        this.cpOrderId = cpOrderId;
    }

    public int getSdkCode() {
        return sdkCode;
    }

    public String getSdkMessage() {
        return sdkMessage;
    }

    @Override
    public String toString() {
        return "CloudGamePayResult{sdkCode=" + sdkCode + ", sdkMessage=" + sdkMessage + ", cpOrderId=" + cpOrderId + "}";
    }
}
