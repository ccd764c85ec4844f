package com.netease.mpay;

import android.app.Activity;

import com.netease.mpay.intent.IntentData.CommonData;
import com.netease.mpay.intent.LoginIntentData;
import com.netease.mpay.storage.AccountDatabase;

/** How the game, and the screens, open the login screen. */
public class LoginFlow {
    private static final LoginFlow INSTANCE = new LoginFlow();

    public static LoginFlow getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the login screen for the game and login slot of common. Its outcome reaches callback,
     * and the activity's onActivityResult with requestCode.
     */
    public void startLogin(Activity activity, CommonData common, LoginIntentData.Action action, String errorMessage,
                           LoginIntentData.OnePassInfo onePassInfo, MpayCallback callback, int requestCode) {
        LoginIntentData data = new LoginIntentData(common, action, errorMessage, onePassInfo, callback);
        data.isFirstLogin = common.getGameId() != null && new AccountDatabase(activity, common.getGameId())
                .accounts().getLastAccount(common.getUserId()) == null;
        AppSession.getInstance().launchData = common;
        AppSession.getInstance().callback = callback;
        ActivityNavigator.start(activity, ActivityNavigator.ActivityTarget.LoginActivity, data, null, requestCode);
    }
}
