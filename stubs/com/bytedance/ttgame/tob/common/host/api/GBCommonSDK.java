/*
 * Stand-in for the entry of ByteDance's game SDK (outside code), not this project's code. The SDK
 * runs on the Activity it was started on: it cannot start on a finishing Activity, and it must be
 * started again once that Activity finishes. Its services are LocalServices and TeamPlayService.
 */
package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.optional.teamplay.api.instance.TeamPlayService;
import com.bytedance.ttgame.tob.optional.teamplay.api.service.ITeamPlayService;

public class GBCommonSDK {
    public static final LocalServices SERVICES = new LocalServices();
    private static Activity sActivity;

    public static boolean isInited() {
        return sActivity != null && !sActivity.isFinishing();
    }

    public static void init(Activity activity, InitCallback callback) {
        if (activity.isFinishing()) {
            callback.onFailed(-1, "activity is finishing");
            return;
        }
        sActivity = activity;
        callback.onSuccess();
    }

    public static void setGameActivity(Activity activity) {
        sActivity = activity;
    }

    public static <T> T getService(Class<T> service) {
        return service.cast(service == ITeamPlayService.class ? TeamPlayService.getInstance() : SERVICES);
    }
}
