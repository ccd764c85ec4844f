package com.netease.mpay;

import android.app.Activity;

import com.netease.mpay.intent.GameIntentData;
import com.netease.mpay.intent.IntentData.CommonData;
import com.netease.mpay.intent.LoginIntentData;
import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.storage.model.Account;
import com.netease.mpay.storage.type.LoginTypes;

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

    /**
     * Binds the slot's guest account to an account that logs in on the URS page, or with oauth on
     * the OAuth page; the page tells callback its result. extra: nothing more is passed yet.
     */
    public void startGuestBind(Activity activity, CommonData common, boolean oauth, MpayCallback callback, Object extra,
                               int requestCode) {
        BindManager.LoginParams params = new BindManager.LoginParams(oauth ? LoginTypes.OAUTH : LoginTypes.URS, false, false);
        params.isGuestBind = true;
        params.callback = callback;
        BindManager.getInstance().startLogin(activity, common, params, requestCode, null);
    }

    public interface MessageCallback {
        void onMessage(String message);
    }

    /** Only a logged-in guest account can be bound to another account; otherwise callback hears why not. */
    public boolean checkGuestBind(Activity activity, String gameId, String uid, MessageCallback callback) {
        Account account = new AccountDatabase(activity, gameId).accounts().getAccount(uid);
        if (account != null && account.loggedIn && account.loginType == LoginTypes.GUEST) {
            return true;
        }
        callback.onMessage(activity.getString(R.string.netease_mpay__guest_bind_unavailable));
        return false;
    }

    /** Opens the user centre for the game's logged-in account uid; callback hears of its logout and its close. */
    public void openUserCenter(Activity activity, CommonData common, String uid, MpayCallback callback) {
        DeviceUtils.init(activity);
        GameIntentData data = new GameIntentData(common, uid);
        data.callback = callback;
        ActivityNavigator.start(activity, ActivityNavigator.ActivityTarget.UserCenterActivity, data, null, null);
    }
}
