package com.netease.mpay.storage.model;

import com.netease.mpay.server.response.ChannelInfo;

import java.io.Serializable;
import java.util.ArrayList;

/** A game's settings for the account screens; these defaults hold until the game's are stored. */
public class AppConfig implements Serializable {
    /** 2: a single direct login mode is started at once. */
    public int loginIconMode;
    public boolean mobileReloginRequired;
    public boolean logoutOnSwitch;
    public String regionCode;
    public int accountListType;
    public int pageStyle;
    public int pageTheme;
    public String appKey;
    public boolean relatedLoginEnabled;
    /** The game's login modes; none: LoginChannelConfig's own. */
    public ArrayList<ChannelInfo> loginModes;
}
