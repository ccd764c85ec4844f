package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.response.QrCodeOrderResp;
import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;

/** What a scanned QR code stands for. */
public class QrCodeOrderTask extends ApiTask<QrCodeOrderResp> {
    public QrCodeOrderTask(Activity activity, String gameId, String code, TaskCallback<QrCodeOrderResp> callback) {
        super(activity, gameId, "qrcode/order", QrCodeOrderResp.class, callback);
        param("code", code);
    }

    /** The login key of the game that scans. */
    public QrCodeOrderTask withLoginKey(String loginKey) {
        param("login_key", loginKey);
        return this;
    }
}
