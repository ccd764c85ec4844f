package com.netease.mpay.view.page;

import com.netease.mpay.storage.model.PlayInfo;

/** What a login page is built with besides its own data. */
public class PageOptions {
    public final PlayInfo playInfo;
    public final boolean landscape;

    public PageOptions(PlayInfo playInfo, boolean landscape) {
        this.playInfo = playInfo;
        this.landscape = landscape;
    }
}
