package com.netease.mpay.task;

import android.content.Context;
import android.net.Uri;

import com.netease.mpay.Config;
import com.netease.mpay.MpayConfig;

/** The address of the account server's OAuth page, for a login or a guest bind. */
public class GetOAuthUrlTask {
    private final String gameId;
    private final LinkTypes.LinkType linkType;

    public GetOAuthUrlTask(Context context, String gameId, MpayConfig config, LinkTypes.LinkType linkType) {
        this.gameId = gameId;
        this.linkType = linkType;
    }

    /** The page sends the browser back to returnUrl with a code; extra: no more parameters yet. */
    public String build(Object extra, String returnUrl, boolean guestBind) {
        return Uri.parse(Config.serverUrl + "oauth/authorize").buildUpon().appendQueryParameter("game_id", gameId)
                .appendQueryParameter("type", linkType.name()).appendQueryParameter("return_url", returnUrl)
                .appendQueryParameter("guest_bind", String.valueOf(guestBind)).build().toString();
    }
}
