/* Stand-in for a type of ByteDance's game SDK (outside code), not this project's code. */
package com.bytedance.ttgame.tob.optional.cloudgame.api.bean;

public class CloudGamePayInfo {
    private String cpOrderId;
    private int amountInCent;
    private String productId;
    private String productName;
    private String sdkParam;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setAmountInCent(int amountInCent) {
        this.amountInCent = amountInCent;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSdkParam(String sdkParam) {
        this.sdkParam = sdkParam;
    }

    @Override
    public String toString() {
        return "CloudGamePayInfo{cpOrderId=" + cpOrderId + ", amountInCent=" + amountInCent + ", productId="
                + productId + ", productName=" + productName + ", sdkParam=" + sdkParam + "}";
    }
}
