/*
 * Connects the GBCommonSDK host SDK to the UniSDK channel framework as the "netease_douyin_link"
 * channel. init starts GBCommonSDK once, and on success onDouyinInitSuccess sets up CloudGame,
 * publishes shared SdkMgr properties and registers a logout observer. extendFunc parses a JSON
 * request and routes it by methodId, either to handlers here or to CloudGame and GameRoleService.
 * Every asynchronous result returns to the game as a JSON envelope built by onExtendFuncCall.
 * Login-plugin results instead go back through SdkMgr.ntExtendFunc as "loginPluginCallback".
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;
import com.netease.ntunisdk.netease_douyinlink.StubSdkBase;
import com.netease.ntunisdk.netease_douyinlink.handler.LogoutDoneHandler;
import com.netease.ntunisdk.netease_douyinlink.handler.WebViewHandler;
import com.netease.ntunisdk.netease_douyinlink.ttgame.Callback;
import com.netease.ntunisdk.netease_douyinlink.ttgame.CloudGame;
import com.netease.ntunisdk.netease_douyinlink.ttgame.GameRoleService;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkDouyinLink extends StubSdkBase {
	public static final String TAG = "UniSDK NeteaseDouyinLink";
	private static final String VER = "2.4.1.0(3)";
	private static final String CHANNEL = "netease_douyin_link";
	private static final String IS_RUNNING_CLOUD = "IS_RUNNING_CLOUD"; // 通用属性，Int 0 or 1:1 representing is running on cloud
	private static final String LAUNCH_SCENE = "LAUNCH_SCENE"; // 通用属性，String
	private static final String DOUYIN_APK_ATTRIBUTION = "DOUYIN_APK_ATTRIBUTION"; // 通用属性，String,获取抖音快游戏包归因
	/**
	 * Assigned in the constructor, so getInst returns null until an instance exists, and the most
	 * recently constructed instance wins.
	 */
	private static volatile SdkDouyinLink sInst = null;

	public static SdkDouyinLink getInst() {
		return sInst;
	}
	
	public Context getCtx() {
		return myCtx;
	}
	
	public Activity getAct() {
		// The cast throws ClassCastException if the context passed to the constructor is not an
		// Activity; init and onDouyinInitSuccess make the same cast.
		return (Activity) myCtx;
	}
	
	public SdkDouyinLink(Context context) {
		super(context);
		setPropInt("LOGIN_PLUGIN_PRIORITY", 2);//设置插件登录优先级2
		setFeature("INNER_MODE_NO_PAY", true);
		setFeature("INNER_MODE_SECOND_CHANNEL", true);
		sInst = this;
	}

	@Override
	public void init(final OnFinishInitListener onFinishInitListener) {
		UniSdkUtils.d(TAG, "init..." + VER);

		// 已经初始化过则直接返回成功
		if (GBCommonSDK.isInited()) {
			// When GBCommonSDK is already initialised, the post-init wiring still runs on this
			// instance before success (status 0) is reported.
			onDouyinInitSuccess();
			onInitFinish(onFinishInitListener, 0);
			return;
		}

		GBCommonSDK.init((Activity) myCtx, new InitCallback() {
			@Override
			public void onSuccess() {
				onDouyinInitSuccess();
				onInitFinish(onFinishInitListener, 0);
			}

			@Override
			public void onFailed(int ret, String msg) {
				UniSdkUtils.e(TAG, "init failed: " + ret + " " + msg);
				// On failure the listener gets status 1 and onDouyinInitSuccess is skipped, so
				// CloudGame is never initialised and the cloud properties stay unset.
				onInitFinish(onFinishInitListener, 1);
			}
		});
	}

	private void onInitFinish(OnFinishInitListener onFinishInitListener, int status) {
		// A null listener is tolerated: initialisation still happens, but nobody is notified.
		if (onFinishInitListener == null) {
			return;
		}

		onFinishInitListener.finishInit(status);
	}

	private void onDouyinInitSuccess() {
		UniSdkUtils.d(TAG, "onDouyinInitSuccess");
		DouyinLinkUtils.applyServerUrl();
		GBCommonSDK.setGameActivity((Activity) myCtx);
		// CloudGame receives its context before its init call, and any results from that init are
		// forwarded to the game through onExtendFuncCall.
		CloudGame.getInst().setCtx(myCtx);
		CloudGame.getInst().init(new Callback() {
			@Override
			public void onFinish(String methodId, JSONObject result, int errCode, String errMsg) {
				onExtendFuncCall(methodId, result, errCode, errMsg);
			}
		});

		// The boolean is stored as an int property, for example running on cloud gives
		// IS_RUNNING_CLOUD = 1.
		SdkMgr.getInst().setPropInt(IS_RUNNING_CLOUD, (CloudGame.getInst().isRunningCloud() ? 1 : 0));
		SdkMgr.getInst().setPropStr(LAUNCH_SCENE, CloudGame.getInst().getLaunchScene());
		SdkMgr.getInst().setPropStr(DOUYIN_APK_ATTRIBUTION, DouyinLinkUtils.getApkAttributionEx());
		GameRoleService.getInst().douYinAuthInfoDelegate();
		// The observer clears the stored auth info on every logout, whatever the code.
		LogoutDoneHandler.replaceLogoutDoneListener();
		LogoutDoneHandler.addObserver(new OnLogoutDoneListener() {
			@Override
			public void logoutDone(int code) {
				UniSdkUtils.d(TAG, "observer logoutDone code:" + code);
				GameRoleService.getInst().clearDouYinAuthInfo();
			}
		});
	}

	@Override
	public void extendFunc(String params) {
		// Every exception is only logged, so malformed JSON or a missing methodId produces no
		// callback to the game.
		try {
			innerExtendFunc(params);
		} catch (Exception e) {
			UniSdkUtils.e(TAG, e.getMessage());
		}
	}

	private void innerExtendFunc(String params) throws Exception {
		JSONObject data = new JSONObject(params);
		String channel = data.optString("channel");
		// methodId is required (getString throws if it is absent), while channel is optional and
		// only logged.
		final String methodId = data.getString("methodId");
		UniSdkUtils.d(TAG, "innerExtendFunc: " + methodId + " " + channel);
		if ("loginPlugin".equals(methodId)) { // 抖音登录插件
			int loginDoneCode = data.getInt("loginDoneCode");
			// Cloud login runs only when all three conditions hold; for example code 0 off cloud
			// is echoed straight back as onLoginDone(0), and any non-zero code is echoed
			// unchanged.
			if (loginDoneCode == 0 && DouyinLinkUtils.isNeteaseChannel() && CloudGame.getInst().isRunningCloud()) {
				onLoginPlugin();
			} else {
				onLoginDone(loginDoneCode);
			}
		} else if ("getApkAttribution".equals(methodId)) { // 查询抖音快游戏包归因
			String apkAttribution = DouyinLinkUtils.getApkAttributionEx();
			// The property is refreshed on every query, so it always matches the value just
			// returned.
			SdkMgr.getInst().setPropStr(DOUYIN_APK_ATTRIBUTION, apkAttribution);
			JSONObject result = new JSONObject();
			result.put("apk_attribution", apkAttribution);
			onExtendFuncCall(methodId, result, 0, "success");
		} else if ("douyinOpenBindManager".equals(methodId)) { //拉起抖音绑定管理界面
			GameRoleService.getInst().douyinBindManage(data, new GameRoleService.BindManageCallback() {
				@Override
				public void onFinish(int errorCode, String errorMsg) {
					UniSdkUtils.d(TAG, "douyinBindManage onFinish: " + errorCode + ", " + errorMsg);
					onExtendFuncCall(methodId, null, errorCode, errorMsg);
				}
			});
		} else if ("ngwebview_notify_native".equals(methodId)) {
			// A missing reqData or an unrecognised inner methodId does nothing and sends no
			// callback; callback_id defaults to an empty string.
			JSONObject reqData = data.optJSONObject("reqData");
			if (reqData != null) {
				String innerMethodId = reqData.optString("methodId");
				if ("DouyinBindRole".equals(innerMethodId)) {
					String callbackId = data.optString("callback_id", "");
					WebViewHandler.getInst().douyinBindRole(callbackId);
				}else if("closeWebView".equals(innerMethodId)){
					WebViewHandler.getInst().onCloseWebView();
				}
			}

		} else {
			// CloudGame is checked first, so a methodId that both services support goes to
			// CloudGame; one that neither supports is silently ignored.
			if (CloudGame.getInst().isSupportMethodId(methodId)) {
				CloudGame.getInst().extendFunc(methodId, data, new Callback() {
					@Override
					public void onFinish(String methodId, JSONObject result, int errCode, String errMsg) {
						onExtendFuncCall(methodId, result, errCode, errMsg);
					}
				});
			} else if (GameRoleService.getInst().isSupportMethodId(methodId)) {
				GameRoleService.getInst().extendFunc(methodId, data, new Callback() {
					@Override
					public void onFinish(String methodId, JSONObject result, int errCode, String errMsg) {
						onExtendFuncCall(methodId, result, errCode, errMsg);
					}
				});
			}
		}
	}

	/**
	 * extendFunc执行结果回调
	 */
	private void onExtendFuncCall(String methodId, JSONObject result, int errCode, String errMsg) {
		try {
			// respCode and respMsg are fixed at 0 and "success", so the real outcome is carried
			// only in errorCode and errorMsg; the "result" key is omitted when result is null.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("channel", getChannel());
			jsonObject.put("methodId", methodId);
			if(result!=null){
				jsonObject.put("result", result);
			}
			jsonObject.put("respCode", 0);
			jsonObject.put("respMsg", "success");
			jsonObject.put("errorCode", errCode);
			jsonObject.put("errorMsg", errMsg);
			UniSdkUtils.d(TAG, "onExtendFuncCall: " + jsonObject.toString());
			extendFuncCall(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 云游戏环境下发起登录，结果通过onLoginDone回传
	 */
	private void onLoginPlugin() {
		UniSdkUtils.d(TAG, "onLoginPlugin...");
		// The callback's boolean is mapped to loginDoneCode 0 on success and 10 on failure; the
		// cloud's own ret code is only logged.
		CloudGame.getInst().login(new CloudGame.CGLoginCallback() {
			@Override
			public void onFinish(boolean bSuccess, int ret, String msg) {
				UniSdkUtils.d(TAG, "onLoginPlugin: " + bSuccess + ", code:" + ret + ", msg:" + msg);
				if (bSuccess) {
					onLoginDone(0);
				} else {
					onLoginDone(10);
				}
			}
		});
	}

	private void onLoginDone(int code) {
		UniSdkUtils.d(TAG, "onLoginDone code: " + code);
		try {
			JSONObject jo = new JSONObject();
			// The code is sent back through SdkMgr.ntExtendFunc under methodId
			// "loginPluginCallback", not through extendFuncCall.
			jo.put("methodId", "loginPluginCallback");
			jo.put("loginDoneCode", code);
			SdkMgr.getInst().ntExtendFunc(jo.toString());
		} catch (JSONException e) {
			UniSdkUtils.e(TAG, e.getMessage());
		}
	}

	@Override
	protected void gameLoginSuccess() {
		super.gameLoginSuccess();
		// The logout listener replacement is applied again after each successful game login, as
		// well as during init.
		LogoutDoneHandler.replaceLogoutDoneListener();
		if (CloudGame.getInst().isRunningCloud()) {
			JSONObject jsonObject = new JSONObject();
			// Role id and name come from the user-info properties and default to an empty string;
			// a JSONException while building the request is ignored, so a partial object may still
			// be sent.
			String roleId = SdkMgr.getInst().getPropStr("USERINFO_UID", "");
			String roleName = SdkMgr.getInst().getPropStr("USERINFO_NAME", "");
			try {
				jsonObject.put("methodId", "reportGameRoleOnCloud");
				jsonObject.put("roleID", roleId);
				jsonObject.put("roleName", roleName);
			} catch (JSONException e) {

			}
			GameRoleService.getInst().reportGameRole("reportGameRoleOnCloud", jsonObject, new Callback() {
				@Override
				public void onFinish(String methodID, JSONObject result, int ret, String msg) {
					// The report result is written only to the local log and the cloud game log,
					// and is never passed back to the game.
					UniSdkUtils.d(TAG, "reportGameRoleOnCloud: " + methodID + " " + result + " " + ret + " " + msg);
					CloudGame.getInst().cloudGameLog("[reportGameRoleOnCloud] "+ methodID + " " + result + " " + ret + " " + msg);
				}
			});
		}
	}

	@Override
	public String getChannel() {
		return CHANNEL;
	}

	@Override
	public String getSDKVersion() {
		// The same VER string is returned as both the SDK version and the UniSDK version.
		return VER;
	}

	@Override
	protected String getUniSDKVersion() {
		return VER;
	}
}
