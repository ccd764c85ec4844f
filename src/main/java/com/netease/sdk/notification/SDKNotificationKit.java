/*
 * Plugs the notification kit into the UniSDK framework as an SdkBase channel whose only real work
 * is passing a language code to NotificationUtils. The constructor marks it as a second channel
 * with no payment. init applies the LANGUAGE_CODE property and reports completion, and extendFunc
 * lets a later JSON call with methodId setLanguage change the language. Login, logout and order
 * checking do nothing, and the session and uid getters return null, so callers get no account data
 * from this channel.
 */
package com.netease.sdk.notification;

import android.content.Context;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.sdk.notificationkit.utils.NotificationUtils;

import org.json.JSONObject;

public class SDKNotificationKit extends SdkBase {
    private static final String TAG = "UniSDK NotificationKit";
    private static final String VER = "1.2.2";
    private static final String CHANNEL = "notificationkit";

    public SDKNotificationKit(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init Version " + VER);
        // 多语言
        String language = SdkMgr.getInst().getPropStr("LANGUAGE_CODE", null);
        UniSdkUtils.d(TAG, "init notification_kit language: " + language);
        NotificationUtils.setLanguageCode(language);

        UniSdkUtils.d(TAG, "onInitFinish: OK");
        // Finishes synchronously with code 0 right after the language is set, so the language is
        // in place before the listener runs.
        listener.finishInit(0);
    }

    @Override
    public void extendFunc(String param) {
        try {
            // Invalid JSON or a null param throws here, and the catch below logs it.
            JSONObject jsonObject = new JSONObject(param);
            String methodId = jsonObject.optString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);
            // The match ignores case, and any other methodId is only logged. When the JSON has no
            // language key, the current LANGUAGE_CODE property is applied again, so a bare
            // {"methodId":"setLanguage"} falls back to the configured language.
            if ("setLanguage".equalsIgnoreCase(methodId)) {
                // 设置多语言
                NotificationUtils.setLanguageCode(jsonObject.optString("language",
                        SdkMgr.getInst().getPropStr("LANGUAGE_CODE", null)));
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "extendFunc: " + e);
        }
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    public void openManager() {
        // 待实现，仅说明是SDK能力
    }

    @Override
    public void login() {
        // 待实现，仅说明是SDK能力
    }

    @Override
    public void logout() {
        // 待实现，仅说明是SDK能力
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
        // 待实现，仅说明是SDK能力
    }

    // 如果有渠道登陆和渠道支付,必须填写渠道对应key
    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getLoginUid() {
        return null;
    }
}
