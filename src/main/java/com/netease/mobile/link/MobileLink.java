/*
 * Entry point for the phone-binding SDK: a lazily created singleton that `init` must prepare
 * before any flow runs, since `init` stores the host `Activity` and fills the shared `LinkConfig`,
 * skin, sound and analytics state. The public verify, update, show and force-update calls differ
 * only in the type code they pass to `linkMobile`. `linkMobile` validates the user, logs analytics
 * events, opens `MobileLinkActivity`, and turns the inner `LinkCallback` outcomes into `(code,
 * result)` pairs for the caller's `Callback`. `checkGuideInLogin` opens the same activity with
 * type 11 and reduces its outcome to a pass or fail boolean.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mcount.MCountKeyData;
import com.netease.mobile.link.log.LinkLogger;
import com.netease.mobile.link.config.LinkConfig;
import com.netease.mobile.link.config.LinkPreferences;
import com.netease.mobile.link.skin.SkinManager;
import com.netease.mobile.link.e.CountryCodeStore;
import com.netease.mobile.link.util.CommonUtils;
import com.netease.mobile.link.relatelogin.CheckGuideCallback;
import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.relatelogin.UserConfig;
import com.netease.mobile.link.widget.AnalyticsHelper;
import com.netease.mobile.link.widget.SoundPlayer;

import java.util.HashMap;

/** 验证、更新与解绑操作 */
public class MobileLink {
  /**
   * Marked volatile so that a thread reading it without the lock in `getInst` sees a fully
   * constructed object.
   */
  private static volatile MobileLink instance = null;

  /**
   * Set only by `init`; `linkMobile` and `checkGuideInLogin` dereference it, so they need `init`
   * to have run first.
   */
  private Activity activity;

  private MobileLink() {
  }

  /**
   * 配置一键登录秘钥
   *
   * @param seckey 一键登录秘钥
   */
  public static void enableOnePass(String seckey) {
    // Stored as given in the shared `LinkConfig` singleton, with no check for null or empty.
    LinkConfig.getInstance().onePassKey = seckey;
  }

  public static MobileLink getInst() {
    // Double-checked locking: the outer check skips the lock once created, and the inner check
    // stops two racing threads from each building an instance.
    if (instance == null) {
      synchronized (MobileLink.class) {
        if (instance == null) {
          instance = new MobileLink();
        }
      }
    }

    return instance;
  }

  public static String getMobileLinkHost() {
    return LinkConstants.mobileLinkHost;
  }

  /** @return 运营端手机绑定SDK版本号 */
  public static String getVersion() {
    // Matches the "app_ver" value that `init` puts into the analytics basic event info.
    return "1.9.0";
  }

  /** 设置MCount host配置 */
  public static void setMCountHost(String host, String url, String subAppKey, String subBusiKey, String subBusiName) {
    // The two registrations are independent, so neither, either or both may run depending on which
    // arguments are non-empty.
    if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(url)) {
      MCountKeyData data = new MCountKeyData(LinkConstants.appKey, "mobile_link", host, url);
      AnalyticsHelper.getInstance().getCounter().addKeyData(data);
    }

    if (!TextUtils.isEmpty(subAppKey) && !TextUtils.isEmpty(subBusiKey) && !TextUtils.isEmpty(subBusiName)) {
      MCountKeyData data = new MCountKeyData(subAppKey, subBusiKey, subBusiName);
      AnalyticsHelper.getInstance().getCounter().addKeyData(data);
    }
  }

  public static void setMobileLinkHost(String host) {
    if (!TextUtils.isEmpty(host)) {
      LinkConstants.mobileLinkHost = "https://" + host;
    }
  }

  public static void setSkin(String skin) {
    LinkLogger.log("Enter setSkin : " + skin);
    // Only records the skin; it is applied by the next `init` or `updateSkin`.
    LinkConstants.skin = skin;
  }

  public static void updateSkin(Activity activity, String skin) {
    LinkLogger.log("Enter updateSkin : " + skin);
    LinkConstants.skin = skin;
    SkinManager.getInstance(activity).apply(activity, LinkConstants.skin);
  }

  /**
   * checkGuide SDK 内相关数据检查
   *
   * @param user 当前用户信息
   * @param cb 检查结果回调，返回 true 检查通过，可以进行登录；返回 false 不可登录，即强制手机绑定
   */
  public void checkGuideInLogin(final UserData user, final CheckGuideCallback cb) {
    LinkLogger.log("checkGuideInLogin... " + user);

    // Reads the handler stored by `setRelatedLoginHandler`.
    UserConfig config = LinkConfig.getInstance().relatedLoginHandler.getUserConfig();
    // Verification is needed only when guiding is on and related login is off; e.g. guide true and
    // related true gives false, so `cb` gets true at once and no UI opens.
    boolean needVerify =
        (config.mGuideRelatedMobile && !config.mRelatedLoginEnabled);

    if (!needVerify) {
      LinkLogger.log("checkGuideInLogin preCheckGuide: false");
      cb.onResult(true);
      return;
    }

    LinkConfig.getInstance().setUserData(user);

    LinkConstants.originalOrientation = this.activity.getRequestedOrientation();
    MobileLinkActivity.open(
        this.activity, 11, new LinkCallback() {
          private void notifyResult() {
            LinkConfig config = LinkConfig.getInstance();
            // Fails only when a guide response exists and forces the guide; a missing response
            // counts as passing.
            boolean result = !(config.guideResp != null && config.guideResp.isForceGuide());

            cb.onResult(result);
          }

          @Override
          public void onLogout() {
            LinkLogger.log("checkGuideInLogin onLogout");
            notifyResult();
          }

          @Override
          public void onError(int errNo) {
            LinkLogger.log("checkGuideInLogin onFailure: " + errNo);
            notifyResult();
          }

          @Override
          public void onSuccess(String str) {
            LinkLogger.log("checkGuideInLogin onSuccess: " + str);
            // Success passes without consulting `guideResp`.
            cb.onResult(true);
          }

          @Override
          public void onCancel() {
            LinkLogger.log("checkGuideInLogin onClose");
            notifyResult();
          }
        });
  }

  /**
   * 强制更新手机绑定信息
   *
   * @param userData 用户数据
   * @param callback 更新结果回调
   */
  public void forceUpdateMobileLink(final UserData userData, final Callback callback) {
    // Type 4 also requires `forceUpdateTicket`; without it, `linkMobile` finishes with 999.
    linkMobile(4, userData, callback);
  }

  /** 初始化 */
  public void init(final Activity activity, String gameId, String channel, String loginChannel) {
    init(activity, gameId, channel, loginChannel, false);
  }

  /** 初始化 */
  public void init(final Activity activity, String gameId, String channel, String loginChannel, boolean debug) {
    // Runs first so `LinkConfig.debugMode` is already set when the analytics setup below reads it.
    setDebug(debug);

    this.activity = activity;

    LinkConfig config = LinkConfig.getInstance();

    // Fills the shared config fields under one lock on `LinkConfig.class`.
    synchronized (LinkConfig.class) {
      config.context = activity.getApplicationContext();
      config.preferences = new LinkPreferences(config.context);

      config.gameId = gameId;

      config.appChannel = channel;
      config.loginChannel = loginChannel;

      CountryCodeStore store = new CountryCodeStore();
      config.countryCodeHash = store.get("country_codes_hash_key");
    }

    SkinManager.getInstance(activity).apply(activity, LinkConstants.skin);

    // The sound player is set up only for the "netease" login channel.
    if ("netease".equals(loginChannel)) {
      SoundPlayer.getInstance().init(this.activity);
    }

    AnalyticsHelper analytics = AnalyticsHelper.getInstance();
    String appKey = LinkConstants.appKey;
    // Counter setup runs once per process, so a later `init` with a different game or channel does
    // not reach these setters; the basic event info below is rebuilt on every call.
    if (!analytics.initialized) {
      analytics.initialized = true;
      analytics.appKey = appKey;
      analytics.productName = "mobile_link";
      analytics.getCounter().setDebugMode(LinkConfig.getInstance().debugMode);
      analytics.getCounter().setMapFileEncryptInDebug(true);
      analytics.getCounter().setSubAppKey(gameId);
      analytics.getCounter().setAppChannel(channel);
      analytics.getCounter().setLoginChannel(loginChannel);
      analytics.getCounter().init(activity, 0, "mcount_mobile_link.json");
    }

    AnalyticsHelper helper = AnalyticsHelper.getInstance();
    helper.basicEventInfo.clear();
    helper.basicEventInfo.put("app_ver", "1.9.0");
    helper.basicEventInfo.put("game_id", gameId);
    helper.getCounter().setBasicEventInfoMap(helper.basicEventInfo);
  }

  /**
   * 验证、更新与解绑入口
   *
   * @param type 操作类型
   * @param user 用户信息
   * @param cb 处理结果回调
   */
  public void linkMobile(final int type, final UserData user, final Callback cb) {
    LinkLogger.log("linkMobile: " + type
        + " " + user.uid + " " + user.ticket + " " + user.roleId + " " + user.hostId
        + " " + user.forceUpdateTicket);

    Activity activity = this.activity;

    // 入口为 linkMobile 时开启新的埋点事务
    String reason = "linkMobile";
    if (reason.hashCode() == 666421564) {
      AnalyticsHelper analytics = AnalyticsHelper.getInstance();
      analytics.getCounter().clearCurrentTransactionId();
      analytics.getCounter().startTransaction(activity);
    }

    HashMap<String, Object> params = new HashMap<>();
    params.put("type", "linkMobile");
    AnalyticsHelper helper = AnalyticsHelper.getInstance();
    // Events are logged only after `init` has set up analytics; a transaction is started if none
    // exists.
    if (helper.initialized) {
      if (helper.getTransactionId() == null) {
        helper.getCounter().startTransaction(activity);
      }
      helper.getCounter().logEvent(activity, "api_entry", params);
    }

    // Wraps the caller's callback, which may be null, so that the user id assigned just below is
    // cleared after every finish.
    final Callback finishCallback = new Callback() {
      @Override
      public void onFinish(int code, int result) {
        LinkLogger.log("linkMobile onFinish: " + code + " " + result);

        if (cb != null) {
          cb.onFinish(code, result);
        }

        AnalyticsHelper.getInstance().assignUserId(null);
      }
    };

    AnalyticsHelper.getInstance().assignUserId(user.uid);

    // Rejected input finishes with code 999 and result 0 without opening the UI: a restricted
    // activity, empty uid or ticket, or type 4 without a force-update ticket.
    if (CommonUtils.isRestricted(this.activity)
        || TextUtils.isEmpty(user.uid)
        || TextUtils.isEmpty(user.ticket)
        || (type == 4 && TextUtils.isEmpty(user.forceUpdateTicket))) {
      finishCallback.onFinish(999, 0);
      return;
    }

    // Records the current orientation in the shared `LinkConstants` before the SDK activity opens.
    LinkConstants.originalOrientation = this.activity.getRequestedOrientation();

    LinkConfig config = LinkConfig.getInstance();
    config.setUserData(user);

    MobileLinkActivity.open(this.activity, type, new LinkCallback() {
      @Override
      public void onLogout() {
        // Outcome codes: success gives (0, 1), cancel gives (1, 0), logout gives (2, 0), and
        // errors give (mapped code, 0). Result 1 appears only on success.
        finishCallback.onFinish(2, 0);
      }

      @Override
      public void onError(int errNo) {
        LinkLogger.log("MobileLinkInnerCallback onFailure: " + errNo);
        int actErrNo;
        // Inner error numbers map as 100→1 and 103→3, with everything else →999; e.g. 101 yields
        // 999. Mapped code 1 equals the cancel code.
        switch (errNo) {
          case 100:
            actErrNo = 1;
            break;

          case 103:
            actErrNo = 3;
            break;

          default:
            actErrNo = 999;
            break;
        }

        finishCallback.onFinish(actErrNo, 0);
      }

      @Override
      public void onSuccess(String str) {
        LinkLogger.log("MobileLinkInnerCallback onSuccess: " + str);
        finishCallback.onFinish(0, 1);
      }

      @Override
      public void onCancel() {
        finishCallback.onFinish(1, 0);
      }
    });
  }

  /** 调试模式 默认关闭 */
  public void setDebug(boolean debug) {
    // Debug mode is pushed to three places: the logger, `LinkConfig` and the analytics counter.
    LinkLogger.setDebug(debug);
    LinkConfig.getInstance().debugMode = debug;

    AnalyticsHelper.getInstance().getCounter().setDebugMode(debug);
  }

  public void setRelatedLoginHandler(RelatedLoginHandler handler) {
    LinkConfig.getInstance().relatedLoginHandler = handler;
  }

  /**
   * 为用户展示验证手机界面
   *
   * @param user 用户信息
   * @param cb 处理结果回调
   */
  public void showMobileLink(UserData user, Callback cb) {
    // Type 3; `showMobileLinkInUserCenter` also routes through here.
    linkMobile(3, user, cb);
  }

  /**
   * 在账户中心展示验证手机界面
   *
   * @param uid 用户uid
   * @param token 用户token
   * @param hasMobile whether the account has a mobile stored; not read here
   * @param cb 处理结果回调
   * @param disablecb 相关登录禁用回调
   */
  public void showMobileLinkInUserCenter(
      final String uid,
      final String token,
      boolean hasMobile,
      final Callback cb,
      final OnRelatedLoginDisabledCallback disablecb) {
    LinkLogger.log("showMobileLinkInUserCenter... " + uid + " " + token);

    LinkConfig config = LinkConfig.getInstance();
    // Stores the disabled callback in shared config for the duration of the flow.
    config.setRelatedLoginDisabledCallback(disablecb);

    // A fixed suffix is appended to the uid before it is used as the user id.
    UserData user = new UserData(uid + "@accounts.example", token, null, null);
    showMobileLink(user.markedMpayTicket(), new Callback() {
      @Override
      public void onFinish(final int code, final int action) {
        cb.onFinish(code, action);

        LinkConfig config = LinkConfig.getInstance();
        // Related-login state is reset after the caller's callback, for every outcome, including
        // the early 999 rejection.
        config.resetRelatedLogin();
      }
    });
  }

  /**
   * 为用户展示更新手机界面
   *
   * @param user 用户信息
   * @param cb 处理结果回调
   */
  public void updateMobileLink(UserData user, Callback cb) {
    // Type 2 flow, using the same validation and result mapping as `linkMobile`.
    linkMobile(2, user, cb);
  }

  /**
   * 为用户展示验证手机界面
   *
   * @param user 用户信息
   * @param cb 处理结果回调
   */
  public void verifyMobileLink(UserData user, Callback cb) {
    // Type 1 flow.
    linkMobile(1, user, cb);
  }
}
