package com.netease.mpay.server.response;

/** The server's summary of an order to pay. */
public class ScanCodeInfo {
    public String orderId;
    /** In cents. */
    public int amount;
}
