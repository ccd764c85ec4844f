package com.netease.mobile.link.relatelogin;

public interface CheckGuideCallback {

    /**
     * @param canLogin false only when a forced guide did not end in a link
     */
    void onResult(boolean canLogin);
}
