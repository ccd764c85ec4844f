package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.BindManager;
import com.netease.mpay.MpayConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A screen's launch data. It stays in this process, so it may hold callbacks: ActivityNavigator
 * keeps the instance in BindManager.callbacks under callbackKey and puts only that key in the
 * Intent; a screen's (Intent) constructor takes over the fields of the kept instance.
 */
public abstract class IntentData {
    public static final String EXTRA_KEY = "com.netease.mpay.data";
    protected String gameId;
    /** The login slot: "login" (CommonData.DEFAULT_USER_ID) unless the caller names another. */
    protected String userId;
    protected MpayConfig mpayConfig;
    public String callbackKey;

    protected IntentData(String gameId, String userId, MpayConfig mpayConfig) {
        this.gameId = gameId;
        this.userId = userId;
        this.mpayConfig = mpayConfig;
    }

    protected IntentData(CommonData common) {
        this(common.gameId, common.userId, common.mpayConfig);
    }

    /** Copies the kept instance's fields of every class that it and this one share. */
    protected IntentData(Intent intent) {
        IntentData source = find(intent);
        for (Class<?> c = source == null ? Object.class : source.getClass(); c != Object.class; c = c.getSuperclass()) {
            if (!c.isInstance(this)) {
                continue;
            }
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    try {
                        field.set(this, field.get(source));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /** The instance kept for the Intent's key, or null. */
    public static IntentData find(Intent intent) {
        Object data = intent == null ? null : BindManager.getInstance().callbacks.get(intent.getStringExtra(EXTRA_KEY));
        return data instanceof IntentData ? (IntentData) data : null;
    }

    public String getGameId() {
        return gameId;
    }

    public String getUserId() {
        return userId;
    }

    public MpayConfig getMpayConfig() {
        return mpayConfig;
    }

    public MpayConfig getSdkConfig() {
        return mpayConfig;
    }

    public MpayConfig getGameInfo() {
        return mpayConfig;
    }

    /** The game, slot and config, to start another screen with. */
    public CommonData getSessionParams() {
        return new CommonData(gameId, userId, mpayConfig);
    }

    public CommonData getBaseParams() {
        return getSessionParams();
    }

    public CommonData getLaunchData() {
        return getSessionParams();
    }

    public CommonData getLaunchExtras() {
        return getSessionParams();
    }

    public void dispatchResult(Activity activity, IntentResult result) {
        result.deliver(activity);
    }

    public void finishWithResult(Activity activity, IntentResult result) {
        dispatchResult(activity, result);
    }

    /** The target's screen is not in this code base: data that carries listeners cancels them here. */
    public void onUnavailable() {
    }

    public static class CommonData extends IntentData {
        public static final String DEFAULT_USER_ID = "login";

        public CommonData(String gameId, String userId, MpayConfig mpayConfig) {
            super(gameId, userId, mpayConfig);
        }
    }
}
