/*
 * Asks "mobile/code" to send a login code to a mobile, with mode 7 (MOBILE) and the resend flag,
 * and gives the callback the reply parsed as MobileCodeResponse.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.response.MobileCodeResponse;
import com.netease.mpay.storage.type.LoginTypes;
import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;

/** Has the server send a login code to a mobile (mode 7). */
public class MobileCodeTask extends ApiTask<MobileCodeResponse> {
    public MobileCodeTask(Activity activity, String gameId, String userId, String mobile, boolean resend,
                          TaskCallback<MobileCodeResponse> callback) {
        super(activity, gameId, "mobile/code", MobileCodeResponse.class, callback);
        // Mobile2CodeTask uses the same endpoint; only the mode value, 7 here against 14, differs.
        param("mobile", mobile).param("mode", LoginTypes.MOBILE).param("resend", resend);
    }
}
