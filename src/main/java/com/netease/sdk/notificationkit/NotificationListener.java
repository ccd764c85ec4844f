package com.netease.sdk.notificationkit;

import org.json.JSONObject;

/**
 * The kit pulls a bar's progress through onReceiveData at each refresh: "code", "bytes", "size"
 * and "user_speed".
 */
public interface NotificationListener {
    JSONObject onReceiveData();

    void onSendData(JSONObject jsonObject);
}
