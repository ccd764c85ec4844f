package com.netease.payconfirm;

/** Stand-in for the pay-confirm SDK (another product): the order that a pay-confirm code holds. */
public class PayQrCodeInfo {
    public final String orderId;
    public final int amount;

    PayQrCodeInfo(String orderId, int amount) {
        this.orderId = orderId;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "PayQrCodeInfo{orderId=" + orderId + ", amount=" + amount + "}";
    }
}
