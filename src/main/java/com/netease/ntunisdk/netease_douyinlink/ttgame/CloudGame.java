/*
 * Serves the cloud-game calls of the game: setCtx and init store the context and the result
 * callback, and extendFunc sends each known method id to the cloud service, or to TeamPlay for
 * startTeamPlay. The service is fetched from GBCommonSDK on every use. Once registerCloudListener
 * has run, messages from the cloud side come back through the callback given to init, under the id
 * "onCloudMessage". login chains two server tasks around the service's authorization prompt and
 * answers its CGLoginCallback from whichever step ends the chain.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameAuthCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudMessageListener;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.DouYinGameAuthTask;
import com.netease.ntunisdk.netease_douyinlink.task.GetCloudGameCodeTask;
import com.netease.ntunisdk.netease_douyinlink.task.ServerApiCallback;
import com.netease.ntunisdk.netease_douyinlink.task.resp.CloudGameCodeResp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton for the Douyin cloud game: the cloud runtime's facts and log, the cloud methods and
 * team play for the game, and the cloud login. reportGameRole is not one of its methods.
 */
public class CloudGame {

    private static final String TAG = "UniSDK NeteaseDouyinLink";
    /**
     * Sent with the encrypted device info to GetCloudGameCodeTask as the package type.
     */
    private static final int OSDK_PKG_TYPE_CLOUD = 1;

    /**
     * Ids handled here directly; isSupportMethodId asks TeamPlay about any other id.
     */
    private static final String[] METHODS = new String[]{
            "sendCloudMessage",
            "registerCloudListener",
            "unregisterCloudListener",
            "exitCloud"
    };

    /**
     * volatile, so the double-checked creation in getInst hands other threads a fully built
     * instance.
     */
    private static volatile CloudGame sInst = null;

    private Context mCtx;
    // receives the cloud side's messages for the game
    private Callback mCallback;

    /**
     * One listener object, set by each registerCloudListener; it forwards through whatever
     * mCallback holds when a message arrives, so a message that comes before init is dropped.
     */
    private final CloudMessageListener mMessageListener = new CloudMessageListener() {
        @Override
        public void onMessage(String message) {
            JSONObject result = new JSONObject();
            try {
                result.put("message", message);
            } catch (JSONException ignored) {
            }
            // This is the callback from init, not the one passed to extendFunc.
            if (mCallback != null) {
                mCallback.onFinish("onCloudMessage", result, 0, "success");
            }
        }
    };

    private CloudGame() {
    }

    /**
     * The outer check skips the lock once the instance exists; the inner one stops two threads
     * that both saw null from each creating one.
     */
    public static CloudGame getInst() {
        if (sInst == null) {
            synchronized (CloudGame.class) {
                if (sInst == null) {
                    sInst = new CloudGame();
                }
            }
        }
        return sInst;
    }

    public interface CGLoginCallback {
        void onFinish(boolean bSuccess, int ret, String msg);
    }

    public void setCtx(Context ctx) {
        mCtx = ctx;
    }

    public void init(Callback callback) {
        mCallback = callback;
    }

    /**
     * Looked up again on each call, not kept in a field.
     */
    private static ICloudGameService service() {
        return GBCommonSDK.getService(ICloudGameService.class);
    }

    public boolean isRunningCloud() {
        // && stops after the dependency check, so service() is not reached when the cloud classes
        // are not installed.
        return DouyinLinkUtils.isDouyinCloudDepsInstalled() && service().isCloudRuntime();
    }

    public String getLaunchScene() {
        return service().getLaunchScene();
    }

    public String getEncDeviceInfo() {
        return service().getEncryptedDeviceInfo();
    }

    public void cloudGameLog(String msg) {
        UniSdkUtils.d(TAG, "cloudGameLog: " + msg);
        service().log(msg);
    }

    public boolean isSupportMethodId(String methodId) {
        for (String method : METHODS) {
            if (method.equals(methodId)) {
                return true;
            }
        }
        // Ids not in METHODS are decided by TeamPlay.
        return TeamPlay.getInst().isSupportMethodId(methodId);
    }

    /**
     * Of the team-play ids only startTeamPlay is answered.
     */
    public void extendFunc(String methodId, JSONObject param, Callback callback) {
        // Stays null for every handled id except startTeamPlay, so those callbacks get a null
        // result.
        JSONObject result = null;
        if ("startTeamPlay".equals(methodId)) {
            // optBoolean gives false when the key is missing.
            TeamPlay.getInst().startTeamPlay(param.optBoolean("restartIfNeeded"));
            result = new JSONObject();
            try {
                result.put("isSupportTeamPlay", TeamPlay.getInst().isSupportTeamPlay());
            } catch (JSONException ignored) {
            }
        } else if ("sendCloudMessage".equals(methodId)) {
            // A missing "message" key sends "".
            service().sendMessage(param.optString("message"));
        } else if ("registerCloudListener".equals(methodId)) {
            service().setMessageListener(mMessageListener);
        } else if ("unregisterCloudListener".equals(methodId)) {
            // null removes the listener that registerCloudListener set.
            service().setMessageListener(null);
        } else if ("exitCloud".equals(methodId)) {
            service().exitCloud();
        } else {
            // An id not handled here returns without calling callback, so the caller hears
            // nothing.
            return;
        }
        // Code 0 "success" is reported as soon as the service call returns; no result from the
        // service is waited for.
        callback.onFinish(methodId, result, 0, "success");
    }

    /**
     * Gets a cloud game code for the game login, lets the Douyin user authorize it and reports the
     * answer to the server. Fails when the server refuses or cannot be reached.
     */
    public void login(final CGLoginCallback callback) {
        // Step one asks the server for a game code; its failure ends the login with the server's
        // code and message.
        new GetCloudGameCodeTask(new ServerApiCallback<CloudGameCodeResp>() {
            @Override
            public void onSuccess(CloudGameCodeResp resp) {
                // Step two shows the service's authorization for that code; the user's answer goes
                // on to step three.
                service().authorizeGameCode(resp.gameCode, new CloudGameAuthCallback() {
                    @Override
                    public void onResult(boolean isAgree, String extraJson) {
                        cloudGameLog("[login] game auth: " + isAgree);
                        // The answer is sent to the server whether the user agreed or not, with
                        // the service's extra JSON.
                        new DouYinGameAuthTask(new ServerApiCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean ok) {
                                // Success depends only on the task calling onSuccess; the Boolean
                                // it carries is not read.
                                callback.onFinish(true, 0, "success");
                            }

                            @Override
                            public void onFailure(int code, String errorMsg) {
                                callback.onFinish(false, code, errorMsg);
                            }
                        }).addData(isAgree, extraJson).execute();
                    }
                });
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                callback.onFinish(false, code, errorMsg);
            }
        }).addData(getEncDeviceInfo(), OSDK_PKG_TYPE_CLOUD).execute();
    }
}
