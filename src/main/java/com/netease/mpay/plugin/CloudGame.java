package com.netease.mpay.plugin;

import android.content.Context;

import org.json.JSONObject;

/**
 * A cloud-game plug-in of the account SDK, built by class name and known by its key. execute runs
 * the action with the given id (0 login, 1 pay).
 */
public interface CloudGame {
    String getKey();

    String getVersion();

    boolean isEnable();

    String getDeviceInfo();

    void init(Context context, CloudCallBack callback);

    boolean execute(Context context, int id, JSONObject data, CloudCallBack callback);
}
