package com.netease.mpay.server.response;

import com.netease.mpay.storage.model.EntryList;
import com.netease.mpay.storage.model.EntryStates;
import com.netease.mpay.storage.model.UserCenterConfig;

/** The user centre's entries for an account, and the game's user-centre settings. */
public class UserCenterResponse {
    public EntryList entries;
    public EntryStates entryStates;
    public UserCenterConfig config;
}
