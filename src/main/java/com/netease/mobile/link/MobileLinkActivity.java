/*
 * Hosts the whole phone-link flow in one activity and reports a single outcome to the caller.
 * open() starts it with an int scene code and parks the caller's callback in a static map.
 * onCreate() sets up a transparent full-screen window, takes the callback back, and for
 * GuideInLogin first asks relatedLoginHandler whether to guide. startFlow() fetches YdNumberInfo
 * once and caches it in the LinkConfig singleton. startLinkPhone() then runs PhoneBindTask and
 * uses LinkConfig state to choose which page task to dispatch through the LinkDispatcher. Every
 * page reports back through resultCallback, which forwards to the caller and finishes the
 * activity. LinkConfig state is copied into the saved-instance Bundle and read back on restore.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mobile.link.api.ApiTask;
import com.netease.mobile.link.api.PhoneBindTask;
import com.netease.mobile.link.api.YdAuthTask;
import com.netease.mobile.link.api.base.ApiResponse;
import com.netease.mobile.link.api.base.ResponseCallback;
import com.netease.mobile.link.api.model.GuideCheckResult;
import com.netease.mobile.link.api.model.ReportResult;
import com.netease.mobile.link.api.model.YdNumberInfo;
import com.netease.mobile.link.config.LinkConfig;
import com.netease.mobile.link.config.LoginInfo;
import com.netease.mobile.link.inflater.LayoutFactory;
import com.netease.mobile.link.log.LinkLogger;
import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginManager;
import com.netease.mobile.link.task.LinkDispatcher;
import com.netease.mobile.link.task.LinkTask;
import com.netease.mobile.link.task.guide.GuideLoginTask;
import com.netease.mobile.link.task.guide.GuideYdTask;
import com.netease.mobile.link.task.page.LoginPageTask;
import com.netease.mobile.link.util.CommonUtils;
import com.netease.mobile.link.widget.AnalyticsHelper;
import com.netease.mobile.link.widget.loading.LoadingDialog;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

/**
 * 绑定流程对应的Activity。<br/>
 *
 */
public class MobileLinkActivity extends FragmentActivity implements ITrackerHelper {

    public static final String TAG = "MobileLinkActivity";

    /**
     * Intent extra keys shared by open() and onCreate(): the scene code and the callback's
     * hashCode.
     */
    private static final String EXTRA_SCENE = "scene";
    private static final String EXTRA_CALLBACK = "callback";

    /**
     * Bundle keys for LinkConfig fields. Save and restore must use the same key for a field, or
     * that field comes back as its default.
     */
    private static final String STATE_GAME_ID = "game_id";
    private static final String STATE_YD_BIZ_ID = "yd_business_id";
    private static final String STATE_APP_CHANNEL = "app_channel";
    private static final String STATE_LOGIN_CHANNEL = "login_channel";

    /**
     * Bundle keys for LoginInfo fields, written in onSaveInstanceState only when loginInfo is
     * non-null.
     */
    private static final String STATE_UID = "uid";
    private static final String STATE_TOKEN = "token";
    private static final String STATE_TICKET = "ticket";
    private static final String STATE_IS_MPAY_TICKET = "is_mpay_ticket";
    private static final String STATE_LOGIN_TYPE = "login_type";
    private static final String STATE_BIND_STATUS = "bind_status";
    private static final String STATE_LINK_MOBILE = "link_mobile";
    private static final String STATE_INPUTED_LINK_MOBILE = "inputed_link_mobile";
    private static final String STATE_HISTORY_MOBILE = "history_mobile";
    private static final String STATE_YD_PHONE_TYPE = "yd_phone_type";
    private static final String STATE_YD_PRE_NUM = "yd_pre_num";
    private static final String STATE_UPDATE_TICKET = "update_ticket";
    private static final String STATE_NEED_REVERIFY = "need_reverify";

    /**
     * Int scene code from the intent, or -1 when the extra is absent. It is converted with
     * LinkScene.fromValue.
     */
    private int scene;
    /**
     * The caller's callback. It may be null, so every forward in resultCallback checks for null
     * first.
     */
    private LinkCallback callback;

    /**
     * Returned as the tracking page name by getTrackName. It stays null until setPageName is
     * called.
     */
    private String pageName;

    /**
     * Caller callbacks cannot travel inside an Intent, so open() parks them here under their
     * hashCode and passes only that int. onCreate() removes the entry, so each callback is handed
     * over once; onSaveInstanceState() parks it again for the activity recreated from that state.
     */
    private static final HashMap<Integer, LinkCallback> pendingCallbacks = new HashMap<Integer, LinkCallback>();

    /**
     * The callback handed to every task instead of the caller's own. Each method forwards the
     * outcome and then calls finish(), so any result closes the activity.
     */
    final LinkCallback resultCallback = new LinkCallback() {
        @Override
        public final void onSuccess() {
            if (callback != null) callback.onSuccess();
            finish();
        }

        @Override
        public final void onSuccess(final String linkedPhone) {
            if (callback != null) callback.onSuccess(linkedPhone);
            finish();
        }

        @Override
        public final void onCancel() {
            // A cancel is reported as onError with LinkConfig's result code when all of these
            // hold: loginInfo exists, linking is enabled, linkMobile is non-empty, and no reverify
            // is needed. Otherwise, login-only mode turns the cancel into onSuccess(), and all
            // other cases get onCancel().
            LinkConfig config = LinkConfig.getInstance();
            final boolean fastLinkEnabled = config.loginInfo != null &&
                    config.linkEnabled &&
                    !TextUtils.isEmpty(config.loginInfo.linkMobile) &&
                    !config.loginInfo.needReverify;
            if (fastLinkEnabled) {
                if (callback != null) callback.onError(LinkConfig.getInstance().getResultCode());
            } else {
                if (callback != null) {
                    if (LinkConfig.getInstance().isLoginOnly()) {
                        callback.onSuccess();
                    } else {
                        callback.onCancel();
                    }
                }
            }

            finish();
        }

        @Override
        public final void onError(final int errorCode) {
            if (callback != null) callback.onError(errorCode);
            finish();
        }

        @Override
        public final void onLogout() {
            if (callback != null) callback.onLogout();
            finish();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Forces the stored orientation before super.onCreate. Any exception from the request is
        // logged and swallowed, so a refused orientation does not stop the flow.
        try {
            final int orientation = LinkConstants.originalOrientation;
            if (getRequestedOrientation() != orientation) {
                setRequestedOrientation(orientation);
            }
        } catch (final InvalidParameterException ignore) {
            LinkLogger.logException(ignore);
        } catch (final IllegalStateException ignore) {
            LinkLogger.logException(ignore);
        } catch (final Exception ignore) {
            LinkLogger.logException(ignore);
        }

        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        if (window != null) {
            // 添加移除状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 设置隐藏ActionBar
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // 设置Window背景为透明
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            CommonUtils.setupWindow(window);
        }

        // 未设置Factory时使用自定义的LayoutFactory
        final LayoutInflater inflater = getLayoutInflater();
        final LayoutFactory factory = new LayoutFactory();

        // LayoutInflater.setFactory throws IllegalStateException if a factory is already set, so
        // the custom factory is installed only when none exists.
        if (inflater.getFactory() == null) {
            inflater.setFactory(factory);
        }

        // Must come after requestFeature and the inflater factory, because both take effect only
        // for content that has not been inflated yet.
        setContentView(R.layout.mobile_link__activity);

        // Created before the scene check so that onBackPressed always has a dispatcher, even when
        // onCreate returns early.
        flowController = new LinkDispatcher(this);

        final Intent intent = getIntent();
        scene = intent.getIntExtra(EXTRA_SCENE, -1);
        final int callbackId = intent.getIntExtra(EXTRA_CALLBACK, -1);
        // remove() both returns and frees the parked callback. With id -1, no callback was passed
        // and the lookup normally yields null.
        callback = pendingCallbacks.remove(callbackId);

        // No scene means nothing to run: error 101 is reported, which also finishes the activity
        // before the loading dialog is shown.
        if (scene == -1) {
            resultCallback.onError(101);
            return;
        }

        LoadingDialog.getInstance().show(this);

        final LinkScene linkScene = LinkScene.fromValue(scene);

        // GuideInLogin first asks the related-login handler. Its CheckGuideResp is stored in
        // LinkConfig.guideResp, because startLinkPhone reads it later to choose the guide mode.
        if (linkScene == LinkScene.GuideInLogin) {
            LinkConfig.getInstance().relatedLoginHandler.checkGuideInLogin(new RelatedLoginCallback() {
                @Override
                public void onFailure(final int code, final String message) {
                    LoadingDialog.getInstance().dismiss();
                    LinkLogger.log("checkGuideInLogin onFailure: " + code + " " + message);
                    resultCallback.onError(102);
                }

                @Override
                public void onSuccess(final Object data) {
                    LinkLogger.log("checkGuideInLogin onSuccess: " + data);
                    final CheckGuideResp checkGuideResp = (CheckGuideResp) data;
                    LinkConfig.getInstance().guideResp = checkGuideResp;

                    CommonUtils.clearCache();

                    // A non-guide answer ends the flow with LinkConfig's result code instead of
                    // starting it.
                    if (checkGuideResp.isNonGuide()) {
                        LoadingDialog.getInstance().dismiss();
                        resultCallback.onError(LinkConfig.getInstance().getResultCode());
                    } else {
                        startFlow(LinkScene.GuideInLogin);
                    }
                }
            });
        } else {
            startFlow(linkScene);
        }
    }

    final void startFlow(final LinkScene linkScene) {
        // ydInfoFetched is set only when a non-null YdNumberInfo arrives. A success with null data
        // still continues, but the fetch repeats on the next flow.
        if (LinkConfig.getInstance().ydInfoFetched) {
            startLinkPhone(linkScene);
        } else {
            new ApiTask(new ResponseCallback<YdNumberInfo>() {
                @Override
                public final void onResult(final ApiResponse<YdNumberInfo> response) {
                    if (response.success) {
                        final LinkConfig config = LinkConfig.getInstance();
                        final YdNumberInfo ydNumberInfo = response.data;
                        if (ydNumberInfo != null) {
                            config.ydInfoFetched = true;
                            config.ydNumberInfo = ydNumberInfo;
                        }
                        startLinkPhone(linkScene);
                    } else if (response.code == 4006){
                        LoadingDialog.getInstance().dismiss();
                        final LinkTask task = new LinkTask(linkScene, LoginPageTask.class.getName(), "", resultCallback);
                        task.extra = response.message;
                        flowController.dispatch(task);
                    } else {
                        LoadingDialog.getInstance().dismiss();
                        // Failure code 3 is reported as 103, and any other failure as 102. The
                        // same mapping is used after PhoneBindTask.
                        resultCallback.onError(response.code == 3 ? 103 : 102);
                    }
                }
            }).execute();
        }
    }

    private void startLinkPhone(final LinkScene linkScene) {
        // Runs after PhoneBindTask. It chooses the page in this order: GuideInLogin handling, role
        // upgrade, status check, pending link, and finally the scene's own page.
        final ResponseCallback<ReportResult> saveCallback = new ResponseCallback<ReportResult>() {
            @Override
            public final void onResult(final ApiResponse<ReportResult> response) {
                if (response.success) {
                    // GuideInLogin has four outcomes and returns before the generic path: forced
                    // guide, non-forced guide with a skip button, guide switch page, or an error
                    // with the config result code.
                    if (linkScene == LinkScene.GuideInLogin) {
                        final CheckGuideResp guide = LinkConfig.getInstance().guideResp;
                        if (guide.isForceGuide()) {
                            LinkConfig.getInstance().setResumeFlag(false);
                            startGuideLink(LinkScene.GuideInLogin);
                        } else if (guide.isNonForceGuide()) {
                            // The skip view, the skip time and a listener that cancels the flow
                            // are handed to showGuide. startGuideLink later calls dismissGuide on
                            // every path.
                            final int skipTime = guide.skipTime;
                            final View.OnClickListener listener = new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    AnalyticsHelper.getInstance().trackClick(MobileLinkActivity.this, "skip");
                                    resultCallback.onCancel();
                                }
                            };
                            final View skipView = findViewById(R.id.tv_mobile_link__skip);
                            RelatedLoginManager.getInstance().showGuide(MobileLinkActivity.this, skipView, skipTime, listener);
                            startGuideLink(LinkScene.GuideInLogin);
                        } else if(guide.isGuideSwitch()) {
                            LoadingDialog.getInstance().dismiss();
                            flowController.dispatch(new LinkTask(LinkScene.GuideInLogin,
                                    GuideLoginTask.class.getName(), "", resultCallback));
                        } else {
                            LoadingDialog.getInstance().dismiss();
                            resultCallback.onError(LinkConfig.getInstance().getResultCode());
                        }
                        return;
                    }

                    final LoginInfo loginInfo = LinkConfig.getInstance().loginInfo;
                    boolean stopProcess = false;

                    final YdNumberInfo numberInfo = LinkConfig.getInstance().getYdNumberInfo();
                    // Role upgrade wins when it is enabled and bindStatus is 3. stopProcess then
                    // skips every later check.
                    if (numberInfo.roleUpgradeEnabled && loginInfo.bindStatus == 3) {
                        LoadingDialog.getInstance().dismiss();
                        final LinkTask task = LinkTaskFactory.createForScene(LinkScene.RoleUpgrade, "", resultCallback);
                        flowController.dispatch(task);
                        stopProcess = true;
                    }

                    if (!stopProcess) {
                        if (LinkConfig.getInstance().loginInfo.needsStatusCheck()) {
                            LoadingDialog.getInstance().dismiss();
                            LinkConfig.getInstance().setResumeFlag(true);
                            final LinkTask task = LinkTaskFactory.createStatusTask(linkScene, "", resultCallback);
                            flowController.dispatch(task);
                        } else if (LinkConfig.getInstance().isLinkPending()) {
                            LinkConfig.getInstance().setResumeFlag(false);
                            // flowScene is always Link. A non-empty extra from the incoming scene
                            // is written onto the LinkScene.Link constant itself, so later readers
                            // of Link see that value too.
                            LinkScene flowScene = LinkScene.Link;
                            final String extra = linkScene.extra;
                            if (flowScene == LinkScene.Link && !TextUtils.isEmpty(extra)) flowScene.extra = extra;
                            LinkLogger.log("startLinkPhone: " + flowScene);
                            final LinkScene target = flowScene;
                            final LoginInfo ydLoginInfo = LinkConfig.getInstance().loginInfo;

                            // The auth route needs both the number info and LinkConfig to report
                            // availability. If it is unavailable or fails, the flow falls back to
                            // the bind page when there is no history mobile, and to the verify
                            // page when there is one.
                            if (LinkConfig.getInstance().getYdNumberInfo().isAvailable() &&
                                    LinkConfig.getInstance().isYdAvailable()) {
                                LinkLogger.log("startLinkPhone: YD is available");
                                final YdAuthTask ydAuthTask = new YdAuthTask(MobileLinkActivity.this, new ResponseCallback<GuideCheckResult>() {
                                    @Override
                                    public void onResult(final ApiResponse<GuideCheckResult> response) {
                                        // The dialog is dismissed whatever the auth result,
                                        // because every branch below dispatches a page.
                                        LoadingDialog.getInstance().dismiss();
                                        if (response.success) {
                                            final LinkTask task = LinkTaskFactory.createTaskWithText(target, "", resultCallback);
                                            flowController.dispatch(task);
                                        } else if (TextUtils.isEmpty(ydLoginInfo.historyMobile)) {
                                            final LinkTask task = LinkTaskFactory.createBindPhoneTask(target, "", resultCallback);
                                            flowController.dispatch(task);
                                        } else {
                                            final LinkTask task = LinkTaskFactory.createVerifyTask(target, "", resultCallback);
                                            flowController.dispatch(task);
                                        }
                                    }
                                });
                                ydAuthTask.execute();
                            } else {
                                LinkLogger.log("startLinkPhone: YD is not available");

                                LoadingDialog.getInstance().dismiss();
                                if (TextUtils.isEmpty(ydLoginInfo.historyMobile)) {
                                    final LinkTask task = LinkTaskFactory.createBindPhoneTask(target, "", resultCallback);
                                    flowController.dispatch(task);
                                } else {
                                    final LinkTask task = LinkTaskFactory.createVerifyTask(target, "", resultCallback);
                                    flowController.dispatch(task);
                                }
                            }
                        } else {
                            LoadingDialog.getInstance().dismiss();

                            // 需要重新校验时进入状态校验页面
                            if (linkScene == LinkScene.Status
                                    && LinkConfig.getInstance().loginInfo.needReverify
                                    && !LinkConfig.getInstance().skipStatusVerify) {
                                LinkConfig.getInstance().setResumeFlag(false);
                                final LinkTask task = LinkTaskFactory.createForScene(LinkScene.Status_Verify, "", resultCallback);
                                flowController.dispatch(task);
                            } else {
                                // Other scenes are rebuilt through createForScene. For example,
                                // Update gives an update task, while Link or any unlisted scene
                                // becomes a Status task with the resume flag set to true.
                                final LinkTask task = LinkTaskFactory.createForScene(linkScene, "", resultCallback);
                                flowController.dispatch(task);
                            }
                        }
                    }
                } else {
                    LoadingDialog.getInstance().dismiss();
                    resultCallback.onError(response.code == 3 ? 103 : 102);
                }
            }
        };

        // The token and the scene's extra (the mobile to link, which may be null) are sent to
        // PhoneBindTask. Every path above starts from its response.
        final String token = LinkConfig.getInstance().loginInfo.getToken();
        final String linkMobile = linkScene.extra;
        final PhoneBindTask task = new PhoneBindTask(token, linkMobile, saveCallback);
        task.execute();
    }

    /**
     * Used only for GuideInLogin. It closes the guide overlay on every path before a page is
     * dispatched.
     */
    private void startGuideLink(final LinkScene linkScene) {
        LinkLogger.log("startGuideLink: " + linkScene);

        if (LinkConfig.getInstance().getYdNumberInfo().isAvailable() &&
                LinkConfig.getInstance().isYdAvailable()) {
            LinkLogger.log("startGuideLink: YD is available");
            final YdAuthTask ydAuthTask = new YdAuthTask(MobileLinkActivity.this, new ResponseCallback<GuideCheckResult>() {
                @Override
                public void onResult(final ApiResponse<GuideCheckResult> response) {
                    LoadingDialog.getInstance().dismiss();
                    RelatedLoginManager.getInstance().dismissGuide();

                    if (response.success) {
                        final LinkTask task = new LinkTask(linkScene,
                                GuideYdTask.class.getName(), "", resultCallback);
                        flowController.dispatch(task);
                    } else {
                        // A failed auth still continues the guide flow, through the generic guide
                        // page rather than an error.
                        final LinkTask task = LinkTaskFactory.createGuideInLoginTask(
                                linkScene, "", resultCallback);
                        flowController.dispatch(task);
                    }
                }
            });
            ydAuthTask.execute();
        } else {
            LinkLogger.log("startGuideLink: YD is not available");

            LoadingDialog.getInstance().dismiss();

            RelatedLoginManager.getInstance().dismissGuide();
            final LinkTask task = LinkTaskFactory.createGuideInLoginTask(
                    linkScene, "", resultCallback);
            flowController.dispatch(task);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the related-login manager's hold on this activity, whether the flow finished or
        // was destroyed early.
        RelatedLoginManager.getInstance().release();
    }

    /**
     * Set in onCreate. It routes every page task and handles back presses.
     */
    LinkDispatcher flowController;

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never finishes the activity directly; the
        // dispatcher decides what back does.
        flowController.handleBack();
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Rebuilds LinkConfig from the saved Bundle. Missing strings become "", loginType becomes
        // -1 and bindStatus becomes 0.
        super.onRestoreInstanceState(savedInstanceState);

        final LinkConfig config = LinkConfig.getInstance();
        final Bundle state = savedInstanceState;

        if (state != null) {
            config.gameId = state.getString(STATE_GAME_ID, "");
            config.ydBusinessId = state.getString(STATE_YD_BIZ_ID, "");
            config.appChannel = state.getString(STATE_APP_CHANNEL, "");
            config.loginChannel = state.getString(STATE_LOGIN_CHANNEL, "");

            final LoginInfo loginInfo = new LoginInfo();
            if (state != null) {
                loginInfo.uid = state.getString(STATE_UID, "");
                loginInfo.token = state.getString(STATE_TOKEN, "");
                loginInfo.ticket = state.getString(STATE_TICKET, "");
                loginInfo.mpayTicket = state.getBoolean(STATE_IS_MPAY_TICKET, false);
                loginInfo.loginType = state.getInt(STATE_LOGIN_TYPE, -1);
                loginInfo.bindStatus = state.getInt(STATE_BIND_STATUS, 0);
                loginInfo.linkMobile = state.getString(STATE_LINK_MOBILE, "");
                loginInfo.inputedLinkMobile = state.getString(STATE_INPUTED_LINK_MOBILE, "");
                loginInfo.historyMobile = state.getString(STATE_HISTORY_MOBILE, "");
                loginInfo.ydPhoneType = state.getString(STATE_YD_PHONE_TYPE, "");
                loginInfo.ydPreNum = state.getString(STATE_YD_PRE_NUM, "");
                loginInfo.updateTicket = state.getString(STATE_UPDATE_TICKET, "");
                loginInfo.needReverify = state.getBoolean(STATE_NEED_REVERIFY, false);
            }

            // The restored LoginInfo replaces the current one only when both uid and ticket are
            // non-empty. Otherwise config.loginInfo is left as it was.
            if (!TextUtils.isEmpty(loginInfo.uid) && !TextUtils.isEmpty(loginInfo.ticket)) {
                config.loginInfo = loginInfo;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Parks the callback again under its hashCode. The recreated activity reuses the original
        // intent, whose callback id is that same hashCode, so onCreate can find it.
        if (callback != null) pendingCallbacks.put(callback.hashCode(), callback);

        final LinkConfig config = LinkConfig.getInstance();
        final Bundle state = outState;

        if (state != null) {
            state.putString(STATE_GAME_ID, config.gameId);
            state.putString(STATE_YD_BIZ_ID, config.ydBusinessId);
            state.putString(STATE_APP_CHANNEL, config.appChannel);
            state.putString(STATE_LOGIN_CHANNEL, config.loginChannel);

            // With no loginInfo, no login keys are written. Restore then reads an empty uid and
            // keeps the existing loginInfo.
            if (config.loginInfo != null) {
                final LoginInfo loginInfo = config.loginInfo;
                if (state != null) {
                    state.putString(STATE_UID, loginInfo.uid);
                    state.putString(STATE_TOKEN, loginInfo.token);
                    state.putString(STATE_TICKET, loginInfo.ticket);
                    state.putBoolean(STATE_IS_MPAY_TICKET, loginInfo.mpayTicket);
                    state.putInt(STATE_LOGIN_TYPE, loginInfo.loginType);
                    state.putInt(STATE_BIND_STATUS, loginInfo.bindStatus);
                    state.putString(STATE_LINK_MOBILE, loginInfo.linkMobile);
                    state.putString(STATE_INPUTED_LINK_MOBILE, loginInfo.inputedLinkMobile);
                    state.putString(STATE_HISTORY_MOBILE, loginInfo.historyMobile);
                    state.putString(STATE_YD_PHONE_TYPE, loginInfo.ydPhoneType);
                    state.putString(STATE_YD_PRE_NUM, loginInfo.ydPreNum);
                    state.putString(STATE_UPDATE_TICKET, loginInfo.updateTicket);
                    state.putBoolean(STATE_NEED_REVERIFY, loginInfo.needReverify);
                }
            }
        }
    }

    // TOUCH事件处理：点击EditText周围放大100像素的区域之外时隐藏键盘
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Only ACTION_DOWN is checked, and only while an EditText has focus. The touch point is
        // compared with the view's window rectangle, widened by 100 px.
        if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            final View view = getCurrentFocus();
            if (view instanceof EditText) {
                final int[] location = {0, 0};
                view.getLocationInWindow(location);

                final DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int left = location[0],
                        top = location[1],
                        right = left + view.getWidth(),
                        bottom = top + view.getHeight();
                // The right and bottom edges are widened only when more than 150 px of screen
                // remains. For a 300x80 field at (200,400) on a 1080x1920 screen, right goes from
                // 500 to 600 and bottom from 480 to 580.
                if (dm.widthPixels - right > 150) {
                    right += 100;
                }
                if (dm.heightPixels - bottom > 150) {
                    bottom += 100;
                }
                final float minY, maxY, minX, maxX;
                float x = ev.getX();
                float y = ev.getY();
                // The left and top edges are widened only when the field is at least 150 px from
                // that edge. In the same example, minX is 100 and minY is 300, so a touch at
                // (50,450) falls outside and hides the keyboard.
                if (location[0] < 150) {
                    minX = location[0];
                } else {
                    minX = location[0] - 100;
                }

                maxX = right;

                final int offsetY = 100;
                if (location[1] < 150) {
                    minY = location[1];
                } else {
                    minY = location[1] - offsetY;
                }

                maxY = bottom;

                if (x < minX || x > maxX || y < minY || y > maxY) {
                    final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        }
        // Any exception from normal dispatch is logged, and the event is reported as unhandled
        // instead of crashing.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            LinkLogger.logException(e);
            return false;
        }
    }

    /**
     * 启动新的绑定流程。
     *
     * @param activity 上下文状态Activity
     * @param scene 绑定场景代码
     * @param callback 回调监听(可能为null)
     */
    public static void open(final Activity activity, final int scene, final LinkCallback callback) {
        // Only the scene code and an int id go into the intent. The callback object itself stays
        // in the static map until onCreate removes it.
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_SCENE, scene);
        int callbackId = -1;
        if (callback != null) {
            pendingCallbacks.put(callback.hashCode(), callback);
            callbackId = callback.hashCode();
        }
        // -1 means no callback. onCreate then normally gets null and skips all forwarding.
        intent.putExtra(EXTRA_CALLBACK, callbackId);
        intent.setClass(activity, MobileLinkActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public String getAppKey() {
        return LinkConstants.appKey;
    }

    @Override
    public boolean isIgnored() {
        return false;
    }

    @Override
    public String getLibTag() {
        return "mobile_link";
    }

    @Override
    public Map<String, Object> getTrackProperties(Context context) {
        return null;
    }

    @Override
    public String getTrackName(Context context) {
        // Tracking reads the name last set by setPageName, or null before any call.
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
}
