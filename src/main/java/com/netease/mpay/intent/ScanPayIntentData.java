package com.netease.mpay.intent;

import com.netease.mpay.server.response.QrCodeOrderResp;
import com.netease.mpay.server.response.ScanCodeInfo;

/** The scan-pay page's launch data: the order to pay. */
public class ScanPayIntentData extends IntentData {
    public final PayData payData;

    public ScanPayIntentData(CommonData common, PayData payData) {
        super(common);
        this.payData = payData;
    }

    public abstract static class PayData {
    }

    /** An account's order of a pay code (web pay page). */
    public static class OrderPayData extends PayData {
        public final String targetId;
        public final ScanCodeInfo info;

        public OrderPayData(String targetId, ScanCodeInfo info) {
            this.targetId = targetId;
            this.info = info;
        }
    }

    /** The order of a QR pay code. */
    public static class QrPayData extends PayData {
        public final QrCodeOrderResp order;

        public QrPayData(QrCodeOrderResp order) {
            this.order = order;
        }
    }
}
