/*
 * Implements mpay's CloudGame plugin for the ByteDance cloud game environment under the key
 * "tiktok". Availability combines a flag, set at construction from
 * DouyinLinkUtils.isDouyinCloudDepsInstalled(), with ttgame CloudGame.isRunningCloud(). init
 * clears the flag outside the cloud, so later login and pay calls fail with ERR_DISABLE_SERVICES.
 * execute sends id 0 to login and id 1 to pay; both call ICloudGameService through GBCommonSDK and
 * turn its results into JSONObjects tagged with a methodId for the CloudCallBack. Log lines go
 * both to logcat and to ttgame CloudGame.cloudGameLog.
 */
package com.netease.ntunisdk.netease_douyinlink.mpay;

import android.content.Context;
import android.util.Log;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayResult;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameGetGPTokenCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGamePayCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;
import com.netease.mpay.plugin.CloudCallBack;
import com.netease.mpay.plugin.CloudGame;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;

import java.util.Map;

import org.json.JSONObject;

public class DouYinCloudGame2 implements CloudGame {

    public static final String TAG = "DouYinCloudGame";
    public static final String VERSION = "2.4.1.0";

    public static final String BYTEDANCE_CLOUD_KEY = "tiktok";
    public static final int ERR_PARAMETERS = -1;
    public static final int ERR_UNKNOWN = -99;
    /**
     * Reported by init outside the cloud and by login and pay when isEnable() is false.
     */
    public static final int ERR_DISABLE_SERVICES = -100;

    private boolean enable = false;
    /**
     * Set to true by a successful token fetch from login or getMobileToken, and never reset in
     * this class.
     */
    private boolean hasCalledGPTokenBefore = false;

    private static volatile DouYinCloudGame2 sInst;

    public DouYinCloudGame2() {
        // Every construction registers itself, so getInst returns the most recently constructed
        // instance.
        sInst = this;
        enable = DouyinLinkUtils.isDouyinCloudDepsInstalled();
    }

    public static DouYinCloudGame2 getInst() {
        // When sInst is null a new instance is built; its constructor assigns sInst, so later
        // calls reuse it.
        return (sInst == null ? new DouYinCloudGame2() : sInst);
    }

    @Override
    public String getKey() {
        return BYTEDANCE_CLOUD_KEY;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public boolean isEnable() {
        // Requires both the installed dependencies and a live cloud session, and re-queries the
        // session on every call.
        return enable && com.netease.ntunisdk.netease_douyinlink.ttgame.CloudGame.getInst().isRunningCloud();
    }

    @Override
    public String getDeviceInfo() {
        if (!isEnable()) {
            // Returns an empty string rather than JSON when disabled.
            return "";
        }

        String deviceData = com.netease.ntunisdk.netease_douyinlink.ttgame.CloudGame.getInst().getEncDeviceInfo();
        // Produces {"source":"tiktok","game_id":<app game id>,"extra":{"data":<encrypted device
        // info>}}; exceptions are swallowed, so a partly filled object can be returned.
        JSONObject deviceDataObj = new JSONObject();
        try {
            deviceDataObj.put("source", BYTEDANCE_CLOUD_KEY);
            deviceDataObj.put("game_id", DouYinCloudConfig.getInstance().getAppGameId());
            JSONObject extra = new JSONObject();
            extra.put("data", deviceData);
            deviceDataObj.put("extra", extra);
        } catch (Exception e) {
        }
        return deviceDataObj.toString();
    }

    @Override
    public void init(Context context, final CloudCallBack callback) {
        // Only the cloud check runs here and success never sets enable, so missing dependencies
        // still leave isEnable() false.
        if (com.netease.ntunisdk.netease_douyinlink.ttgame.CloudGame.getInst().isRunningCloud()) {
            callback.onSuccess(buildInitResult());
        } else {
            enable = false;
            callback.onFailed(ERR_DISABLE_SERVICES, "not in cloud", null);
        }
    }

    private JSONObject buildInitResult() {
        JSONObject initResult = new JSONObject();
        try {
            initResult.put("methodId", "init");
        } catch (Exception e) {
            String msg = "[init] unknown error: " + e.getMessage();
            cloudGameLog(msg);
        }

        return initResult;
    }

    @Override
    public boolean execute(final Context context, int id, JSONObject data, final CloudCallBack callback) {
        // 0: login, 1: pay
        switch (id) {
            case 0:
                login(context, data, callback);
                break;
            case 1:
                pay(context, data, callback);
                break;
        }
        // Returns false whatever the id; ids other than 0 and 1 do nothing and never invoke the
        // callback.
        return false;
    }

    public boolean isHasCalledGPTokenBefore() {
        return hasCalledGPTokenBefore;
    }

    public final void login(Context context, JSONObject data, final CloudCallBack callback) {
        if (!isEnable()) {
            callback.onFailed(ERR_DISABLE_SERVICES, "not in cloud", null);
            return;
        }

        GBCommonSDK.getService(ICloudGameService.class).loginByGameAccountGPTokenBefore(new CloudGameGetGPTokenCallback() {
            @Override
            public void onSuccess(String token, Map<String, Object> extra) {
                String msg = "[login before] success, extra:" + extra;
                cloudGameLog(msg);

                // The flag is set before the caller's callback runs, so the caller already sees it
                // as true.
                hasCalledGPTokenBefore = true;
                JSONObject loginResult = buildLoginResult(token, extra);
                callback.onSuccess(loginResult);
            }

            @Override
            public void onFailed(int code, String msg) {
                String errorMsg = "[login before] failed, code:" + code + ", msg:" + msg;
                cloudGameLog(errorMsg);
                // The ByteDance failure code and message pass through unchanged.
                callback.onFailed(code, msg, null);
            }
        });
    }

    /**
     * Unlike login, this method skips the isEnable() check and hands the raw token and extra map
     * to the caller.
     */
    public final void getMobileToken(final CloudGameGetGPTokenCallback callback) {
        GBCommonSDK.getService(ICloudGameService.class).loginByGameAccountGPTokenBefore(new CloudGameGetGPTokenCallback() {
            @Override
            public void onSuccess(String token, Map<String, Object> extra) {
                String msg = "[login getMobileToken] success, extra:" + extra;
                cloudGameLog(msg);

                hasCalledGPTokenBefore = true;
                callback.onSuccess(token, extra);
            }

            @Override
            public void onFailed(int code, String msg) {
                String errorMsg = "[login getMobileToken] failed, code:" + code + ", msg:" + msg;
                cloudGameLog(errorMsg);
                callback.onFailed(code, msg);
            }
        });
    }

    private JSONObject buildLoginResult(String token, Map<String, Object> extra) {
        JSONObject loginResult = new JSONObject();
        try {
            loginResult.put("methodId", "onLogin");

            // When extra is null the "result" key is omitted, giving
            // {"methodId":"onLogin","login_info":{"token":...}}.
            if (extra != null) {
                JSONObject result = new JSONObject(extra);
                loginResult.put("result", result);
            }

            JSONObject loginInfo = new JSONObject();
            loginInfo.put("token", token);
            loginResult.put("login_info", loginInfo);
        } catch (Exception e) {
            String msg = "[login] unknown error: " + e.getMessage();
            cloudGameLog(msg);
        }

        return loginResult;
    }

    public final void pay(Context context, JSONObject data, final CloudCallBack callback) {
        if (!isEnable()) {
            callback.onFailed(ERR_DISABLE_SERVICES, "not in cloud", null);
            return;
        }

        // optString and optInt yield "" and 0 for missing keys, so a request without "amount" is
        // sent as 0 cents.
        String orderId = data.optString("orderId");
        int amount = data.optInt("amount");
        String goodsId = data.optString("goodsid");
        String goodsName = data.optString("goodsname");
        String sdkParam = data.optString("extra");

        CloudGamePayInfo payInfo = new CloudGamePayInfo();
        payInfo.setCpOrderId(orderId);
        // The amount is taken as cents: an "amount" of 600 becomes 600 cents, that is 6.00 in the
        // currency unit.
        payInfo.setAmountInCent(amount);
        payInfo.setProductId(goodsId);
        payInfo.setProductName(goodsName);
        payInfo.setSdkParam(sdkParam);

        String payMsg = "[pay] params: pay: " + payInfo;
        cloudGameLog(payMsg);
        GBCommonSDK.getService(ICloudGameService.class).pay(payInfo, new CloudGamePayCallback() {
            @Override
            public void onResult(CloudGamePayResult result) {
                String msg = "[pay] result:" + result.toString();
                cloudGameLog(msg);
                // An SDK code of 0 means success; any other code goes to onFailed with the SDK
                // message, and both paths attach the same onSendPay JSON.
                if (result.getSdkCode() == 0) {
                    JSONObject payResult = buildPayResult(result);
                    callback.onSuccess(payResult);
                } else {
                    JSONObject payResult = buildPayResult(result);
                    callback.onFailed(result.getSdkCode(), result.getSdkMessage(), payResult);
                }
            }
        });
    }

    /**
     * The JSON holds only methodId; no fields of the pay result are copied into it.
     */
    private JSONObject buildPayResult(CloudGamePayResult result) {
        JSONObject payResult = new JSONObject();
        try {
            payResult.put("methodId", "onSendPay");
        } catch (Exception e) {
            String msg = "[pay] unknown error: " + e.getMessage();
            cloudGameLog(msg);
        }

        return payResult;
    }

    private void exitCloud() {
        // Does nothing when the plugin is disabled, so no exit request reaches the service outside
        // a valid cloud session.
        if (!isEnable()) {
            return;
        }

        GBCommonSDK.getService(ICloudGameService.class).exitCloud();
    }

    private static void cloudGameLog(String msg) {
        // Written to logcat under TAG first, then forwarded to the ttgame cloud game log.
        Log.i(TAG, msg);
        com.netease.ntunisdk.netease_douyinlink.ttgame.CloudGame.getInst().cloudGameLog(msg);
    }
}
