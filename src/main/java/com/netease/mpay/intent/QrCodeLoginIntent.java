package com.netease.mpay.intent;

import com.netease.mpay.QrCodeLogin;

/** Launch data of the QR-code login screen (not held in this code base). */
public class QrCodeLoginIntent extends IntentData {
    public final QrCodeLogin.Info info;

    public QrCodeLoginIntent(CommonData common, QrCodeLogin.Info info) {
        super(common);
        this.info = info;
    }
}
