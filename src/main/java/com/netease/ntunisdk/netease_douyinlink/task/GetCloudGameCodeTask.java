/*
 * Requests a cloud-game code by POSTing risk information and a package type to the
 * get_cloud_game_code endpoint, returning data.open_id and data.game_code in a CloudGameCodeResp.
 * addData must run before execute, which reads both fields into the body. Code 0 with a "data"
 * object succeeds; all other responses, empty results and parse errors report onFailure(-5,
 * "server error").
 */
package com.netease.ntunisdk.netease_douyinlink.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.netease_douyinlink.Consts;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.resp.CloudGameCodeResp;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCloudGameCodeTask extends BaseTask<CloudGameCodeResp> {

    public static final String MSG_PREFIX = "CloudGameCodeTask: ";
    public static final String TAG = "Doulink";

    private String mRiskInfo;
    private int mOsdkPkgType;

    public GetCloudGameCodeTask(ServerApiCallback<CloudGameCodeResp> callback) {
        super(callback);
    }

    public GetCloudGameCodeTask addData(String riskInfo, int osdkPkgType) {
        mRiskInfo = riskInfo;
        // mOsdkPkgType defaults to 0 when addData is never called.
        mOsdkPkgType = osdkPkgType;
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
                UniSdkUtils.d(TAG, MSG_PREFIX + "processResult: " + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            // getJSONObject throws when "data" is missing, which sends the flow to
                            // the failure call.
                            JSONObject data = jsonObject.getJSONObject("data");
                            CloudGameCodeResp resp = new CloudGameCodeResp();
                            resp.openId = data.optString("open_id");
                            // optString turns missing fields into "", so a success can carry an
                            // empty game code.
                            resp.gameCode = data.optString("game_code");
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
            body.put("risk_info", mRiskInfo);
            // Stored as a JSON number, for example "osdk_pkg_type":2, not as a string.
            body.put("osdk_pkg_type", mOsdkPkgType);
            DouyinLinkUtils.addCommonBodyParams(body);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    private String buildUrl() {
        Uri uri = Uri.parse(Consts.SERVER_URL).buildUpon()
                .path("/api/douyin/get_cloud_game_code")
                .build();
        return uri.toString();
    }
}
