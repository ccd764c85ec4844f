/*
 * Works as a login channel that succeeds at once with fixed literal values, and runs a separate
 * flow that fetches an auth token. showChannelAuthLoadingDialog waits a configured delay and shows
 * a progress dialog. It then either asks the game for the token through extendFuncCall or POSTs a
 * signed request itself. Both paths end in onCbgChannelAuthResult, reached through extendFunc or
 * handleToken, which closes the dialog, reports to the registered IChannelAuthCallBack and, for a
 * pending H5 URL, reopens that URL with the token. The static isCbgStartUp flag is shared with the
 * auth activity, and while it is set each resume arms a thirty-minute timer that clears it.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.netease.ntunisdk.activity.ChannelAuthActivity;
import com.netease.ntunisdk.activity.ChannelAuthH5Activity;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkChannelAuth extends SdkBase {

	public static final String CHANNEL = "channel_auth";
	
	private static final String TAG = "UniSDK SdkChannelAuth";
	private static final String SDK_VER = "1.0.6";

	/**
	 * Tags the client_sauth request as its transParam, so httpCb handles only replies carrying
	 * this tag.
	 */
	public static final String CHANNEL_AUTH_HTTP = "CHANNEL_AUTH_HTTP";
	//判断渠道是否取cas自行授权,1为渠道取服务端自行授权
	public final static String CHANNEL_AUTH_MODE = "CHANNEL_AUTH_MODE";
	//判断中心给的渠道是否是聚峰渠道:true 是
	public static boolean isJfSauth = false;
	
	//用于判断是否启动过程
	public static boolean isCbgStartUp = false;

	public static final String CHANNEL_HUAWEI = "huawei";
	public static final String CHANNEL_XIAOMI = "xiaomi_app";
	public static final String CHANNEL_VIVO = "nearme_vivo";

	/**
	 * Built lazily on the UI thread by showChannelAuthLoadingDialog; onCbgChannelAuthResult
	 * dismisses and nulls it, so the next show builds a fresh dialog.
	 */
	private ProgressDialog mChannelAuthLoadingDialog; //自授权进度条
	/**
	 * Non-null only while a countdown runs; startSchedule checks it so repeated resumes never
	 * stack timers.
	 */
	private CountDownTimer mStartUpTimer;
	private static SdkChannelAuth sInst;

	/** The loaded plug-in, for the auth screens. */
	public static SdkChannelAuth getInst() {
		return sInst;
	}

	/**
	 * Only a code of 200 with a non-empty unisdk_login_json yields a token, read from the JSON
	 * inside the Base64 field. Any parse or decode error leaves the token empty, and handleToken
	 * reports that as failure. An empty result returns before handleToken, so no auth result is
	 * reported for it.
	 */
	private HTTPCallback httpCb = new HTTPCallback() {
		@Override
		public boolean processResult(String result, String transParam) {
			UniSdkUtils.i(TAG, String.format("processResult transParam=%s", transParam));
			if (!TextUtils.isEmpty(result)) {
				if (CHANNEL_AUTH_HTTP.equals(transParam)) {
					String token = "";
					try {
						JSONObject object = new JSONObject(result);
						int code = object.optInt("code");
						if (200 == code) {
							String loginJsonStr = object.optString("unisdk_login_json");
							if (!TextUtils.isEmpty(loginJsonStr)) {
								// Example: a field holding Base64 of {"token":"t1"} decodes to
								// that JSON and gives token t1.
								loginJsonStr = new String(Base64.decode(loginJsonStr, Base64.DEFAULT), "UTF-8");
								JSONObject loginJson = new JSONObject(loginJsonStr);
								token = loginJson.optString("token");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					handleToken(token);
				}
				return false;
			}
			return true;
		}
	};

	public SdkChannelAuth(Context ctx) {
		super(ctx);

		setPropInt("INNER_MODE_SECOND_CHANNEL", 1);

		setPropInt("INNER_MODE_NO_PAY", 1);
		// The last constructed instance wins, and getInst returns null until one exists.
		sInst = this;
	}


	@Override
	public void init(OnFinishInitListener initListner) {
		initListner.finishInit(2);
	}

	@Override
	public void login() {
		setPropStr("UIN", "ChannelAuthUid");
		setPropStr("SESSION", "ChannelAuthSession");
		setPropInt("LOGIN_STAT", 1);
		// Login completes synchronously, so getLoginUid and getLoginSession return the fixed
		// strings once hasLogin is true.
		loginDone(0);
	}

	@Override
	public void logout() {

	}

	@Override
	public void openManager() {

	}

	@Override
	public void checkOrder(OrderInfo info) {

	}

	@Override
	public String getChannel() {
		return CHANNEL;
	}

	@Override
	public String getLoginUid() {
		return hasLogin() ? getPropStr("UIN") : "";
	}

	@Override
	public String getLoginSession() {
		// Before login the uid is empty and the session reads not_login.
		return hasLogin() ? getPropStr("SESSION") : "not_login";
	}

	@Override
	public void upLoadUserInfo() {}
	
	@Override
	public String getSDKVersion() {
		return SDK_VER;
	}

	@Override
	protected String getUniSDKVersion() {
		return SDK_VER;
	}

	@Override
	public void sdkOnResume() {
		UniSdkUtils.d(TAG, "sdkOnResume");
		super.sdkOnResume();
		// startSchedule ignores the call while a timer runs, so the window counts from the first
		// resume, not the latest.
		if (isCbgStartUp) {
			startSchedule();
		}
	}

	@Override
	public void exit() {
		//重置变量
		isCbgStartUp = false;
		mChannelAuthLoadingDialog = null;
		cancelSchedule();
		super.exit();
	}

	private void startSchedule() {
		if (mStartUpTimer == null) {
			// Total and interval are both 1800000 ms, which is 30 minutes; the timer exists for
			// its onFinish, which ends the start-up window.
			mStartUpTimer = new CountDownTimer(1800000, 1800000) {
				@Override
				public void onTick(long millisUntilFinished) {
					UniSdkUtils.d(TAG, "onTick....");
				}

				@Override
				public void onFinish() {
					UniSdkUtils.d(TAG, "onFinish....");
					isCbgStartUp = false;
					// cancelSchedule nulls mStartUpTimer, so a later startSchedule can build a fresh timer.
					cancelSchedule();
				}
			};
			mStartUpTimer.start();    // 一定要开始才行！！
		}
	}

	/**
	 * Does nothing when no timer runs; otherwise it stops the timer and nulls the field so
	 * startSchedule can build a new one.
	 */
	public void cancelSchedule() {
		if (mStartUpTimer != null) {
			UniSdkUtils.d(TAG, "cancelSchedule....");
			mStartUpTimer.cancel();
			mStartUpTimer = null;
		}
	}

	@Override
	public void extendFunc(String jsonStr) {
		try {
			UniSdkUtils.d(TAG, "extendFunc:" + jsonStr);
			JSONObject json = new JSONObject(jsonStr);
			String methodId = json.optString("methodId");

			if ("finishJfSauth".equalsIgnoreCase(methodId)) {
				// A missing isJfSauth reads as false. The auth activity opens only during
				// start-up; otherwise the flag is just stored.
				isJfSauth = json.optBoolean("isJfSauth");
				if (isCbgStartUp) {
					Intent intent =  new Intent(myCtx, ChannelAuthActivity.class);
					intent.putExtra("startByUniSDK", 1);
					HookManager.startActivity(myCtx, intent);
				} 
			} else if ("cbgChannelAuthResult".equalsIgnoreCase(methodId)) {
				//一键进游戏返回中心
				onCbgChannelAuthResult(json);
			} else if ("oppoH5ChannelAuth".equalsIgnoreCase(methodId)) {
				//oppo H5 自动登录开始
				oppoH5ChannelAuth(json);
			}
			
		} catch (JSONException e) {
			UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
		}
	}

	/**
	 * A missing code defaults to 1, so a game reply that has a token but no code counts as
	 * success. Only a non-empty token with a non-zero code ends the start-up window.
	 */
	private void onCbgChannelAuthResult(JSONObject returnJson) {
		String token = returnJson.optString("token");
		int code = returnJson.optInt("code", 1);
		UniSdkUtils.d(TAG, "onCbgChannelAuthResult hasToken:" + !TextUtils.isEmpty(token) + ", code:" + code);
		
		// Closed on every result, success or failure, so the loading screen never outlives a
		// reply.
		if (mChannelAuthLoadingDialog != null) {
			mChannelAuthLoadingDialog.dismiss();
			mChannelAuthLoadingDialog = null;
		}
		
		//重置变量
		if (!TextUtils.isEmpty(token) && code != 0) {
			//对于成功的，isCbgStartUp置为false，并取消定时器
			isCbgStartUp = false;
			cancelSchedule();
			UniSdkUtils.d(TAG, "reset state");
		}
		// The callback gets the raw token and code even on failure, where the token is empty.
		if (mAuthCallBack != null) {
			mAuthCallBack.authCallBack(token, code);
		} else {
			UniSdkUtils.e(TAG, "mAuthCallBack null");
		}
		
		//oppo H5 最后处理到H5的登录状态
		if (!TextUtils.isEmpty(ChannelAuthH5Activity.getUrl())) {
			if (!TextUtils.isEmpty(token) && code != 0) {
				//进入登录成功的逻辑，将带token的地址在WebView中打开
				JSONObject json = new JSONObject(); 
				try {
					json.put("methodId", "NGWebViewOpenURL");
					String url = ChannelAuthH5Activity.getUrl();
					// The stored URL is decoded first, then the token is appended with & when a
					// query exists, else with ?. For example, /p?a=1 becomes /p?a=1&cbgToken=T.
					url = URLDecoder.decode(url, "UTF-8");
					if (url.contains("?")) {
						url = url + "&cbgToken=" + token;
					} else {
						url = url + "?cbgToken=" + token;
					}
					json.put("URLString", url);
					
					json.put("navigationBarVisible", 1);
					json.put("additionalUserAgent", "unisdk_channel_auth/h5");
					
					// The open request goes through SdkMgr, not this plug-in, with the navigation
					// bar shown and a custom user-agent suffix.
					SdkMgr.getInst().ntExtendFunc(json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(myCtx, myCtx.getResources().getString(ResIdReader.getStringId(myCtx, "h5_cbg_auth_failed")), Toast.LENGTH_LONG).show();
			}
			
			ChannelAuthH5Activity.setUrl(null);
		}
		
	}

	private void oppoH5ChannelAuth(JSONObject json) {
		String url = json.optString("url", "https://h5-auth.example");
		try {
			// Percent-encoding keeps the target URL's own ? and & inside the single url parameter
			// of the deep link into this package. A missing url falls back to the default.
			String uriStr = URLEncoder.encode(url, "UTF-8");
			String uri = "cbg-ingame://" + myCtx.getPackageName() + "/h5auth?url=" + uriStr;
			Uri data = Uri.parse(uri);
			HookManager.startActivity(myCtx, new Intent(Intent.ACTION_VIEW, data));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits CBG_LOADING_TIME seconds (default 1, so 1000 ms) on a Handler bound to the calling
	 * thread's looper, then shows the dialog and starts the token request. A null context skips
	 * both.
	 */
	public void showChannelAuthLoadingDialog() {
		UniSdkUtils.d(TAG, "showChannelAuthLoadingDialog...");
		final boolean cancelable = SdkMgr.getInst().hasFeature("CBG_PROGRESS_CANCELABLE");
		if (null != myCtx) {
			int loadTime = SdkMgr.getInst().getPropInt("CBG_LOADING_TIME", 1);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// An existing dialog is reused, so a second call before any result shows it
					// again and starts a second request.
					if (mChannelAuthLoadingDialog == null) {
						mChannelAuthLoadingDialog = new ProgressDialog(myCtx);
						mChannelAuthLoadingDialog.setMessage(myCtx.getResources().getString((ResIdReader.getStringId(myCtx, "unisdk_cbg_auth_loading"))));
						mChannelAuthLoadingDialog.setCancelable(cancelable);
    					//H5 KEY BACK BTN CLICK
    					if (cancelable) {
        					// Backing out of the dialog tells the game the request was cancelled;
        					// touches outside it never cancel.
        					mChannelAuthLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        						@Override
        						public void onCancel(DialogInterface dialog) {
        							((SdkBase) SdkMgr.getInst()).extendFuncCall("{\"methodId\": \"cbgChannelAuthRequestCanceled\"}");
        						}
        					});
    					} 
						mChannelAuthLoadingDialog.setCanceledOnTouchOutside(false);
					}
					mChannelAuthLoadingDialog.show();

					// Mode 1 fetches the token here. Any other value, including the default 0,
					// leaves the fetch to the game, which answers through cbgChannelAuthResult.
					if (SdkMgr.getInst().getPropInt(CHANNEL_AUTH_MODE, 0) == 1) {
						SdkChannelAuth.this.getTokenByClientSauth();
					} else {
						// 通知游戏，由游戏端施行逻辑
						SdkChannelAuth.this.notifyGame();
					}
				}
			}, loadTime * 1000);
		}
	}

	// 通知游戏调接口token
	private void notifyGame() {
		try {
			JSONObject object = new JSONObject();
			object.putOpt("methodId", "cbgChannelAuthRequest");
			((SdkBase) SdkMgr.getInst()).extendFuncCall(object.toString());
		} catch (JSONException e) {
			Log.d(TAG, "channelLoginAndJfSauth exception:" + e.getMessage());
		}
	}

	/**
	 * Every failure before the request is queued calls handleToken with an empty string, so the
	 * dialog still closes and the callback sees code 0.
	 */
	private void getTokenByClientSauth() {
		String gas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
		if (TextUtils.isEmpty(gas3Url)) {
			UniSdkUtils.d(TAG, "UNISDK_JF_GAS3_URL is empty");
			handleToken("");
		} else {
			UniSdkUtils.d(TAG, "UNISDK_JF_GAS3_URL:" + gas3Url);
			StringBuilder sb = new StringBuilder(gas3Url);
			// The path is joined with exactly one slash: both base/ and base give
			// base/client_sauth.
			if (gas3Url.endsWith("/")) {
				sb.append("client_sauth");
			} else {
				sb.append("/client_sauth");
			}
			gas3Url = sb.toString();


			String sauthJson = SdkMgr.getInst().getPropStr("SAUTH_JSON");
			JSONObject bodyJson = null;
			try {
				// If SAUTH_JSON does not parse as an object, bodyJson stays null and the request
				// is abandoned. An exception after parsing leaves bodyJson set, so a partly filled
				// body is still sent.
				bodyJson = new JSONObject(sauthJson);
				bodyJson.put("hostid", SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0));

				String ip = SdkMgr.getInst().getPropStr("LOCAL_IP");
				ip = TextUtils.isEmpty(ip) ? "127.0.0.1" : ip;
				bodyJson.put("ip", ip);

				bodyJson.put("deviceid", getPropStr("DEVICE_ID"));
				bodyJson.put("cbg_verify", true);

				String loginChnl = SdkMgr.getInst().getChannel();
				// Only the three channel constants add a display_name, and the third also adds
				// package and device details under cbg_user_info.
				if (CHANNEL_HUAWEI.equals(loginChnl)) {
					bodyJson.put("display_name", SdkMgr.getInst().getPropStr("HW_DISPLAY_NAME", ""));
				} else if (CHANNEL_XIAOMI.equals(loginChnl)) {
					bodyJson.put("display_name", SdkMgr.getInst().getPropStr("MI_DISPLAY_NAME", ""));
				} else if (CHANNEL_VIVO.equals(loginChnl)) {
					bodyJson.put("display_name", SdkMgr.getInst().getPropStr("USR_NAME", ""));
					JSONObject cbg_user_info = new JSONObject();
					cbg_user_info.put("game_package", UniSdkUtils.getAppPackageName(myCtx));
					cbg_user_info.put("android_version", UniSdkUtils.getMobileVersion());
					cbg_user_info.put("model", UniSdkUtils.getMobileModel());
					bodyJson.put("cbg_user_info", cbg_user_info);
				}
			} catch (Exception e) {
				UniSdkUtils.d(TAG, "sauthJson exception:" + e.getMessage());
			}

			if (bodyJson == null) {
				UniSdkUtils.d(TAG, "clientSauth bodyJson is empty");
				handleToken("");
			} else {
				HTTPQueue.QueueItem mItem = HTTPQueue.NewQueueItem();
				mItem.method = "POST";
				mItem.url = gas3Url;
				mItem.bSync = true;
				mItem.setBody(bodyJson.toString());
				mItem.callback = httpCb;
				mItem.transParam = CHANNEL_AUTH_HTTP;

				// The signature is HMAC-SHA256 over Crypto.getSignSrc of method, URL and body,
				// sent as X-Client-Sign. Without a key the request is never queued.
				String key = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
				if (!TextUtils.isEmpty(key)) {
					try {
						Map<String, String> headMap = new HashMap<String, String>();
						String datas = Crypto.getSignSrc(mItem.method, gas3Url, bodyJson.toString());
						String sign = Crypto.hmacSHA256Signature(key, datas);
						headMap.put("X-Client-Sign", sign);
						mItem.setHeaders(headMap);
						HTTPQueue.getInstance("UniSDK").addItem(mItem);
					} catch (Exception e) {
						UniSdkUtils.d(TAG, "hmacSHA256Signature exception:" + e.getMessage());
						handleToken("");
					}
				} else {
					UniSdkUtils.d(TAG, "JF_CLIENT_KEY empty");
					handleToken("");
				}
			}
		}
	}

	// 将token结果转到UI线程处理
	private void handleToken(String token) {
		// A non-empty token becomes code 1 and an empty one code 0, which onCbgChannelAuthResult reads
		// as success or failure.
		final JSONObject json = new JSONObject();
		try {
			if(!TextUtils.isEmpty(token)){
				json.put("token", token);
				json.put("code", 1);
			} else {
				json.put("code", 0);
			}

			// myCtx must be an Activity, or the cast throws. onCbgChannelAuthResult touches the dialog
			// and shows a Toast, so it is posted to the UI thread whatever thread calls this.
			((Activity) myCtx).runOnUiThread(new Runnable(){
				@Override
				public void run() {
					onCbgChannelAuthResult(json);
				}});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Until it is set, results are only logged.
	 */
	private IChannelAuthCallBack mAuthCallBack;
	public void setAuthCallBack(IChannelAuthCallBack authCallBack) {
		this.mAuthCallBack = authCallBack;
	}
}
