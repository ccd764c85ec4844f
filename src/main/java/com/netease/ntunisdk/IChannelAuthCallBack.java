package com.netease.ntunisdk;

/** Receives the channel-auth result: the token (empty on failure) and its code (0 = failed). */
public interface IChannelAuthCallBack {
    void authCallBack(String token, int code);
}
