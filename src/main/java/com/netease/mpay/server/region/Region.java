package com.netease.mpay.server.region;

/** The region of a game's players, by the code in the game's settings. */
public class Region {
    public final String code;

    private Region(String code) {
        this.code = code;
    }

    public static Region fromCode(String code) {
        return new Region(code);
    }
}
