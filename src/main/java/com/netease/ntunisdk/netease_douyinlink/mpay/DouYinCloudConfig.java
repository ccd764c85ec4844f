/*
 * A single shared instance hands out the game id read from the host SDK's properties.
 */
package com.netease.ntunisdk.netease_douyinlink.mpay;

import com.netease.ntunisdk.base.SdkMgr;

/**
 * The cloud plug-in's configuration, from the host's properties.
 */
public class DouYinCloudConfig {

    private static final DouYinCloudConfig sInst = new DouYinCloudConfig();

    public static DouYinCloudConfig getInstance() {
        return sInst;
    }

    public String getAppGameId() {
        // Read again on every call, not cached; gives "" when JF_GAMEID is not set.
        return SdkMgr.getInst().getPropStr("JF_GAMEID", "");
    }
}
