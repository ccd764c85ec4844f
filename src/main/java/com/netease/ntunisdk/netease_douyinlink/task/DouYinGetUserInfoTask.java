/*
 * Exchanges an authorization code for the user's open_id, union_id and access_token through a POST
 * to the get_user_info endpoint, delivering them as an AuthInfoResp. addData must store the code
 * before execute builds the body. Success requires "code" 0 and a "data" object; every other case
 * reports onFailure(-5, "server error").
 */
package com.netease.ntunisdk.netease_douyinlink.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.netease_douyinlink.Consts;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.resp.AuthInfoResp;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinGetUserInfoTask extends BaseTask<AuthInfoResp> {

    public static final String MSG_PREFIX = "GetUserInfoTask: ";
    public static final String TAG = "GameRoleService";

    private String mAuthCode;

    public DouYinGetUserInfoTask(ServerApiCallback<AuthInfoResp> callback) {
        super(callback);
    }

    public DouYinGetUserInfoTask addData(String authCode) {
        mAuthCode = authCode;
        return this;
    }

    @Override
    public void execute() {
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = buildUrl();
        item.bSync = true;
        item.leftRetry = 0;
        item.setBody(buildBody());
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String result, String transParam) {
                // The response carries an access token, so only its length is logged
                UniSdkUtils.d(TAG, MSG_PREFIX + "processResult: length=" + (result == null ? 0 : result.length()));
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            // getJSONObject throws when "data" is absent, so a code-0 response
                            // without it is still reported as a failure.
                            JSONObject data = jsonObject.getJSONObject("data");
                            AuthInfoResp authInfo = new AuthInfoResp();
                            // optString returns "" for a missing field, so a successful
                            // AuthInfoResp can hold empty strings rather than null.
                            authInfo.openId = data.optString("open_id");
                            authInfo.unionId = data.optString("union_id");
                            authInfo.accessToken = data.optString("access_token");
                            mCallback.onSuccess(authInfo);
                            return false;
                        }
                    } catch (JSONException e) {
                        UniSdkUtils.e(TAG, MSG_PREFIX + e.getMessage());
                    }
                }
                mCallback.onFailure(-5, "server error");
                return false;
            }
        };
        // Sent through the shared "PAY" queue, like the other tasks here.
        HTTPQueue.getInstance("PAY").addItem(item);
    }

    private String buildBody() {
        JSONObject body = new JSONObject();

        try {
            // When mAuthCode is null, Android's JSONObject.put removes the key, so the body is
            // sent without "code".
            body.put("code", mAuthCode);
            DouyinLinkUtils.addCommonBodyParams(body);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    private String buildUrl() {
        Uri uri = Uri.parse(Consts.SERVER_URL).buildUpon()
                .path("/api/douyin/get_user_info")
                .build();
        return uri.toString();
    }
}
