/*
 * Server reply; CloudGame.login reads only gameCode, for authorizeGameCode.
 */
package com.netease.ntunisdk.netease_douyinlink.task.resp;

public class CloudGameCodeResp {
    public String openId;
    public String gameCode;
}
