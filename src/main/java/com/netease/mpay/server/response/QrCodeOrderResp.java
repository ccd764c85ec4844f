package com.netease.mpay.server.response;

import com.netease.payconfirm.PayQrCodeInfo;

/** What a QR code stands for: a login waiting on another screen, or an order to pay. */
public class QrCodeOrderResp {
    public Type type;
    /** The key of the app that shows the code. */
    public String loginKey;
    public ScanCodeInfo order;

    public enum Type {
        QRCODE_LOGIN, QRCODE_PAY
    }

    /** The pay order of a pay-confirm code. */
    public static QrCodeOrderResp fromPayInfo(PayQrCodeInfo info) {
        QrCodeOrderResp resp = new QrCodeOrderResp();
        resp.type = Type.QRCODE_PAY;
        resp.order = new ScanCodeInfo();
        resp.order.orderId = info.orderId;
        resp.order.amount = info.amount;
        return resp;
    }
}
