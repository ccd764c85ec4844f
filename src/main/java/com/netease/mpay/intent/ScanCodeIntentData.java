package com.netease.mpay.intent;

import android.content.Intent;
import android.text.TextUtils;

import com.netease.mpay.MpayCallback;
import com.netease.mpay.User;

/**
 * The scan-code handler's launch data: the scanned content, the game's login key, and what the
 * game is told of the scan. The content names its target: "mpay-pay:ACCOUNT_ID:ORDER_TOKEN" (an
 * order to pay for an account), "mpay-qr:CODE" (a QR login or pay order that the server knows),
 * "payconfirm:..." (a pay-confirm code); any other content is a target without a flow.
 */
public class ScanCodeIntentData extends IntentData {
    public String content;
    private String loginKey;
    public FinishCallback finishCallback;
    /** Told when the game's login slot changed to another user during the scan. */
    public MpayCallback logoutCallback;
    public Options options;

    public ScanCodeIntentData(CommonData common, String content, String loginKey) {
        super(common);
        this.content = content;
        this.loginKey = loginKey;
    }

    public ScanCodeIntentData(Intent intent) {
        super(intent);
    }

    public String getLoginKey() {
        return loginKey;
    }

    /** Null when nothing was scanned. */
    public ScanTarget getScanTarget() {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        int colon = content.indexOf(':');
        String scheme = content.substring(0, Math.max(colon, 0));
        String rest = content.substring(colon + 1);
        int split = rest.indexOf(':');
        if ("mpay-pay".equals(scheme) && split > 0) {
            return new PayScanTarget(rest.substring(0, split), rest.substring(split + 1));
        } else if ("mpay-qr".equals(scheme)) {
            return new QrLoginTarget(rest);
        } else if ("payconfirm".equals(scheme)) {
            return new ConfirmScanTarget(content);
        }
        return new ScanTarget();
    }

    /** The scan ended with this code, unless a callback of the options got its outcome. */
    public interface FinishCallback {
        void onFinish(int code);
    }

    /** The game's answers: the user of a QR login, and the order of a pay code to fetch. */
    public interface OptionsCallback {
        default void onLoginSuccess(User user) {
        }

        default void onFetchOrder(String uid, String orderId, String token) {
        }
    }

    /** What the game allows a scan to do, and the callbacks it gave for a login and for a pay. */
    public static class Options {
        private final boolean allowLogin;
        private final boolean allowPay;
        public OptionsCallback loginCallback;
        public OptionsCallback payCallback;

        public Options(boolean allowLogin, boolean allowPay) {
            this.allowLogin = allowLogin;
            this.allowPay = allowPay;
        }

        public boolean isAllowLogin() {
            return allowLogin;
        }

        public boolean isAllowPay() {
            return allowPay;
        }

        public boolean hasLoginCallback() {
            return loginCallback != null;
        }

        public boolean hasPayCallback() {
            return payCallback != null;
        }

        /** Hands each answer to the callback that the game gave for it. */
        public OptionsCallback getInnerOptionsCallback() {
            return new OptionsCallback() {
                @Override
                public void onLoginSuccess(User user) {
                    loginCallback.onLoginSuccess(user);
                }

                @Override
                public void onFetchOrder(String uid, String orderId, String token) {
                    payCallback.onFetchOrder(uid, orderId, token);
                }
            };
        }
    }

    public static class ScanTarget {
    }

    public static class PayScanTarget extends ScanTarget {
        public final String targetId;
        public final String targetToken;

        PayScanTarget(String targetId, String targetToken) {
            this.targetId = targetId;
            this.targetToken = targetToken;
        }
    }

    public static class QrLoginTarget extends ScanTarget {
        public final String qrCode;

        QrLoginTarget(String qrCode) {
            this.qrCode = qrCode;
        }
    }

    public static class ConfirmScanTarget extends ScanTarget {
        public final String qrContent;

        ConfirmScanTarget(String qrContent) {
            this.qrContent = qrContent;
        }
    }
}
