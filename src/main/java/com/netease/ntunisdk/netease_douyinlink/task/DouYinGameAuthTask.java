/*
 * Sends the player's agree or decline choice, with an extra JSON string, to the server's game-auth
 * endpoint as a POST and reports the outcome through a ServerApiCallback<Boolean>. Callers chain
 * addData before execute, because execute reads the stored fields while it builds the body. A
 * response whose "code" is 0 yields onSuccess(true); every other outcome yields onFailure(-5,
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

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinGameAuthTask extends BaseTask<Boolean>{

    public static final String MSG_PREFIX = "GameAuthTask: ";
    public static final String TAG = "Doulink";

    private boolean mIsAgree;

    private String mExtraJson;

    public DouYinGameAuthTask(ServerApiCallback<Boolean> callback) {
        super(callback);
    }

    /**
     * Returns this so a caller can write new DouYinGameAuthTask(cb).addData(true, json).execute().
     */
    public DouYinGameAuthTask addData(boolean isAgree, String extraJson) {
        mIsAgree = isAgree;
        mExtraJson = extraJson;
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
                // A null or empty result, unparsable JSON, a missing "code" (getInt throws) or a
                // nonzero code all fall through to the single onFailure(-5, ...) call below.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            mCallback.onSuccess(true);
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
        // The item goes onto the queue instance named "PAY", the same one every task in this
        // package uses.
        HTTPQueue.getInstance("PAY").addItem(item);
    }

    private String buildBody() {
        JSONObject body = new JSONObject();

        try {
            body.put("is_agree", mIsAgree);
            body.put("extra_json", mExtraJson);
            // Common parameters are added after the task's own keys, and JSONObject.put replaces
            // existing values, so a common key named "is_agree" or "extra_json" would win.
            DouyinLinkUtils.addCommonBodyParams(body);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    private String buildUrl() {
        // Uri.Builder.path replaces any path already in SERVER_URL instead of appending to it,
        // while scheme, authority and any query are kept.
        Uri uri = Uri.parse(Consts.SERVER_URL).buildUpon()
                .path("/api/douyin/game_auth")
                .build();
        return uri.toString();
    }
}
