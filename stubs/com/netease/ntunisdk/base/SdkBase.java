/*
 * Stand-in for the UniSDK core's channel base class, part of the host program that loads the
 * channel plug-ins (not this project's code). It holds what the plug-ins call: one global property
 * and feature store shared by the host and every plug-in, the login state, and the hand-over of
 * messages to the game (extendFuncCall, loginDone) and to the host (ntExtendFunc). SdkMgr is the
 * host itself.
 */
package com.netease.ntunisdk.base;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SdkBase {
    static final Map<String, String> props = new ConcurrentHashMap<>();
    static final Map<String, Boolean> features = new ConcurrentHashMap<>();

    protected Context myCtx;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void openManager();

    public abstract void checkOrder(OrderInfo info);

    public abstract String getChannel();

    public abstract String getLoginUid();

    public abstract String getLoginSession();

    public abstract void upLoadUserInfo();

    public abstract String getSDKVersion();

    protected abstract String getUniSDKVersion();

    /** The game's extendFunc JSON, routed here by the host. */
    public void extendFunc(String json) {
    }

    public void sdkOnResume() {
    }

    public void exit() {
    }

    /** Called by the host after the game reports its login. */
    protected void gameLoginSuccess() {
    }

    public void setPropStr(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.put(key, value);
        }
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    public String getPropStr(String key, String defValue) {
        String value = props.get(key);
        return value == null ? defValue : value;
    }

    public int getPropInt(String key, int defValue) {
        try {
            return Integer.parseInt(props.get(key));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public void setFeature(String key, boolean value) {
        features.put(key, value);
    }

    public boolean hasFeature(String key) {
        return Boolean.TRUE.equals(features.get(key));
    }

    public boolean hasLogin() {
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    /** Reports a login to the game. */
    public void loginDone(int code) {
        SdkMgr host = SdkMgr.getInst();
        if (host.loginListener != null) {
            host.loginListener.loginDone(code);
        }
    }

    /** Sends a message to the game's extend-func listener, whichever instance it comes from. */
    public void extendFuncCall(String json) {
        SdkMgr host = SdkMgr.getInst();
        if (host.extendFuncListener != null) {
            host.extendFuncListener.onExtendFuncCall(json);
        }
    }

    /** Sends a message to the host, which routes it (see SdkMgr.route). */
    public void ntExtendFunc(String json) {
        SdkMgr.getInst().route(json);
    }
}
