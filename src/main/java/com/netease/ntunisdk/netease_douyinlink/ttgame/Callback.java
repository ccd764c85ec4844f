package com.netease.ntunisdk.netease_douyinlink.ttgame;

import org.json.JSONObject;

/**
 * The result of an extendFunc method, handed on to the game.
 */
public interface Callback {
    void onFinish(String methodId, JSONObject result, int errCode, String errMsg);
}
