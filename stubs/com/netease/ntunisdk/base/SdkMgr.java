/*
 * Stand-in for the UniSDK core's manager, the host program that loads the channel plug-ins (not
 * this project's code). The game creates it on its Activity with its main login channel, adds the
 * plug-ins by class name, and calls init, extendFunc and the lifecycle calls, which the host
 * forwards to them. Plug-ins answer the game through extendFuncCall and loginDone. Messages that
 * plug-ins send to the host's other modules (ntExtendFunc, such as the web view's NGWebViewOpenURL)
 * go to the module listener.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SdkMgr extends SdkBase {
    private static SdkMgr sInst;

    private final String channel;
    private final List<SdkBase> plugins = new ArrayList<>();
    OnExtendFuncListener extendFuncListener;
    OnLoginDoneListener loginListener;
    private OnExtendFuncListener moduleListener;
    private OnLogoutDoneListener logoutListener;

    private SdkMgr(Context ctx, String channel) {
        super(ctx);
        this.channel = channel;
    }

    public static SdkMgr getInst() {
        return sInst;
    }

    /** Starts a new host on the game's Activity; the property and feature store starts empty. */
    public static SdkMgr init(Activity activity, String channel) {
        props.clear();
        features.clear();
        sInst = new SdkMgr(activity, channel);
        return sInst;
    }

    /** Creates a plug-in by class name with the game's Activity, as the host loads channels. */
    public SdkBase addPlugin(String className) throws Exception {
        SdkBase plugin = (SdkBase) Class.forName(className).getConstructor(Context.class).newInstance(myCtx);
        plugins.add(plugin);
        return plugin;
    }

    public void setExtendFuncListener(OnExtendFuncListener listener) {
        extendFuncListener = listener;
    }

    public void setLoginListener(OnLoginDoneListener listener) {
        loginListener = listener;
    }

    public void setModuleListener(OnExtendFuncListener listener) {
        moduleListener = listener;
    }

    public OnLogoutDoneListener getLogoutListener() {
        return logoutListener;
    }

    public void setLogoutListener(OnLogoutDoneListener listener) {
        logoutListener = listener;
    }

    /** Each plug-in reports its own init code to the listener. */
    @Override
    public void init(OnFinishInitListener listener) {
        for (SdkBase plugin : plugins) {
            plugin.init(listener);
        }
    }

    /** A message with a "channel" goes to that plug-in; one without goes to every plug-in. */
    @Override
    public void extendFunc(String json) {
        String target = "";
        try {
            target = new JSONObject(json).optString("channel");
        } catch (JSONException e) {
            UniSdkUtils.e("SdkMgr", "extendFunc: " + e.getMessage());
        }
        for (SdkBase plugin : new ArrayList<>(plugins)) {
            if (target.isEmpty() || target.equals(plugin.getChannel())) {
                plugin.extendFunc(json);
            }
        }
    }

    void route(String json) {
        try {
            JSONObject message = new JSONObject(json);
            if ("loginPluginCallback".equals(message.optString("methodId"))) {
                loginDone(message.optInt("loginDoneCode"));
            } else if (message.has("channel")) {
                extendFunc(json);
            } else if (moduleListener != null) {
                moduleListener.onExtendFuncCall(json);
            }
        } catch (JSONException e) {
            UniSdkUtils.e("SdkMgr", "ntExtendFunc: " + e.getMessage());
        }
    }

    @Override
    public void sdkOnResume() {
        for (SdkBase plugin : plugins) {
            plugin.sdkOnResume();
        }
    }

    @Override
    public void exit() {
        for (SdkBase plugin : plugins) {
            plugin.exit();
        }
    }

    /** The game reports its login. */
    @Override
    public void gameLoginSuccess() {
        for (SdkBase plugin : plugins) {
            plugin.gameLoginSuccess();
        }
    }

    /** The main channel's logout: the login state drops and the game's logout listener hears it. */
    @Override
    public void logout() {
        setPropInt("LOGIN_STAT", 0);
        if (logoutListener != null) {
            logoutListener.logoutDone(0);
        }
    }

    @Override
    public void login() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void checkOrder(OrderInfo info) {
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public String getLoginUid() {
        return getPropStr("UIN", "");
    }

    @Override
    public String getLoginSession() {
        return getPropStr("SESSION", "");
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public String getSDKVersion() {
        return "stand-in";
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }
}
