/*
 * Asks "mobile/code" to send a verification code to a mobile, with mode 14 (MOBILE_VERIFY) and the
 * resend flag, and gives the callback the reply parsed as Mobile2CodeResponse.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.response.Mobile2CodeResponse;
import com.netease.mpay.storage.type.LoginTypes;
import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;

/** Has the server send a phone-verification code to a mobile (mode 14). */
public class Mobile2CodeTask extends ApiTask<Mobile2CodeResponse> {
    public Mobile2CodeTask(Activity activity, String gameId, String userId, String mobile, boolean resend,
                           TaskCallback<Mobile2CodeResponse> callback) {
        super(activity, gameId, "mobile/code", Mobile2CodeResponse.class, callback);
        // MobileCodeTask uses the same endpoint; only the mode value, 14 here, differs.
        param("mobile", mobile).param("mode", LoginTypes.MOBILE_VERIFY).param("resend", resend);
    }
}
