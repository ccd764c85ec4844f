package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.response.ScanCodeInfo;
import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;

/** The order of a pay code: the account it is for (target id) and its token. */
public class ScanCodeInfoTask extends ApiTask<ScanCodeInfo> {
    public ScanCodeInfoTask(Activity activity, String gameId, String targetId, String targetToken,
                            TaskCallback<ScanCodeInfo> callback) {
        super(activity, gameId, "scan/info", ScanCodeInfo.class, callback);
        param("target_id", targetId).param("target_token", targetToken);
    }
}
