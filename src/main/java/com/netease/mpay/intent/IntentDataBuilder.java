package com.netease.mpay.intent;

import com.netease.mpay.server.handler.MobileLinkCallbackHandler;
import com.netease.mpay.task.LinkTypes;

/** Builds the launch data of a web page of linkType whose outcome goes to a MobileLinkCallbackHandler. */
public class IntentDataBuilder {
    private final IntentData.CommonData common;
    private final LinkTypes.LinkType linkType;

    public IntentDataBuilder(IntentData.CommonData common, LinkTypes.LinkType linkType) {
        this.common = common;
        this.linkType = linkType;
    }

    public IntentData build(MobileLinkCallbackHandler.Listener listener) {
        return new WebLinksIntentData(common, linkType).setResultListener(new MobileLinkCallbackHandler(listener));
    }
}
