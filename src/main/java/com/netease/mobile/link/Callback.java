package com.netease.mobile.link;

/**
 * The game's result of a link flow: code 0 with result 1 on success; code 1 closed, 2 logged out,
 * 3 refused by the server and 999 failed, each with result 0.
 */
public interface Callback {
    void onFinish(int code, int result);
}
