/*
 * Connects the Douyin role binding flow to an in-game web view that is driven through JSON
 * commands passed to SdkMgr.ntExtendFunc. A lazily created singleton keeps two pieces of shared
 * state: the bind-manage callback and the callback id from the web page. openNgWebView stores the
 * callback and asks the SDK to open the URL. douyinBindRole stores the page's callback id, runs
 * GameRoleService.reportGameRole and sends the resulting code back to the page. onCloseWebView
 * reports the close to the stored callback once and notifies GameRoleService.
 */
package com.netease.ntunisdk.netease_douyinlink.handler;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.ttgame.GameRoleService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewHandler {

    private static final String TAG = "UniSDK NeteaseDouyinLink";
    private static final String MSG_PREFIX = "WebViewHandler: ";

    /**
     * volatile is required by the double-checked locking in getInst, so that other threads never
     * see a partly constructed instance.
     */
    private static volatile WebViewHandler sInst;

    /**
     * Starts empty, so a callbackToNgWebView before any douyinBindRole sends an empty callback_id.
     */
    private String mCallbackId = "";
    /**
     * Set by openNgWebView and cleared by onCloseWebView; it decides whether a close counts as an
     * interrupted bind.
     */
    private GameRoleService.BindManageCallback mBindManageCallback;

    private WebViewHandler() {
    }

    public static WebViewHandler getInst() {
        if (sInst == null) {
            synchronized (WebViewHandler.class) {
                if (sInst == null) {
                    sInst = new WebViewHandler();
                }
            }
        }

        return sInst;
    }

    public void openNgWebView(String url, GameRoleService.BindManageCallback callback) {
        UniSdkUtils.d(TAG, MSG_PREFIX + "Enter openNgWebView: " + url);

        // Replaces any earlier callback without finishing it.
        mBindManageCallback = callback;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodId", "NGWebViewOpenURL");
            jsonObject.put("URLString", url);
            jsonObject.put("navigationBarVisible", "1");

            // A JSONException is only logged, and the callback stays stored even though no web
            // view was requested.
            SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, MSG_PREFIX + e.getMessage());
        }
    }

    public void douyinBindRole(final String callbackId) {
        UniSdkUtils.d(TAG, MSG_PREFIX + "Enter douyinBindRole: " + callbackId);

        // Overwritten on each call, so the result is sent with the most recent callback id.
        mCallbackId = callbackId;

        GameRoleService.ReportGameRoleCallback reportGameRoleCallback = new GameRoleService.ReportGameRoleCallback() {
            @Override
            public void onFinish(int code, String msg) {
                UniSdkUtils.d(TAG, MSG_PREFIX + "reportGameRole onFinish: " + code + ", " + msg);

                // 绑定流程结束，将结果回调给ng_webview
                Map<String, Object> fields = new HashMap<>();
                // For code 0 the page receives
                // {"code":0,"methodId":"NGWebViewCallbackToWeb","callback_id":<last id>}.
                fields.put("code", code);
                callbackToNgWebView(fields);
            }
        };

        GameRoleService.getInst().reportGameRole(reportGameRoleCallback);
    }

    public void callbackToNgWebView(Map<String, Object> callbackMap) {
        UniSdkUtils.d(TAG, MSG_PREFIX + "Enter callbackToNgWebView: " + callbackMap);

        try {
            // methodId and callback_id are put after copying the map, so keys with those names in
            // callbackMap are overwritten.
            JSONObject jsonObject = new JSONObject(callbackMap);
            jsonObject.put("methodId", "NGWebViewCallbackToWeb");
            jsonObject.put("callback_id", mCallbackId);

            SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, MSG_PREFIX + e.getMessage());
        }
    }

    public void onCloseWebView() {
        UniSdkUtils.d(TAG, MSG_PREFIX + "Enter onCloseWebView");

        // 关闭ngwebview视为中断绑定流程，返回关闭
        if (null != mBindManageCallback) {
            mBindManageCallback.onFinish(0, "webview close");
            // Clearing the field makes a second close a no-op, so the callback is finished and
            // GameRoleService is notified only once per open.
            mBindManageCallback = null;

            GameRoleService.getInst().onCloseWebView();
        }
    }
}
