/*
 * Holds what the web-links page needs: a link type fixed at construction, then a URL, entry id and
 * result listener set through chained setters that each return this. When the page cannot be
 * shown, the listener, if set, hears code -1.
 */
package com.netease.mpay.intent;

import com.netease.mpay.task.LinkTypes;

/** Launch data of the web-links page: a link type, with a URL or an entry id. */
public class WebLinksIntentData extends IntentData {
    public LinkTypes.LinkType linkType;
    public String url;
    public String entryId;
    public ResultListener resultListener;

    public interface ResultListener {
        void onResult(int code, String message);
    }

    public WebLinksIntentData(CommonData common, LinkTypes.LinkType linkType) {
        super(common);
        this.linkType = linkType;
    }

    public WebLinksIntentData setUrl(String url) {
        this.url = url;
        return this;
    }

    public WebLinksIntentData setEntryId(String entryId) {
        this.entryId = entryId;
        return this;
    }

    public WebLinksIntentData setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
        return this;
    }

    /**
     * Code -1 is what MobileLinkCallbackHandler reads as a cancel, so an unavailable page ends as
     * a cancel rather than a failure; with no listener set nothing is reported.
     */
    @Override
    public void onUnavailable() {
        if (resultListener != null) {
            resultListener.onResult(-1, "");
        }
    }
}
