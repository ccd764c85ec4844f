package com.netease.mpay.storage.model;

/** What the user centre keeps for one account. */
public class UserState {
    public boolean pending;
    public boolean historyFetched;

    public boolean needsHistory() {
        return !historyFetched;
    }
}
