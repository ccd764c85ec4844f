package com.netease.payconfirm;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the pay-confirm SDK, another product that this code base does not hold. It reads
 * the order from the code it is given, "payconfirm:ORDER_ID:AMOUNT" (amount in cents), and answers
 * on the main thread; any other code fails with -1.
 */
public class ConfirmApi {
    private static final ConfirmApi INSTANCE = new ConfirmApi();

    public static ConfirmApi getInstance() {
        return INSTANCE;
    }

    public void getQrCodeInfo(String qrContent, ConfirmApiCallback callback) {
        String[] parts = qrContent == null ? new String[0] : qrContent.split(":");
        PayQrCodeInfo info = null;
        if (parts.length == 3 && "payconfirm".equals(parts[0]) && !parts[1].isEmpty()) {
            try {
                info = new PayQrCodeInfo(parts[1], Integer.parseInt(parts[2]));
            } catch (NumberFormatException e) {
                info = null;
            }
        }
        PayQrCodeInfo result = info;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result == null) {
                callback.onFailed(-1, "invalid code");
            } else {
                callback.onSuccess(result);
            }
        });
    }
}
