/*
 * Gets a Douyin authorization code from the GBCommonSDK aweme service, and separately exchanges a
 * code for account info through a server task. authorize keeps the caller's callback in one shared
 * field on the singleton. Every outcome passes through retSucceed or retFailed, which call that
 * callback once and then clear it, so a later report for the same request is dropped. A second
 * authorize call made before the first one answers replaces the pending callback. authCode2Info
 * does not use that field, and it reports any server failure as -1.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame.auth;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.responce.AuthResponse;
import com.netease.ntunisdk.SdkDouyinLink;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.DouYinGetUserInfoTask;
import com.netease.ntunisdk.netease_douyinlink.task.ServerApiCallback;
import com.netease.ntunisdk.netease_douyinlink.task.resp.AuthInfoResp;

public class Auth {
    public static final String TAG = "GameRoleService";
    /**
     * volatile is needed by the double-checked lock in getInst, so other threads never see a
     * partly built instance.
     */
    private static volatile Auth sInst;
    private GetAuthCodeCallback mAuthCodeCallback;

    private Auth() {
    }

    public static Auth getInst() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (sInst == null) {
            synchronized (Auth.class) {
                if (sInst == null) {
                    sInst = new Auth();
                }
            }
        }
        return sInst;
    }

    public interface GetAuthCodeCallback {
        void onFailed(int error_code);
        void onSuccess(String auth_code);
    }

    public interface GetAuthInfoCallback {
        void onFailed(int error_code);
        void onSuccess(AuthInfoResp authInfoResp);
    }

    public void authorize(GetAuthCodeCallback callback) {
        UniSdkUtils.d(TAG, "authorize");

        // Stored before the activity check, so the early retFailed below reaches this caller too.
        mAuthCodeCallback = callback;
        Activity act = SdkDouyinLink.getInst().getAct();

        if (act == null) {
            retFailed();
            return;
        }

        // Douyin test builds additionally request the trial.whitelist scope
        String scopes = "user_info";
        // When the DOUYIN_TEST_APP property is "1", scopes becomes "user_info,trial.whitelist";
        // any other value, or no value, keeps "user_info".
        if (isDouyinTestApp()) {
            scopes = scopes + "," + "trial.whitelist";
        }

        // A return value of 1 is treated as a failure to launch. If a response also arrives later,
        // the cleared callback makes that second report a no-op.
        if (GBCommonSDK.getService(IAwemeService.class).authorize(act, scopes, new AwemeAuthCallback() {
            @Override
            public void onResponse(AuthResponse authResponse) {
                UniSdkUtils.d(TAG, "authorize response: " + authResponse);
                // Success needs both the success flag and a non-empty code, so a successful
                // response with an empty code falls to the error branch.
                if (authResponse.isSuccess() && !TextUtils.isEmpty(authResponse.authCode)){
                    UniSdkUtils.d(TAG, "authorize success");
                    retSucceed(authResponse.authCode);
                } else if (authResponse.isCancel()){
                    UniSdkUtils.d(TAG, "authorize cancel");
                    retFailed();
                } else {
                    UniSdkUtils.d(TAG, "authorize error");
                    retFailed();
                }
            }
        }) == 1) {
            // the authorization page could not be started
            UniSdkUtils.d(TAG, "authorize failed");
            retFailed();
        }
    }

    private boolean isDouyinTestApp() {
        return "1".equals(SdkMgr.getInst().getPropStr("DOUYIN_TEST_APP"));
    }

    private void retSucceed(String auth_code) {
        // The field is null when no request is pending or the current one has already been
        // answered.
        if (mAuthCodeCallback == null) {
            return;
        }

        mAuthCodeCallback.onSuccess(auth_code);
        mAuthCodeCallback = null;
    }

    private void retFailed() {
        if (mAuthCodeCallback == null) {
            return;
        }

        mAuthCodeCallback.onFailed(-1);
        mAuthCodeCallback = null;
    }

    /**
     * The code is passed to the task as its data. The server's error code and message are only
     * logged.
     */
    public void authCode2Info(String code, GetAuthInfoCallback callback) {
        UniSdkUtils.d(TAG, "authCode2Info: " + code);
        new DouYinGetUserInfoTask(new ServerApiCallback<AuthInfoResp>() {
            @Override
            public void onSuccess(AuthInfoResp bean) {
                UniSdkUtils.d(TAG, "authCode2Info onSuccess: " + bean);
                callback.onSuccess(bean);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                UniSdkUtils.d(TAG, "authCode2Info onFailure: " + errCode + ", " + errMsg);
                callback.onFailed(-1);
            }
        }).addData(code).execute();
    }
}
