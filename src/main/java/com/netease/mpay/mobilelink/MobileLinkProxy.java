/*
 * Process-wide singleton that connects the MobileLink library's related-login features to mpay
 * storage and tasks. init stores the activity, game id, user id and config, opens the game's
 * AccountDatabase and registers a RelatedLoginHandler; the handler's methods run mpay tasks (guide
 * check, status update, realname sync) or open an activity, and report back through
 * RelatedLoginCallback. When the device is unsupported, init, getGuideTimestamp and
 * showUserCenterLink return early, and the other public methods do not check. Methods that read
 * dataManager, activity or gameId rely on an earlier successful init.
 */
package com.netease.mpay.mobilelink;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mobile.link.Callback;
import com.netease.mobile.link.MobileLink;
import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.relatelogin.UpdateRlStatusResp;
import com.netease.mobile.link.relatelogin.UserConfig;
import com.netease.mpay.ActivityNavigator;
import com.netease.mpay.ActivityNavigator.ActivityTarget;
import com.netease.mpay.BindManager;
import com.netease.mpay.DeviceUtils;
import com.netease.mpay.Logger;
import com.netease.mpay.MpayApi;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.R;
import com.netease.mpay.ResourceFormatter;
import com.netease.mpay.UserTicketCallback;
import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.storage.model.Account;
import com.netease.mpay.storage.model.AccountUtils;
import com.netease.mpay.storage.model.AppConfig;
import com.netease.mpay.storage.model.GuideStore;
import com.netease.mpay.task.CheckGuideTask;
import com.netease.mpay.task.LinkTypes.LinkType;
import com.netease.mpay.task.MobileCheckTask;
import com.netease.mpay.task.RealnameTask;
import com.netease.mpay.task.RealnameTask.Mode;
import com.netease.mpay.task.SnsapiMobileTask;
import com.netease.mpay.task.UpdateRlStatusTask;
import com.netease.mpay.task.base.TaskCallback;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentDataBuilder;
import com.netease.mpay.server.handler.MobileLinkCallbackHandler;
import com.netease.mpay.server.response.RelatedLoginStatusResp;
import com.netease.mpay.server.response.UserConfigResp;
import com.netease.mpay.server.response.AvatarLoader;
import com.netease.mpay.widget.AlertDialogHelper;

import org.json.JSONObject;

public class MobileLinkProxy {

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private volatile static MobileLinkProxy instance;

    /**
     * Computed once, when the singleton is created.
     */
    private final boolean enabled = DeviceUtils.isSupported();
    private String gameId;
    private String userId;
    /**
     * Only a non-empty value is ever assigned, and it stays until replaced.
     */
    private String snsapiMobile;
    private Activity activity;
    private MpayConfig mpayConfig;

    /**
     * Null until init runs on a supported device.
     */
    private AccountDatabase dataManager;

    private MobileLinkProxy() {
    }

    /**
     * The first check avoids locking once the instance exists; the second, inside the lock, stops
     * two threads from each creating one.
     */
    public static MobileLinkProxy getInstance() {
        if (instance == null) {
            synchronized (MobileLinkProxy.class) {
                if (instance == null) {
                    instance = new MobileLinkProxy();
                }
            }
        }
        return instance;
    }

    /**
     * Returns 0 when unsupported; otherwise the saved timestamp for the id from the switch set or
     * the non-force set.
     */
    public long getGuideTimestamp(String id, boolean isSwitch) {
        if (!enabled) {
            return 0;
        }
        GuideStore guideStore = dataManager.getConfigs().getGuideStore();
        if (isSwitch) {
            return guideStore.getSwitchTimestamp(id);
        }
        return guideStore.getNonForceTimestamp(id);
    }

    /**
     * Opens the user center link only after a user ticket arrives and the account for userId is
     * found; a missing account does nothing. Ticket failure code 1 becomes callback.onFinish(2,
     * 0), and any other code shows the reason.
     */
    public void showUserCenterLink(final Activity activity, final Callback callback, final OnRelatedLoginDisabledCallback
            onRelatedLoginDisabledCallback) {
        if (!enabled) {
            return;
        }
        BindManager.getInstance().getUserTicket(activity, gameId, userId, false, new UserTicketCallback() {
            @Override
            public void onSuccess(String token) {
                Account account = dataManager.getAccounts().findAccountByName(userId);
                if (account == null) {
                    return;
                }
                MobileLink.getInst().showMobileLinkInUserCenter(account.accountId, token, !TextUtils.isEmpty(account
                        .maskedMobile), callback, onRelatedLoginDisabledCallback);
            }

            @Override
            public void onFailure(int errCode, String reason) {
                if (errCode == 1) {
                    callback.onFinish(2, 0);
                } else {
                    new AlertDialogHelper(activity).show(reason);
                }
            }
        });
    }

    /**
     * The handler below captures this activity parameter and also reads the stored fields, so a
     * later init replaces both the fields and the registered handler.
     */
    public void init(Activity activity, String gameId, String userId, MpayConfig mpayConfig) {
        if (!enabled) {
            return;
        }
        this.activity = activity;
        this.gameId = gameId;
        this.userId = userId;
        this.mpayConfig = mpayConfig;
        dataManager = new AccountDatabase(activity, gameId);
        MobileLink.getInst().setRelatedLoginHandler(new RelatedLoginHandler() {
            @Override
            public void checkGuideInLogin(final RelatedLoginCallback relatedLoginCallback) {
                Logger.log("MobileLinkProxy: Enter checkGuideInLogin");
                // A failure converts the task's error type to a numeric code; a success parses the
                // reply and may save a guide timestamp before forwarding the parsed response.
                new CheckGuideTask(activity, gameId, userId, new TaskCallback<JSONObject>() {
                    @Override
                    public void onFailure(TaskCallback.ErrorType rc, String reason) {
                        int errCode = MpayApi.ErrorCode.convertErrCode(rc);
                        Logger.log("MobileLinkProxy: CheckGuideLink onFailure: " + errCode + " " + reason);
                        relatedLoginCallback.onFailure(errCode, reason);
                    }

                    @Override
                    public void onSuccess(JSONObject reply) {
                        Logger.log("MobileLinkProxy: CheckGuideLink onSuccess: " + reply);
                        CheckGuideResp checkGuideResp = CheckGuideResp.parse(reply);
                        // The non-force flag is checked first, so a response with both flags is
                        // saved as non-force only.
                        if (checkGuideResp.isNonForceGuide()) {
                            saveGuideTimestamp(checkGuideResp.id, checkGuideResp.guideTimeStamp, false);
                        } else if (checkGuideResp.isGuideSwitch()) {
                            saveGuideTimestamp(checkGuideResp.id, checkGuideResp.guideTimeStamp, true);
                        }
                        relatedLoginCallback.onSuccess(checkGuideResp);
                    }
                }).prepare().execute();
            }

            @Override
            public UserConfig getUserConfig() {
                Logger.log("MobileLinkProxy: Enter getUserConfig");
                Account account = dataManager.getAccounts().findAccountByName(userId);
                if (account == null) {
                    return new UserConfig(false, false, false);
                }
                AppConfig appConfig = dataManager.getConfigs().getAppConfig();

                UserConfigResp userConfigResp = AvatarLoader.getInstance(activity, gameId).getUserConfig
                        (account.personId);
                UserConfig userConfig = new UserConfig(userConfigResp.mobileEnabled, appConfig
                        .relatedLoginEnabled, account.relatedLoginOn);
                Logger.log("MobileLinkProxy: getUserConfig: " + userConfig);
                return userConfig;
            }

            @Override
            public void openMobileDisabledPage(final RelatedLoginCallback relatedLoginCallback) {
                Logger.log("MobileLinkProxy: Enter openMobileDisabledPage");
                ActivityNavigator.start(activity, ActivityTarget.MobileDisabledActivity, new IntentDataBuilder(new IntentData.CommonData
                        (gameId, userId, mpayConfig),
                        LinkType.MOBILE_DISABLED_VERIFY).build(new MobileLinkCallbackHandler.Listener() {
                    @Override
                    public void onCancel() {
                        relatedLoginCallback.onFailure(-1, "");
                    }

                    @Override
                    public void onSuccess(String json) {
                        relatedLoginCallback.onSuccess(json);
                    }

                    @Override
                    public void onFailure(String json) {
                        relatedLoginCallback.onFailure(-1, "");
                    }
                }), null, null);

            }

            @Override
            public void syncUserRelatedLoginInfo() {
                Logger.log("MobileLinkProxy: Enter syncUserRelatedLoginInfo");
                syncRelatedLoginInfo();
            }

            @Override
            public void updateRelatedLoginStatus(final boolean relatedLoginOn, final String source, final Activity
                    activity, final RelatedLoginCallback relatedLoginCallback) {
                Logger.log("MobileLinkProxy: Enter updateRelatedLoginStatus: " + relatedLoginOn);
                // Turning the feature on, or any source other than "user_center", updates at once;
                // only turning it off from the user center can need confirmation. Example: off,
                // "user_center", related-login account leads to the warning dialog.
                if (relatedLoginOn || !"user_center".equals(source)) {
                    updateStatus(relatedLoginOn, source, relatedLoginCallback);
                    return;
                }
                Account account = dataManager.getAccounts().findAccountByName(userId);
                if (account == null) {
                    relatedLoginCallback.onFailure(-1, "");
                    return;
                }
                // Only accounts that AccountUtils treats as related-login accounts get the
                // warning; the rest update directly.
                if (!AccountUtils.isRelatedLoginAccount(account)) {
                    updateStatus(relatedLoginOn, source, relatedLoginCallback);
                    return;
                }
                AlertDialogHelper helper = new AlertDialogHelper(activity);
                // The dialog is shown on the activity passed to this call, while its button labels
                // come from the activity given to init.
                helper.show(ResourceFormatter.format(activity, R
                                .string.netease_mpay__related_login_close_warning_tips, account.maskedMobile), MobileLinkProxy.this.activity.getString(R
                                .string.netease_mpay__ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateStatus(relatedLoginOn, source,
                                        relatedLoginCallback);
                            }
                        }, MobileLinkProxy.this.activity.getString(R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                relatedLoginCallback.onFailure(-1, "");
                            }
                        }
                        , false);
            }

            // Uses the activity, game id and user id stored by init, not the activity passed to
            // updateRelatedLoginStatus.
            private void updateStatus(final boolean relatedLoginOn, final String source, final RelatedLoginCallback
                    relatedLoginCallback) {
                new UpdateRlStatusTask(MobileLinkProxy.this.activity, MobileLinkProxy.this.gameId, MobileLinkProxy.this.userId,
                        relatedLoginOn,
                        source, new TaskCallback<RelatedLoginStatusResp>() {
                    @Override
                    public void onFailure(TaskCallback.ErrorType rc, String reason) {
                        int errCode = MpayApi.ErrorCode.convertErrCode(rc);
                        Logger.log("MobileLinkProxy: UpdateRlStatusTask onFailure: " + errCode + " " + reason);
                        relatedLoginCallback.onFailure(errCode, reason);
                    }

                    @Override
                    public void onSuccess(RelatedLoginStatusResp relatedLoginStatusResp) {
                        Logger.log("MobileLinkProxy: UpdateRlStatusTask onSuccess: " + relatedLoginStatusResp);
                        // Only the status field of the server response is passed back.
                        relatedLoginCallback.onSuccess(new UpdateRlStatusResp(relatedLoginStatusResp.status));
                    }
                }).prepare().execute();
            }
        });
    }

    /**
     * Null or empty input is ignored, so an earlier mobile is kept.
     */
    public void setSnsapiMobile(String mobile) {
        Logger.log("MobileLinkProxy: Enter setSnsapiMobile: " + mobile);
        if (TextUtils.isEmpty(mobile)) {
            return;
        }
        this.snsapiMobile = mobile;
    }

    /**
     * Reads the store, updates one of its two timestamp sets, then writes the whole store back;
     * there is no enabled check here.
     */
    public void saveGuideTimestamp(String id, long timestamp, boolean isSwitch) {
        GuideStore guideStore = dataManager.getConfigs().getGuideStore();
        if (isSwitch) {
            guideStore.saveSwitchTimestamp(id, timestamp);
        } else {
            guideStore.saveNonForceTimestamp(id, timestamp);
        }
        dataManager.getConfigs().saveGuideStore(guideStore);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * With a stored mobile this submits directly; otherwise a MobileCheckTask runs and submits in
     * onChecked whatever that check found, which still does nothing if no mobile was ever set.
     */
    public void handleSnsapiMobile() {
        Logger.log("MobileLinkProxy: Enter handleSnsapiMobile...");
        if (!TextUtils.isEmpty(snsapiMobile)) {
            submitSnsapiMobile();
        } else {
            new MobileCheckTask(activity, gameId, 5, new MobileCheckTask.Listener() {
                @Override
                public void onChecked(boolean unbound, String maskedMobile, String
                        userId) {
                    submitSnsapiMobile();
                }
            }).prepare().start(false, true);
        }
    }

    /**
     * No-op until setSnsapiMobile has stored a non-empty value.
     */
    public void submitSnsapiMobile() {
        if (TextUtils.isEmpty(snsapiMobile)) {
            return;
        }
        new SnsapiMobileTask(activity, gameId, userId, null).setSnsapiMobile(snsapiMobile).execute();
    }

    /**
     * Runs a RealnameTask in RELATED_LOGIN_STATUS mode with null as its last argument; nothing
     * here observes the outcome.
     */
    public void syncRelatedLoginInfo() {
        new RealnameTask(activity, gameId, userId, Mode.RELATED_LOGIN_STATUS, null).execute();
    }
}
