package com.netease.mpay;

/** Facts of this SDK build, shown beside its version: no debug build, and built for the real server. */
public class SdkBuildInfo {
    public static final Boolean debugEnabled = Boolean.FALSE;
    public static final Boolean testServer = Boolean.FALSE;
}
