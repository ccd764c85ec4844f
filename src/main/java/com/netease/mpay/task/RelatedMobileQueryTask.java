/*
 * Sends an e-mail address to "urs/related_mobiles" and gives the callback the reply parsed as
 * RelatedMobiles. No account or login slot goes with it.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.server.response.urslogin.RelatedMobiles;
import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;

/** The mobiles linked to an e-mail account. */
public class RelatedMobileQueryTask extends ApiTask<RelatedMobiles> {
    public RelatedMobileQueryTask(Activity activity, String gameId, MpayConfig config, String email,
                                  TaskCallback<RelatedMobiles> callback) {
        super(activity, gameId, "urs/related_mobiles", RelatedMobiles.class, callback);
        param("email", email);
    }
}
