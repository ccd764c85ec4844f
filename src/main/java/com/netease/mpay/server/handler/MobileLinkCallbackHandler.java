package com.netease.mpay.server.handler;

import com.netease.mpay.intent.WebLinksIntentData;

/**
 * Hands a mobile-link web page's outcome to its Listener: code 0 with the page's JSON is a
 * success, -1 a cancel (the page was closed, or is not there), any other code a failure.
 */
public class MobileLinkCallbackHandler implements WebLinksIntentData.ResultListener {
    public interface Listener {
        void onCancel();

        void onSuccess(String json);

        void onFailure(String json);
    }

    private final Listener listener;

    public MobileLinkCallbackHandler(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(int code, String json) {
        if (code == 0) {
            listener.onSuccess(json);
        } else if (code == -1) {
            listener.onCancel();
        } else {
            listener.onFailure(json);
        }
    }
}
