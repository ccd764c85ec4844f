package com.netease.mpay;

/** SDK-wide settings. */
public class Config {
    /** The account server's base URL, ending in '/': set by the game, and by a run to the local stand-in on 127.0.0.1. */
    public static String serverUrl;
}
