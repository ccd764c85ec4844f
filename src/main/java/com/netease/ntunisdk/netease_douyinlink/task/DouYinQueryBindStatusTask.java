/*
 * Asks the server whether a game role is bound, via a GET to query_role_bind_status with role_id,
 * open_id and the common parameters in the query string. The response's data.has_bound and
 * data.manager_url are copied into a BindStatusResp for onSuccess. addData must run before
 * execute, because buildUrl reads both fields when the item is created. A failure of any kind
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
import com.netease.ntunisdk.netease_douyinlink.task.net.NetUtils;
import com.netease.ntunisdk.netease_douyinlink.task.resp.BindStatusResp;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinQueryBindStatusTask extends BaseTask<BindStatusResp> {

    public static final String MSG_PREFIX = "QueryBindStatusTask: ";
    public static final String TAG = "GameRoleService";

    private String mRoleId;
    private String mOpenId;

    public DouYinQueryBindStatusTask(ServerApiCallback<BindStatusResp> callback) {
        super(callback);
    }

    public DouYinQueryBindStatusTask addData(String roleId, String openId) {
        mRoleId = roleId;
        mOpenId = openId;
        return this;
    }

    @Override
    public void execute() {
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        // GET carries no body; the parameters travel in the URL that buildUrl assembles.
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
                            // A missing "data" object throws and ends in the failure branch below.
                            JSONObject data = jsonObject.getJSONObject("data");
                            BindStatusResp resp = new BindStatusResp();
                            // optBoolean yields false when "has_bound" is missing, so an
                            // incomplete response reads as not bound; a missing manager_url
                            // becomes "".
                            resp.hasBound = data.optBoolean("has_bound");
                            resp.managerUrl = data.optString("manager_url");
                            mCallback.onSuccess(resp);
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
            body.put("role_id", mRoleId);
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
            qs.put("role_id", mRoleId);
            qs.put("open_id", mOpenId);

            // The common parameters go into the same object, so they are encoded into the query
            // string alongside role_id and open_id.
            DouyinLinkUtils.addCommonBodyParams(qs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String baseUrl = buildBaseUrl();
        StringBuilder finalUrl = new StringBuilder(baseUrl);
        String qsStr = NetUtils.encodeQs(qs, "UTF-8");
        // The separator is added only for a non-empty query string, so an empty encoding leaves
        // the base URL without a trailing '?'.
        if (!TextUtils.isEmpty(qsStr)) {
            // buildUpon keeps any query already in SERVER_URL; in that case, for example
            // ".../query_role_bind_status?a=1", the new pairs are joined with '&' instead of a
            // second '?'.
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
     * Static because it depends only on Consts.SERVER_URL; the path replaces any path in that
     * base.
     */
    private static String buildBaseUrl() {
        Uri uri = Uri.parse(Consts.SERVER_URL).buildUpon()
                .path("/api/douyin/query_role_bind_status")
                .build();
        return uri.toString();
    }
}
