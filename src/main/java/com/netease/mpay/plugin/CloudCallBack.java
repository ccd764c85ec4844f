package com.netease.mpay.plugin;

import org.json.JSONObject;

/**
 * The answer of a cloud plug-in to the account SDK.
 */
public interface CloudCallBack {
    void onSuccess(JSONObject result);

    void onFailed(int code, String msg, JSONObject data);
}
