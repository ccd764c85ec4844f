/*
 * Caches a Douyin openId and accessToken pair and uses it to report the player's game role to the
 * Douyin SDK and to open the bind-management web page. The cache is filled from the login
 * properties EXT_ACCOUNT_ID and EXT_ACCESS_TOKEN when the player logged in through Douyin, or else
 * from an authorize code exchanged through Auth. douYinAuthInfoDelegate hands this cache to the
 * Douyin SDK, douyinBindManage reads it to query bind status and open the returned URL, and
 * reportGameRole sends the cached openId to ask about bind willingness. When that answer is no,
 * the cache is cleared later by onCloseWebView.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame;

import android.text.TextUtils;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.aweme.api.GameAccountRole;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.IGameRoleService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.DouYinAuthInfo;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IDouYinAuthInfoDelegate;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IGameRoleReportResult;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IGetDouYinAuthCallback;
import com.netease.ntunisdk.SdkDouyinLink;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;
import com.netease.ntunisdk.netease_douyinlink.handler.WebViewHandler;
import com.netease.ntunisdk.netease_douyinlink.task.DouYinQueryBindStatusTask;
import com.netease.ntunisdk.netease_douyinlink.task.DouYinQueryBindWillTask;
import com.netease.ntunisdk.netease_douyinlink.task.ServerApiCallback;
import com.netease.ntunisdk.netease_douyinlink.task.resp.AuthInfoResp;
import com.netease.ntunisdk.netease_douyinlink.task.resp.BindStatusResp;
import com.netease.ntunisdk.netease_douyinlink.ttgame.auth.Auth;
import com.netease.ntunisdk.netease_douyinlink.widget.ProgressImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class GameRoleService {

    public static final String TAG = "GameRoleService";
    private static final String MSG_PREFIX = "GameRoleService: ";

    public static final int DOUYIN = 21;

    /**
     * Method IDs accepted by isSupportMethodId; extendFunc dispatches only the same single name.
     */
    private static final String[] METHODS = new String[]{
            "reportGameRole"
    };

    /**
     * Volatile so the double-checked locking in getInst never hands another thread a partly built
     * instance.
     */
    private static volatile GameRoleService sInst = null;

    /**
     * Set by reportGameRole when the server reports no bind willingness; onCloseWebView reads it,
     * clears the local cache once and resets it.
     */
    private boolean shouldClearLocalCache = false;

    // 缓存的抖音 openId
    private String douYinOpenId;
    // 缓存的抖音 accessToken
    private String douYinAccessToken;

    private GameRoleService() {
    }

    /**
     * Double-checked locking: the unsynchronized null check skips the lock after the first
     * creation, and the second check inside the lock stops two racing threads from each building
     * an instance.
     */
    public static GameRoleService getInst() {
        if (sInst == null) {
            synchronized (GameRoleService.class) {
                if (sInst == null) {
                    sInst = new GameRoleService();
                }
            }
        }
        return sInst;
    }

    // 设置获取授权信息回调
    public void douYinAuthInfoDelegate() {
        // Without the deps no delegate is registered at all, so the Douyin SDK never calls back
        // into this cache.
        if (!DouyinLinkUtils.isNeteaseDepsInstalled()) {
            UniSdkUtils.d(TAG, "call douYinAuthInfoDelegate failed: netease deps not installed");
            return;
        }

        UniSdkUtils.d(TAG, "call douYinAuthInfoDelegate");

        // getDouYinAuthInfo answers from the cache or the login properties and never starts
        // authorization; updateDouYinAuthInfo always runs the full authorize flow.
        GBCommonSDK.getService(IAwemeService.class).setDouYinAuthInfoDelegate(new IDouYinAuthInfoDelegate() {
            // 获取抖音授权信息回调
            @Override
            public void getDouYinAuthInfo(IGetDouYinAuthCallback callback) {
                UniSdkUtils.d(TAG, "on getDouYinAuthInfo");

                // Both values must be non-empty; a cache with only one of them set counts as a
                // miss.
                if (!TextUtils.isEmpty(douYinOpenId) && !TextUtils.isEmpty(douYinAccessToken)) {
                    callback.onSuccess(new DouYinAuthInfo(douYinAccessToken, douYinOpenId));
                    return;
                }
                authInfoFromServer(callback);
            }

            private void authInfoFromServer(IGetDouYinAuthCallback callback) {
                UniSdkUtils.d(TAG, "call authInfoFromServer");

                // Only a Douyin login provides the properties read below, so other logins fail
                // here with -1.
                if (!DouyinLinkUtils.isNeteaseDouYinLogin()) {
                    callback.onFailed(-1, "从服务端获取抖音信息失败");
                    return;
                }

                String accountId = SdkMgr.getInst().getPropStr("EXT_ACCOUNT_ID");
                String accessToken = SdkMgr.getInst().getPropStr("EXT_ACCESS_TOKEN");
                if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(accessToken)) {
                    callback.onFailed(-1, "从服务端获取抖音信息失败");
                } else {
                    // Stored so the next getDouYinAuthInfo call is served by the cache check
                    // above.
                    douYinOpenId = accountId;
                    douYinAccessToken = accessToken;
                    callback.onSuccess(new DouYinAuthInfo(accessToken, accountId));
                }
            }

            @Override
            public void updateDouYinAuthInfo(IGetDouYinAuthCallback callback) {
                UniSdkUtils.d(TAG, "on updateDouYinAuthInfo");

                // Skips the cache on purpose, so a successful authorize overwrites whatever pair
                // was cached.
                obtainDouYinAuthInfo(callback);

            }
        });
    }

    /**
     * Fills the cache from the login properties only when the player logged in through Douyin and
     * the cache is empty; an existing pair is never overwritten, and missing properties leave the
     * cache unchanged without any error.
     */
    private void syncAuthInfoCache() {
        if (!DouyinLinkUtils.isNeteaseDouYinLogin()) {
            return;
        }
        if (!TextUtils.isEmpty(douYinOpenId) && !TextUtils.isEmpty(douYinAccessToken)) {
            return;
        }
        String accountId = SdkMgr.getInst().getPropStr("EXT_ACCOUNT_ID");
        String accessToken = SdkMgr.getInst().getPropStr("EXT_ACCESS_TOKEN");
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(accessToken)) {
            return;
        }
        douYinOpenId = accountId;
        douYinAccessToken = accessToken;
    }

    /**
     * 获取抖音授权信息
     */
    private void douyinAuthInfo(IGetDouYinAuthCallback callback) {
        // Order is: sync from login properties, answer from cache, and only if both miss start the
        // interactive authorize flow.
        UniSdkUtils.d(TAG, "call douyinAuthInfo");

        syncAuthInfoCache();

        if (!TextUtils.isEmpty(douYinOpenId) && !TextUtils.isEmpty(douYinAccessToken)) {
            callback.onSuccess(new DouYinAuthInfo(douYinAccessToken, douYinOpenId));
            return;
        }

        obtainDouYinAuthInfo(callback);
    }

    private void obtainDouYinAuthInfo(IGetDouYinAuthCallback iCallback) {
        UniSdkUtils.d(TAG, "call obtainDouYinAuthInfo");

        // Two steps: authorize yields a code, and authCode2Info exchanges it for openId and
        // accessToken. Each failure reaches the caller as -1 with one fixed message; the
        // underlying codes appear only in the log.
        Auth.getInst().authorize(new Auth.GetAuthCodeCallback() {
            @Override
            public void onSuccess(String code) {
                UniSdkUtils.d(TAG, "authorize success");

                Auth.getInst().authCode2Info(code, new Auth.GetAuthInfoCallback() {
                    @Override
                    public void onSuccess(AuthInfoResp info) {
                        UniSdkUtils.d(TAG, "authCode2Info success : " + info);
                        // A null response counts as a failure. The cache is written before the
                        // callback runs, so code inside the callback already sees the new pair.
                        if (info != null) {
                            douYinOpenId = info.openId;
                            douYinAccessToken = info.accessToken;

                            iCallback.onSuccess(new DouYinAuthInfo(douYinAccessToken, douYinOpenId));
                        } else {
                            iCallback.onFailed(-1, "获取抖音授权信息失败");
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        UniSdkUtils.d(TAG, "authCode2Info error : code = " + code);

                        iCallback.onFailed(-1, "获取抖音授权信息失败");
                    }
                });
            }

            @Override
            public void onFailed(int code) {
                UniSdkUtils.d(TAG, "authorize fail: " + code);

                iCallback.onFailed(-1, "获取抖音授权信息失败");
            }
        });
    }

    /**
     * 清除本地及抖音 SDK 缓存的抖音授权相关信息
     */
    public void clearDouYinAuthInfo() {
        UniSdkUtils.d(TAG, "call clearDouYinAuthInfo");

        // Local cache first, then the copy held by the Douyin SDK.
        clearLocalDouYinAuthInfo();

        GBCommonSDK.getService(IAwemeService.class).clearDouYinAuthInfo();
    }

    /**
     * Leaves the Douyin SDK's own copy in place; onCloseWebView uses this narrower clear.
     */
    public void clearLocalDouYinAuthInfo() {
        // 清除缓存
        douYinOpenId = null;
        douYinAccessToken = null;
    }

    /**
     * reportGameRole maps outcomes as follows: willingness false gives ERR_NO_WILL, a failed
     * willingness query gives ERR_NETWORK with the server message, and a failed role report gives
     * ERR_OTHER.
     */
    public interface ReportGameRoleCallback {
        int SUCCESS = 0; // 成功
        int ERR_NO_WILL = 1; // 无绑定意愿
        int ERR_NETWORK = 2; // 网络问题
        int ERR_OTHER = 100; // 其它问题
        void onFinish(int errCode, String msg);
    }

    /**
     * Reports the role only after DouYinQueryBindWillTask confirms the player wants to bind; every
     * path ends in exactly one callback.onFinish.
     */
    public void reportGameRole(ReportGameRoleCallback callback) {
        DouYinQueryBindWillTask task = new DouYinQueryBindWillTask(new ServerApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                UniSdkUtils.d(TAG, MSG_PREFIX + "douyinQueryBindWill onSuccess: " + result);
                // The callback fires before the flag is set, so the cache is cleared on the next
                // onCloseWebView call rather than now.
                if (!result) {
                    callback.onFinish(ReportGameRoleCallback.ERR_NO_WILL, "no will");
                    shouldClearLocalCache = true;
                    return;
                }
                // Role identity comes from the login properties and defaults to ""; level, server,
                // avatar and extra are sent as null.
                String roleId = SdkMgr.getInst().getPropStr("USERINFO_UID", "");
                String roleName = SdkMgr.getInst().getPropStr("USERINFO_NAME", "");
                reportGameRoleImpl(roleId, roleName, null, null, null, null, null, new IGameRoleReportResult() {
                    @Override
                    public void onSuccess() {
                        callback.onFinish(ReportGameRoleCallback.SUCCESS, "success");
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        callback.onFinish(ReportGameRoleCallback.ERR_OTHER, "other error");
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                UniSdkUtils.d(TAG, MSG_PREFIX + "douyinQueryBindWill onFailure: " + code + ", " + msg);
                callback.onFinish(ReportGameRoleCallback.ERR_NETWORK, msg);
            }
        });
        // Sends whatever openId is cached at this moment without refreshing it first, so it is
        // null if no auth path has stored one yet.
        task.addData(douYinOpenId).execute();
    }

    /**
     * JSON entry point used by extendFunc: optString turns a missing key into "" and optJSONObject
     * turns a missing "extra" into null. The result object carries code 0 on success or -1 on
     * failure, while the SDK's own errorCode and message are passed through unchanged.
     */
    public void reportGameRole(String methodId, JSONObject param, Callback callback) {
        reportGameRoleImpl(
                param.optString("roleID"),
                param.optString("roleName"),
                param.optString("roleLevel"),
                param.optString("serverID"),
                param.optString("serverName"),
                param.optString("avatarUrl"),
                param.optJSONObject("extra"),
                new IGameRoleReportResult() {
                    @Override
                    public void onSuccess() {
                        UniSdkUtils.d(TAG, "reportGameRole success");
                        JSONObject ret = buildResult(0);
                        callback.onFinish(methodId, ret,0, "success");
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        UniSdkUtils.e(TAG, "reportGameRole failed: " + errorCode + " " + msg);
                        JSONObject ret = buildResult(-1);
                        callback.onFinish(methodId, ret, errorCode, msg);
                    }

                    private JSONObject buildResult(int code) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("code", code);
                        } catch (JSONException ignored) {
                        }
                        return ret;
                    }
                }
        );
    }

    /**
     * The account ID comes from USERINFO_AID (default ""). All role fields go unchanged into a
     * GameAccountRole, and the listener gets the Douyin SDK's result directly.
     */
    public void reportGameRoleImpl(
            String roleID,
            String roleName,
            String roleLevel,
            String serverID,
            String serverName,
            String avatarUrl,
            JSONObject extra,
            IGameRoleReportResult listener
    ) {
        String accountID = SdkMgr.getInst().getPropStr("USERINFO_AID", "");
        UniSdkUtils.d(TAG, "reportGameRoleImpl: " + accountID + " " +
                roleID + " " + roleName + " " + roleLevel + " " + serverID + " " + serverName + " " + avatarUrl + " " + extra);
        GameAccountRole role = new GameAccountRole(roleID, roleName, roleLevel, serverID, serverName, avatarUrl, extra);
        GBCommonSDK.getService(IGameRoleService.class).reportGameRole(accountID, role, listener);
    }

    /**
     * Only "reportGameRole" is handled; any other ID returns without calling the callback.
     */
    public void extendFunc(String methodId, JSONObject param, Callback callback) {
        if ("reportGameRole".equals(methodId)) {
            reportGameRole(methodId, param, callback);
        }
    }

    /**
     * Linear scan of METHODS using exact, case-sensitive matching.
     */
    public boolean isSupportMethodId(String methodId) {
        for (String method : METHODS) {
            if (method.equals(methodId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ERR_PARAM covers both a missing login and an empty role ID; ERR_GET_AUTH_INFO and
     * ERR_NETWORK come from the auth step and the bind-status query.
     */
    public interface BindManageCallback {
        int SUCCESS = 0;
        int ERR_PARAM = 1;
        int ERR_GET_AUTH_INFO = 2;
        int ERR_NETWORK = 3;
        int ERR_OTHER = 100;
        void onFinish(int errCode, String msg);
    }

    /**
     * Both checks run before the loading indicator appears, so an early failure never leaves a
     * spinner to dismiss.
     */
    public void douyinBindManage(JSONObject param, BindManageCallback callback) {
        if (!SdkMgr.getInst().hasLogin()) {
            callback.onFinish(BindManageCallback.ERR_PARAM, "not login");
            return;
        }

        String roleId = SdkMgr.getInst().getPropStr("USERINFO_UID", "");
        if (TextUtils.isEmpty(roleId)) {
            callback.onFinish(BindManageCallback.ERR_PARAM, "roleId is empty");
            return;
        }

        // 显示 loading
        ProgressImpl.getInstance().showProgress(SdkDouyinLink.getInst().getAct());

        // Every branch below dismisses the progress indicator before it reports or opens anything.
        douyinAuthInfo(new IGetDouYinAuthCallback() {
            @Override
            public void onSuccess(DouYinAuthInfo info) {
                String openId = info.getDouYinOpenId();

                DouYinQueryBindStatusTask task = new DouYinQueryBindStatusTask(new ServerApiCallback<BindStatusResp>() {
                    @Override
                    public void onSuccess(BindStatusResp result) {
                        // 关闭 loading
                        ProgressImpl.getInstance().dismissProgress();
                        UniSdkUtils.d(TAG, MSG_PREFIX + "douyinQueryBindStatus onSuccess: " + result);
                        // 打开 web
                        WebViewHandler.getInst().openNgWebView(result.managerUrl, callback);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // 关闭 loading
                        ProgressImpl.getInstance().dismissProgress();
                        UniSdkUtils.d(TAG, MSG_PREFIX + "douyinQueryBindStatus onFailure: " + code + ", " + msg);
                        callback.onFinish(BindManageCallback.ERR_NETWORK, msg);
                    }
                });
                // The query sends the role ID read above and the openId from the auth step.
                task.addData(roleId, openId).execute();
            }

            @Override
            public void onFailed(int code, String msg) {
                // 关闭 loading
                ProgressImpl.getInstance().dismissProgress();
                callback.onFinish(BindManageCallback.ERR_GET_AUTH_INFO, msg);
            }
        });
    }

    public void onCloseWebView() {
        // Clears only the local cache, and only once per flag set by reportGameRole.
        if (shouldClearLocalCache) {
            UniSdkUtils.d(TAG, "call clearLocalDouYinAuthInfo on onCloseWebView");

            clearLocalDouYinAuthInfo();
            shouldClearLocalCache = false;
        }
    }
}
