package com.netease.payconfirm;

/** Stand-in for the pay-confirm SDK (another product): the answer to getQrCodeInfo, on the main thread. */
public interface ConfirmApiCallback {
    void onFailed(int code, String message);

    void onSuccess(PayQrCodeInfo info);
}
