package com.netease.mpay.intent;

import com.netease.mpay.server.response.QrCodeOrderResp;

/** The scan-login page's launch data: the scanned content and the server's QR-login order. */
public class ScanLoginIntentData extends IntentData {
    public final String content;
    public final QrCodeOrderResp order;

    public ScanLoginIntentData(CommonData common, String content, QrCodeOrderResp order) {
        super(common);
        this.content = content;
        this.order = order;
    }
}
