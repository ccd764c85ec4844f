/*
 * Asks the server whether the user with a given open_id has agreed to authorization, via a GET to
 * query_role_auth_result with open_id and the common parameters in the query string. The
 * response's data.is_agree is passed to onSuccess as a Boolean. addData must store the open_id
 * before execute, since the URL is built then. Every failure reports onFailure(-5, "server
 * error").
 */
package com.netease.ntunisdk.netease_douyinlink.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.netease_douyinlink.Consts;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.net.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinQueryBindWillTask extends BaseTask<Boolean> {

    public static final String MSG_PREFIX = "QueryBindWillTask: ";
    public static final String TAG = "GameRoleService";

    private String mOpenId;

    public DouYinQueryBindWillTask(ServerApiCallback<Boolean> callback) {
        super(callback);
    }

    public DouYinQueryBindWillTask addData(String openId) {
        mOpenId = openId;
        return this;
    }

    @Override
    public void execute() {
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "GET";
        item.url = buildUrl();
        item.bSync = true;
        item.leftRetry = 0;
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String result, String transParam) {
                UniSdkUtils.d(TAG, MSG_PREFIX + "processResult: " + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            // A code-0 response without "data" throws and is reported as a
                            // failure.
                            JSONObject data = jsonObject.getJSONObject("data");
                            // optBoolean returns false when "is_agree" is absent, so a missing
                            // flag reaches onSuccess as false rather than as a failure.
                            Boolean isAgree = data.optBoolean("is_agree");
                            mCallback.onSuccess(isAgree);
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
        // Queued on the shared "PAY" queue.
        HTTPQueue.getInstance("PAY").addItem(item);
    }


    private String buildBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("open_id", mOpenId);
            DouyinLinkUtils.addCommonBodyParams(body);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    // GET request: the parameters go into the query string
    private String buildUrl() {
        JSONObject qs = new JSONObject();
        try {
            // A null mOpenId makes put remove the key, so the query string then carries only the
            // common parameters.
            qs.put("open_id", mOpenId);

            DouyinLinkUtils.addCommonBodyParams(qs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String baseUrl = buildBaseUrl();
        StringBuilder finalUrl = new StringBuilder(baseUrl);
        String qsStr = NetUtils.encodeQs(qs, "UTF-8");
        // The separator logic matches the bind-status task: '&' when the base already has a query,
        // '?' otherwise, and nothing for an empty encoding.
        if (!TextUtils.isEmpty(qsStr)) {
            if (baseUrl.contains("?")) {
                finalUrl.append("&");
            } else {
                finalUrl.append("?");
            }
            finalUrl.append(qsStr);
        }
        return finalUrl.toString();
    }

    /**
     * The path replaces any path in SERVER_URL while keeping its scheme, authority and query.
     */
    private static String buildBaseUrl() {
        Uri uri = Uri.parse(Consts.SERVER_URL).buildUpon()
                .path("/api/douyin/query_role_auth_result")
                .build();
        return uri.toString();
    }
}
