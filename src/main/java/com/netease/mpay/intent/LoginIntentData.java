package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.MpayCallback;
import com.netease.mpay.User;
import com.netease.mpay.mobilelink.MobileLinkProxy;

/** The login screen's launch data; its results also reach the game's callback. */
public class LoginIntentData extends IntentData {
    public Action actionType;
    public MpayCallback callback;
    /** Shown once the login screen is up. */
    public String errorMessage;
    public OnePassInfo onePassInfo;
    /** True when the slot has never had an account. */
    public boolean isFirstLogin;

    public enum Action {
        DEFAULT, SWITCH_ACCOUNT, DIRECT_RE_LOGIN, SCAN_CODE_OTHER_LOGIN, GET_USER_TICKET_OTHER_LOGIN
    }

    /** A number that the carrier's one-pass login already knows. */
    public static class OnePassInfo {
        public String mobile;
        public String carrier;
        public boolean enabled;
    }

    public LoginIntentData(CommonData common, Action actionType, String errorMessage, OnePassInfo onePassInfo,
                           MpayCallback callback) {
        super(common);
        this.actionType = actionType;
        this.errorMessage = errorMessage;
        this.onePassInfo = onePassInfo;
        this.callback = callback;
    }

    public LoginIntentData(Intent intent) {
        super(intent);
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    /** A login of the game's slot also sets up the phone-binding library's related login for it. */
    @Override
    public void dispatchResult(Activity activity, IntentResult result) {
        if (result instanceof LoginResult && CommonData.DEFAULT_USER_ID.equals(userId)) {
            MobileLinkProxy.getInstance().init(activity, gameId, userId, mpayConfig);
        }
        if (callback != null) {
            if (result instanceof LoginResult) {
                callback.onLoginSuccess(new User((LoginResult) result));
            } else if (result instanceof CancelResult) {
                callback.onLoginCancel();
            } else if (result instanceof SwitchLoginResult) {
                callback.onSwitchOtherLogin();
            } else if (result instanceof ErrorResult) {
                callback.onLoginFailed(((ErrorResult) result).message);
            }
        }
        result.deliver(activity);
    }
}
