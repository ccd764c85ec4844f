package com.netease.mobile.link;

/**
 * The flow's inner result, passed from the pages through MobileLinkActivity to MobileLink.
 */
public abstract class LinkCallback {

    public void onSuccess() {
        onSuccess((String) null);
    }

    /**
     * @param linkedPhone the phone that the flow linked, or null
     */
    public void onSuccess(String linkedPhone) {
    }

    public void onCancel() {
    }

    /**
     * @param errorCode 100 closed, 101 no scene, 102 request failed, 103 refused by the server
     */
    public void onError(int errorCode) {
    }

    public void onLogout() {
    }
}
