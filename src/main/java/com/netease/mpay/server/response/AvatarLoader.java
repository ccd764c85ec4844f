package com.netease.mpay.server.response;

import android.content.Context;

import com.netease.mpay.storage.AccountDatabase;

/** Reads a person's user config as the last related-login status stored it in the game's store. */
public class AvatarLoader {
    private final AccountDatabase store;

    private AvatarLoader(Context context, String gameId) {
        store = new AccountDatabase(context, gameId);
    }

    public static AvatarLoader getInstance(Context context, String gameId) {
        return new AvatarLoader(context, gameId);
    }

    /** Never null: a person with nothing stored has the default config. */
    public UserConfigResp getUserConfig(String personId) {
        return store.settings().getUserConfig(personId);
    }
}
