package com.netease.mpay.widget;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.ActivityNavigator;
import com.netease.mpay.ActivityNavigator.ActivityTarget;
import com.netease.mpay.AppSession;
import com.netease.mpay.LoginFlow;
import com.netease.mpay.intent.IntentData.CommonData;
import com.netease.mpay.intent.LoginIntentData;
import com.netease.mpay.intent.ScanCodeIntentData;
import com.netease.mpay.storage.AccountDatabase;

/** What a screen starts for the game as it closes. */
public class ExitActions {
    /**
     * Scans for the game of the last login screen, with the game's scan options: content that was
     * already read goes to the scan-code handler, otherwise the camera scanner opens to read one.
     */
    public static void openScanner(Activity activity, String content, String loginKey) {
        AppSession session = AppSession.getInstance();
        CommonData game = session.launchData != null ? session.launchData
                : new CommonData(null, CommonData.DEFAULT_USER_ID, null);
        ScanCodeIntentData data = new ScanCodeIntentData(game, content, loginKey);
        data.options = session.scanOptions;
        data.finishCallback = session.scanFinishCallback;
        data.logoutCallback = session.callback;
        ActivityNavigator.start(activity, TextUtils.isEmpty(content) ? ActivityTarget.QrCodeScannerActivity
                : ActivityTarget.ScanCodeActivity, data, null, null);
    }

    /**
     * A web page's outcome for the game's account uid, for the game of the last login screen: 1418
     * logs the account out (its login is dropped and the game is told), 1419 opens the login screen.
     */
    public static void onLinkResult(Activity activity, String uid, boolean logout, boolean login) {
        AppSession session = AppSession.getInstance();
        if (session.launchData == null) {
            return;
        }
        if (logout && uid != null) {
            new AccountDatabase(activity, session.launchData.getGameId()).accounts().removeLogin(uid, null);
            if (session.callback != null) {
                session.callback.onLogout(uid, false);
            }
        }
        if (login) {
            LoginFlow.getInstance().startLogin(activity, session.launchData, LoginIntentData.Action.DEFAULT, null, null,
                    session.callback, 0);
        }
    }
}
