/*
 * Drives the user-center screen for a logged-in game account. onCreate checks the launch intent
 * and stored account, builds the header (name, avatar, guest warning and switch button), and then
 * loads the entry grid. The grid comes from the account database cache or from a UserCenterTask,
 * whose results come back through this class's own TaskCallback methods. Grid taps are routed by
 * entry id, and results from launched screens return through onActivityResult keyed by request
 * code. Every exit goes through finishWithCallback, and login-expired reports from any task or
 * child screen lead to one guarded logout dialog.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mobile.link.Callback;
import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.DepositIntentData;
import com.netease.mpay.intent.DepositResult;
import com.netease.mpay.intent.FinishResult;
import com.netease.mpay.intent.GameIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LoginExpiredResult;
import com.netease.mpay.intent.LoginIntentData;
import com.netease.mpay.intent.WebLinksIntentData;
import com.netease.mpay.mobilelink.MobileLinkProxy;
import com.netease.mpay.server.ServerUtils;
import com.netease.mpay.server.response.LoginChannelConfig;
import com.netease.mpay.server.response.RealnameStatusResponse;
import com.netease.mpay.server.response.UserCenterResponse;
import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.storage.model.Account;
import com.netease.mpay.storage.model.AccountUtils;
import com.netease.mpay.storage.model.EntryList;
import com.netease.mpay.storage.model.EntryStates;
import com.netease.mpay.storage.model.HistoryRecord;
import com.netease.mpay.storage.model.UserCenterConfig;
import com.netease.mpay.storage.model.UserCenterFlags;
import com.netease.mpay.storage.model.UserState;
import com.netease.mpay.storage.type.LoginTypes;
import com.netease.mpay.task.DepositCheckTask;
import com.netease.mpay.task.HistoryTask;
import com.netease.mpay.task.RealnameTask;
import com.netease.mpay.task.UserCenterTask;
import com.netease.mpay.task.LinkTypes;
import com.netease.mpay.task.base.TaskCallback;
import com.netease.mpay.widget.ClipboardUtils;
import com.netease.mpay.widget.AlertDialogHelper;
import com.netease.mpay.widget.EntryTracker;
import com.netease.mpay.widget.ExitActions;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewCache;
import com.netease.mpay.widget.image.CircleTransformation;
import com.netease.mpay.widget.image.UrlImage;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Most fields are filled in onCreate, and appConfig only when the account is logged in and
 * verified. Later methods read account, accountManager and appConfig without rechecking how
 * onCreate ended.
 */
public class UserCenterController extends BaseController implements TaskCallback<UserCenterResponse> {
    /**
     * Stored account for the intent's uid, loaded once in onCreate. Later code reads its uid,
     * token, loginType, display name and deposit fields.
     */
    private Account account;
    private AccountDatabase accountManager;
    private UserCenterConfig appConfig;
    private boolean isLandscape;
    /**
     * Set while the login-expired alert is up and cleared only after the user confirms it, so
     * repeated expiry reports from several tasks or callbacks show a single dialog.
     */
    private boolean isLoginExpiredShowing = false;
    private ImageView avatarView;
    private Resources resources;
    private AlertDialogHelper tipDialogHelper;
    private TextView usernameView;
    private View usernameTipView;
    private View.OnClickListener ellipsisClickListener = new EllipsisClickListener();

    /**
     * parseIntent delegates here, so a subclass can supply its own GameIntentData for the launch
     * intent.
     */
    protected GameIntentData createIntentData(Intent intent) {
        return new GameIntentData(intent);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    /**
     * Both retry and refresh requests close this screen with the dialog-finish notification rather
     * than reloading in place.
     */
    @Override
    void onLoginRetry() {
        finishAndRefresh(true);
    }

    @Override
    void onRefreshRequested() {
        finishAndRefresh(true);
    }

    public UserCenterController(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    /**
     * Confirming the alert looks up the account again by the intent's uid and removes its stored
     * login only if it still exists. It then runs performLogout before clearing the guard flag.
     */
    private void showLoginExpiredDialog() {
        if (this.isLoginExpiredShowing) {
            return;
        }
        this.isLoginExpiredShowing = true;
        this.tipDialogHelper.showAlert(this.resources.getString(R.string.netease_mpay__err_login_expired_and_login_again), this.resources.getString(R.string.netease_mpay__login_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Account storedAccount = UserCenterController.this.accountManager.accounts().getAccount(((GameIntentData) UserCenterController.this.intentData).getUid());
                if (storedAccount != null) {
                    UserCenterController.this.accountManager.accounts().removeLogin(storedAccount.uid, storedAccount.token);
                }
                UserCenterController.this.performLogout();
                UserCenterController.this.isLoginExpiredShowing = false;
            }
        });
    }

    /**
     * The game callback, if any, is told the uid and whether the game handles logout itself. A new
     * login flow starts, with entry tracking and the view cache reset, only when there is no
     * callback or the game does not handle logout. Either way the screen then closes with
     * notifyDialogFinish false, so neither onDialogFinish nor the background real-name check runs.
     */
    private void performLogout() {
        if (((GameIntentData) this.intentData).callback != null) {
            ((GameIntentData) this.intentData).callback.onLogout(this.account.uid, this.appConfig.logoutHandledByGame);
        }
        if (((GameIntentData) this.intentData).callback == null || !this.appConfig.logoutHandledByGame) {
            LoginFlow.getInstance().startLogin(this.activity, ((GameIntentData) this.intentData).getLaunchData(), LoginIntentData.Action.DEFAULT, null, null, ((GameIntentData) this.intentData).callback, 0);
            EntryTracker.reset(this.activity);
            ViewCache.clear();
        }
        finishAndRefresh(false);
    }

    /**
     * Dispatches grid taps by entry id. The forum and mail branches only pick a target, intent
     * data and request code and fall through to the shared launch at the end; every other branch
     * handles the tap itself and returns early.
     */
    private class EntryItemClickListener implements EntryGridBuilder.OnEntryClickListener {
        @Override
        public void onEntryClick(EntryList.Entry entry) {
            FragmentActivity fragmentActivity;
            ActivityNavigator.ActivityTarget activityTarget;
            IntentData intentData;
            Integer requestCode;
            if ("forum".equals(entry.id)) {
                fragmentActivity = UserCenterController.this.activity;
                activityTarget = ActivityNavigator.ActivityTarget.WebLinksActivity;
                intentData = new WebLinksIntentData(((GameIntentData) UserCenterController.this.intentData).getLaunchData(), LinkTypes.LinkType.LINK_URL).setUrl(UserCenterController.this.appConfig.forumUrl);
                requestCode = 10;
            } else if ("deposit".equals(entry.id)) {
                // Mobile-login accounts go through DepositCheckTask first, and its listener either
                // opens the deposit page or logs out. Other login types open the deposit page
                // directly.
                if (LoginTypes.MOBILE == UserCenterController.this.account.loginType) {
                    new DepositCheckTask(UserCenterController.this.activity, ((GameIntentData) UserCenterController.this.intentData).getGameInfo(), ((GameIntentData) UserCenterController.this.intentData).getGameId(), ((GameIntentData) UserCenterController.this.intentData).getUid(), new DepositCheckTask.Listener() {
                        @Override
                        public void onConfirm() {
                            UserCenterController.this.openDepositPage();
                        }

                        @Override
                        public void onReLogin() {
                            UserCenterController.this.performLogout();
                        }
                    }, UserCenterController.this.account, 13).execute();
                    return;
                }
                UserCenterController.this.openDepositPage();
                return;
            } else if ("guest_bind".equals(entry.id)) {
                // checkGuestBind may report messages through the toast callback; when it returns
                // false nothing else happens. On success the guest-bind flow starts and this
                // screen closes without the dialog-finish notification.
                if (LoginFlow.getInstance().checkGuestBind(UserCenterController.this.activity, ((GameIntentData) UserCenterController.this.intentData).getGameId(), ((GameIntentData) UserCenterController.this.intentData).getUid(), new LoginFlow.MessageCallback() {
                    @Override
                    public void onMessage(String message) {
                        UserCenterController.this.toast(message);
                    }
                })) {
                    LoginFlow.getInstance().startGuestBind(UserCenterController.this.activity, ((GameIntentData) UserCenterController.this.intentData).getLaunchData(), false, ((GameIntentData) UserCenterController.this.intentData).callback, null, 1);
                    UserCenterController.this.finishAndRefresh(false);
                    return;
                }
                return;
            } else if ("mail".equals(entry.id)) {
                fragmentActivity = UserCenterController.this.activity;
                activityTarget = ActivityNavigator.ActivityTarget.UserMessageCenter2Activity;
                intentData = new GameIntentData(((GameIntentData) UserCenterController.this.intentData).getLaunchData(), null);
                requestCode = 8;
            } else if ("logout".equals(entry.id)) {
                UserCenterController.this.switchAccount();
                return;
            } else if ("qrcode".equals(entry.id)) {
                // This screen is closed first, then the scanner is opened with empty arguments.
                UserCenterController.this.finishAndRefresh(true);
                ExitActions.openScanner(UserCenterController.this.activity, "", "");
                return;
            } else if ("bind_mobile".equals(entry.id) && MobileLinkProxy.getInstance().isEnabled()) {
                MobileLinkProxy.getInstance().showUserCenterLink(UserCenterController.this.activity, new Callback() {
                    @Override
                    public void onFinish(int status, int detail) {
                        Logger.debug(String.format("showMobileLinkInUserCenter %s, %s", status, detail));
                        // Status 2 shows the login-expired dialog, 0 and 1 are silent, and any
                        // other status shows a generic failure toast.
                        if (status == 2) {
                            UserCenterController.this.showLoginExpiredDialog();
                        } else if (status != 0 && status != 1) {
                            UserCenterController.this.toast(UserCenterController.this.resources.getString(R.string.netease_mpay__op_failure_and_try_later));
                        }
                    }
                }, new OnRelatedLoginDisabledCallback() {
                    @Override
                    public boolean onRelatedLoginDisabled() {
                        // Returns true when there is no account, or when the current account is a
                        // related login, which is then removed and logged out. Returns false for
                        // any other account.
                        if (UserCenterController.this.account == null) {
                            return true;
                        }
                        if (AccountUtils.isRelatedLogin(UserCenterController.this.account)) {
                            UserCenterController.this.accountManager.accounts().removeLogin(UserCenterController.this.account.uid, UserCenterController.this.account.token);
                            UserCenterController.this.performLogout();
                            return true;
                        }
                        return false;
                    }
                });
                return;
            } else {
                // Unknown ids, including bind_mobile when the proxy is disabled, open as an
                // outgoing web link keyed by the entry id.
                UserCenterController.this.openEntryLink(entry);
                return;
            }
            // Reached only by the forum and mail branches, with request codes 10 and 8.
            ActivityNavigator.launch(fragmentActivity, activityTarget, intentData, null, requestCode);
        }
    }

    /**
     * Launches the web-links screen with request code 7. The result listener reacts only to codes
     * 1418 and 1419. Either one closes this screen with the dialog-finish notification and passes
     * ExitActions the uid (null without an account) plus which of the two codes arrived. Other
     * codes are ignored.
     */
    private void openEntryLink(EntryList.Entry entry) {
        ActivityNavigator.launch(this.activity, ActivityNavigator.ActivityTarget.WebLinksActivity, new WebLinksIntentData(((GameIntentData) this.intentData).getLaunchData(), LinkTypes.LinkType.OUTGOING).setEntryId(entry.id).setResultListener(new WebLinksIntentData.ResultListener() {
            @Override
            public void onResult(int code, String message) {
                boolean logout = code == 1418;
                boolean login = code == 1419;
                if (logout || login) {
                    UserCenterController.this.finishAndRefresh(true);
                    ExitActions.onLinkResult(UserCenterController.this.activity, UserCenterController.this.account != null ? UserCenterController.this.account.uid : null, logout, login);
                }
            }
        }), null, 7);
    }

    /**
     * Swaps the loading panel for the loaded panel, filters entryList.entries in place, and then
     * fills the grid. Both cached and freshly loaded lists pass through here.
     */
    private void showUserCenter(EntryList entryList, EntryStates entryStates) {
        this.activity.findViewById(R.id.netease_mpay__user_center_loading).setVisibility(View.GONE);
        this.activity.findViewById(R.id.netease_mpay__user_center_loaded).setVisibility(View.VISIBLE);
        GridView gridView = (GridView) this.activity.findViewById(R.id.netease_mpay__entry_selector_options);
        Iterator<EntryList.Entry> it = entryList.entries.iterator();
        while (it.hasNext()) {
            EntryList.Entry next = it.next();
            // logout and feedback are always dropped here. Neither is deposit nor qrcode, so the
            // else branch continues without a second remove; logout stays reachable through the
            // switch-account button.
            if ("logout".equals(next.id) || "feedback".equals(next.id)) {
                it.remove();
            }
            if ("deposit".equals(next.id)) {
                // A deposit entry stays when the account is not deposit-limited, or when it is
                // limited but deposits are allowed and it is not blocked. Example: limited,
                // allowed and not blocked keeps it; limited and blocked removes it.
                if ((!this.account.depositLimited || this.account.depositAllowed) && (!this.account.depositLimited || !this.account.isDepositBlocked())) {
                    continue;
                }
            } else {
                // Every non-deposit entry is kept except qrcode on devices without scanner
                // support.
                if (!"qrcode".equals(next.id) || DeviceUtils.isSupportQRCodeScanner()) {
                    continue;
                }
                Logger.info("isSupportQRCodeScanner is false, remove qrcode");
            }
            it.remove();
        }
        if (entryList.entries.size() > 0) {
            // Four columns only in landscape with more than one entry, otherwise three. Example:
            // two entries in landscape give 4 columns, and one entry in landscape gives 3.
            int size = (entryList.entries.size() <= 1 || !this.isLandscape) ? 3 : 4;
            gridView.setVisibility(View.VISIBLE);
            gridView.setNumColumns(size);
            gridView.setAdapter(new EntryGridBuilder(this.activity, ((GameIntentData) this.intentData).getGameId(), this.account.uid, entryList, entryStates, size, new EntryItemClickListener()).build());
            ArrayList<String> entryIds = new ArrayList<>();
            for (EntryList.Entry entry : entryList.entries) {
                entryIds.add(entry.id);
            }
            // Tracks only the ids actually shown, after filtering.
            EntryTracker.getInstance().trackEntries(gridView, entryIds);
        } else {
            gridView.setVisibility(View.GONE);
        }
        // The history prefetch runs only when it is configured, the login type supports history
        // and the user's stored state asks for it. The loaded records are discarded, and only an
        // ERR_LOGOUT failure has an effect.
        if (this.appConfig.prefetchHistory && LoginTypes.supportsHistory(this.account.loginType) && this.accountManager.userStates().get(this.account.uid).needsHistory()) {
            new HistoryTask(this.activity, ((GameIntentData) this.intentData).getGameId(), ((GameIntentData) this.intentData).getUid(), HistoryTask.Mode.PREFETCH_HISTORY, new TaskCallback<ArrayList<HistoryRecord>>() {
                @Override
                public void onRequestFailed(TaskCallback.ErrorType errorType, String message) {
                    if (TaskCallback.ErrorType.ERR_LOGOUT == errorType) {
                        UserCenterController.this.showLoginExpiredDialog();
                    }
                }

                public void onDataLoaded(ArrayList<HistoryRecord> records) {
                }
            }).execute();
        }
    }

    /**
     * Pending flags are cleared first, so they are reset however the screen closes. With
     * notifyDialogFinish set, the game callback gets onDialogFinish. If real-name status is not
     * yet checked, a silent RealnameTask forwards the response to AASProxy, defaulting adult to
     * false, realnameRequired to true and age to 0 when absent. A non-null result is delivered;
     * otherwise the activity just finishes.
     */
    private void finishWithCallback(IntentResult result, boolean notifyDialogFinish) {
        clearPendingFlags();
        if (notifyDialogFinish && ((GameIntentData) this.intentData).callback != null) {
            ((GameIntentData) this.intentData).callback.onDialogFinish();
        }
        if (notifyDialogFinish && this.account != null && !this.account.isRealnameChecked()) {
            new RealnameTask(this.activity, ((GameIntentData) this.intentData).getGameId(), ((GameIntentData) this.intentData).getUid(), RealnameTask.Mode.REALNAME_STATUS_IN_BACKGROUND, new RealnameTask.RealnameCallback() {
                @Override
                public void onRequestFailed(TaskCallback.ErrorType errorType, String message) {
                }

                @Override
                public void onDataLoaded(RealnameStatusResponse response) {
                    AASProxy.getInstance().updateRealnameStatus(UserCenterController.this.account.uid, ServerUtils.decodeAccount(UserCenterController.this.account.encodedAccount), "", false, false, response.adult == null ? false : response.adult.booleanValue(), response.realnameRequired == null ? true : response.realnameRequired.booleanValue(), -1, response.age == null ? 0 : response.age.intValue());
                }
            }).silent().execute();
        }
        if (result != null) {
            result.deliver(this.activity);
        } else {
            this.activity.finish();
        }
    }

    /**
     * Shows the popup only when the measured text width exceeds the view's width. The popup is
     * shifted left by a quarter of that width and up by the view height plus an icon dimension,
     * less a font and a spacing dimension. Any exception is logged and swallowed.
     */
    private void showUsernameTip() {
        try {
            double width = this.usernameView.getWidth();
            if (this.usernameView.getPaint().measureText(this.usernameView.getText().toString()) > width) {
                PopupWindow popupWindow = new PopupWindow(this.usernameTipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((TextView) this.usernameTipView.findViewById(R.id.netease_mpay__username_tip)).setText(this.usernameView.getText());
                popupWindow.setOutsideTouchable(true);
                popupWindow.showAsDropDown(this.usernameView, -((int) (width / 4.0d)), (-this.usernameView.getHeight()) - this.activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_37) + this.activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__font_14) - this.activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_3));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Does nothing without an account. Cached entries and states are used unless none are cached
     * or forceReload is set, in which case a UserCenterTask reports back to onDataLoaded or
     * onRequestFailed. The name and avatar refresh either way: the channel icon loads first, and a
     * circle-cropped avatar URL image, when present, loads into the same view after it.
     */
    private void refreshUserCenter(boolean forceReload) {
        if (this.account == null) {
            return;
        }
        EntryList entries = this.accountManager.userCenter().getEntries(this.account.uid);
        if (entries == null || forceReload) {
            new UserCenterTask(this.activity, ((GameIntentData) this.intentData).getGameId(), ((GameIntentData) this.intentData).getUid(), this).execute();
        } else {
            showUserCenter(entries, this.accountManager.userCenter().getEntryStates(this.account.uid));
        }
        this.usernameView.setText(this.account.displayName);
        LoginChannelConfig.load(this.activity, ((GameIntentData) this.intentData).getGameId()).getChannel(this.account.loginType).loadIcon(this.activity, ((GameIntentData) this.intentData).getGameId(), this.avatarView);
        if (!TextUtils.isEmpty(this.account.avatarUrl)) {
            int dimensionPixelSize = this.activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_50);
            new UrlImage(this.account.avatarUrl, dimensionPixelSize, dimensionPixelSize).transform(new CircleTransformation()).loadInto(this.activity, ((GameIntentData) this.intentData).getGameId(), this.avatarView);
        }
    }

    /**
     * Login-expired errors show the logout dialog. Other failures fall back to cached entries when
     * present. With no cache, the loading panel is hidden and the message appears in a
     * dismiss-only alert, while the loaded panel stays hidden.
     */
    @Override
    public void onRequestFailed(TaskCallback.ErrorType errorType, String message) {
        EntryList entries;
        if (errorType.isLoginExpired()) {
            showLoginExpiredDialog();
        } else if ((entries = this.accountManager.userCenter().getEntries(this.account.uid)) != null) {
            showUserCenter(entries, this.accountManager.userCenter().getEntryStates(this.account.uid));
        } else {
            this.activity.findViewById(R.id.netease_mpay__user_center_loading).setVisibility(View.GONE);
            this.tipDialogHelper.showAlert(message, this.resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                }
            });
        }
    }

    /**
     * A null response is ignored, which leaves the loading panel visible.
     */
    public void onDataLoaded(UserCenterResponse response) {
        if (response == null) {
            return;
        }
        showUserCenter(response.entries, response.entryStates);
    }

    /**
     * Consumes the back press after closing with the dialog-finish notification.
     */
    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        finishAndRefresh(true);
        return true;
    }

    /**
     * Passes no result, so finishWithCallback ends by simply finishing the activity.
     */
    private void finishAndRefresh(boolean notifyDialogFinish) {
        finishWithCallback(null, notifyDialogFinish);
    }

    /**
     * Both hidden tap counters live inside their anonymous listeners, so the counts persist for as
     * long as the views keep those listeners.
     */
    private void bindClickListeners() {
        if (this.avatarView != null) {
            // Tapping the avatar five times reveals the SDK version.
            this.avatarView.setOnClickListener(new View.OnClickListener() {
                private int counts = 0;
                private TextView versionTextView;

                @Override
                public void onClick(View view) {
                    if (this.versionTextView == null) {
                        this.versionTextView = (TextView) UserCenterController.this.activity.findViewById(R.id.netease_mpay__login_center_sdk_version);
                    }
                    this.counts++;
                    // From the fifth tap on, each tap shows the label, whose text joins the
                    // version string with 1 or 0 flags for debug mode and the test server.
                    if (this.counts >= 5) {
                        this.versionTextView.setVisibility(View.VISIBLE);
                        this.versionTextView.setText(String.format("%s(%s_%s)", "5.1.0", SdkBuildInfo.debugEnabled.booleanValue() ? "1" : "0", SdkBuildInfo.testServer.booleanValue() ? "1" : "0"));
                    }
                }
            });
        }
        if (this.usernameView != null) {
            // Every fifth tap toggles between the display name and the uid; showing the uid copies it.
            this.usernameView.setOnClickListener(new View.OnClickListener() {
                private int counts = 0;

                @Override
                public void onClick(View view) {
                    this.counts++;
                    // Example: taps 5 and 15 give i values of 1 and 3, which are odd, so the uid
                    // is shown. Tap 10 gives 2 and restores the display name.
                    int i = this.counts / 5;
                    if (this.counts % 5 != 0) {
                        return;
                    }
                    if (i % 2 == 1) {
                        UserCenterController.this.usernameView.setText(UserCenterController.this.account.uid);
                        ClipboardUtils.copy(UserCenterController.this.activity, UserCenterController.this.account.uid);
                        UserCenterController.this.tipDialogHelper.showMessage(UserCenterController.this.resources.getString(R.string.netease_mpay__save_to_clipboard_done));
                        return;
                    }
                    UserCenterController.this.usernameView.setText(UserCenterController.this.account.displayName);
                }
            });
        }
    }

    /**
     * Codes 0 and 1 match the last arguments given to startLogin and startGuestBind; they pass the
     * result on without the dialog-finish notification. Code 8 closes on a FinishResult, shows the
     * expiry dialog on a LoginExpiredResult, and otherwise uploads history state in the
     * background. Code 11 logs out when the DepositResult has resultCode 3. Any other code acts
     * only on a LoginExpiredResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent, IntentResult result) {
        super.onActivityResult(requestCode, resultCode, intent, result);
        if (requestCode != 0 && requestCode != 1) {
            if (requestCode != 8) {
                if (requestCode == 11) {
                    if ((result instanceof DepositResult) && 3 == ((DepositResult) result).resultCode) {
                        performLogout();
                    }
                    return;
                } else if (!(result instanceof LoginExpiredResult)) {
                    return;
                }
            } else if (result instanceof FinishResult) {
                finishAndRefresh(true);
                return;
            } else if (!(result instanceof LoginExpiredResult)) {
                new HistoryTask(this.activity, ((GameIntentData) this.intentData).getGameId(), ((GameIntentData) this.intentData).getUid(), HistoryTask.Mode.UPLOAD_STATE, new TaskCallback<ArrayList<HistoryRecord>>() {
                    @Override
                    public void onRequestFailed(TaskCallback.ErrorType errorType, String message) {
                        if (TaskCallback.ErrorType.ERR_LOGOUT == errorType) {
                            UserCenterController.this.showLoginExpiredDialog();
                        }
                    }

                    public void onDataLoaded(ArrayList<HistoryRecord> records) {
                    }
                }).execute();
                return;
            }
            showLoginExpiredDialog();
            return;
        }
        finishWithCallback(result, false);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only a real orientation change triggers a redraw. The redraw uses the cache when
        // present, so the column count can move between 3 and 4 without reloading.
        boolean landscape = DeviceUtils.isLandscape(this.activity);
        if (this.isLandscape != landscape) {
            this.isLandscape = landscape;
            refreshUserCenter(false);
        }
    }

    /**
     * Returns early when onCreate never created accountManager. The global flags and this uid's
     * user state are each saved only when their pending flag was actually set.
     */
    private void clearPendingFlags() {
        if (this.accountManager == null) {
            return;
        }
        UserCenterFlags flags = this.accountManager.userCenter().getFlags();
        if (flags != null && flags.pending) {
            flags.pending = false;
            this.accountManager.userCenter().saveFlags(flags);
        }
        UserState userState = null;
        if (this.account != null && this.account.uid != null) {
            userState = this.accountManager.userStates().get(this.account.uid);
        }
        if (userState != null && userState.pending) {
            userState.pending = false;
            this.accountManager.userStates().save(this.account.uid, userState);
        }
    }

    /**
     * Without a game id and a callback, the activity simply finishes. A missing, logged-out or
     * unverified account closes with a CloseResult and the dialog-finish notification. Otherwise
     * the layout is built with the loading panel visible, and entries are force-reloaded through
     * UserCenterTask.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.tipDialogHelper = new AlertDialogHelper(this.activity);
        this.resources = this.activity.getResources();
        if (((GameIntentData) this.intentData).getGameId() != null && ((GameIntentData) this.intentData).callback != null) {
            this.isLandscape = DeviceUtils.isLandscape(this.activity);
            this.accountManager = new AccountDatabase(this.activity, ((GameIntentData) this.intentData).getGameId());
            this.account = this.accountManager.accounts().getAccount(((GameIntentData) this.intentData).getUid());
            if (this.account != null && this.account.loggedIn && this.account.verified) {
                this.appConfig = this.accountManager.userCenter().getConfig();
                this.activity.setContentView(R.layout.netease_mpay__login_center2);
                this.usernameTipView = this.activity.getLayoutInflater().inflate(R.layout.netease_mpay__uesrname_tip, null);
                setBackVisible(true);
                setCloseVisible(false);
                setTitle(this.resources.getString(R.string.netease_mpay__set_user_center));
                this.avatarView = (ImageView) this.activity.findViewById(R.id.netease_mpay__login_urs_avatar);
                this.usernameView = (TextView) this.activity.findViewById(R.id.netease_mpay__login_center_username);
                this.usernameView.setText(this.account.displayName);
                this.usernameView.setOnClickListener(this.ellipsisClickListener);
                this.usernameView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        UserCenterController.this.showUsernameTip();
                        return true;
                    }
                });
                Button button = (Button) this.activity.findViewById(R.id.netease_mpay__switch_account);
                if (button != null) {
                    button.setOnClickListener(new ThrottledClickListener() {
                        @Override
                        protected void onViewClick(View view) {
                            UserCenterController.this.switchAccount();
                        }
                    }.toListener());
                }
                View guestWarnView = this.activity.findViewById(R.id.netease_mpay__user_center_guest_warn);
                // The warning view is shown only for guest accounts whose channel yields a
                // non-empty warning; the text itself is not placed into the view here.
                String guestWarning = LoginTypes.GUEST == this.account.loginType ? LoginChannelConfig.load(this.activity, ((GameIntentData) this.intentData).getGameId()).getChannel(LoginTypes.GUEST).getGuestWarning(this.activity) : null;
                if (!TextUtils.isEmpty(guestWarning)) {
                    guestWarnView.setVisibility(View.VISIBLE);
                } else {
                    guestWarnView.setVisibility(View.GONE);
                }
                bindClickListeners();
                this.activity.findViewById(R.id.netease_mpay__user_center_loading).setVisibility(View.VISIBLE);
                this.activity.findViewById(R.id.netease_mpay__user_center_loaded).setVisibility(View.GONE);
                refreshUserCenter(true);
                return;
            }
            finishWithCallback(new CloseResult(), true);
            return;
        }
        this.activity.finish();
    }

    /**
     * Starts the login flow in switch-account mode whether or not the game handles logout, and
     * does not call onLogout. Tracking and the view cache are reset only when the game does not
     * handle logout.
     */
    private void switchAccount() {
        LoginFlow.getInstance().startLogin(this.activity, ((GameIntentData) this.intentData).getLaunchData(), LoginIntentData.Action.SWITCH_ACCOUNT, null, null, ((GameIntentData) this.intentData).callback, 0);
        if (!this.appConfig.logoutHandledByGame) {
            EntryTracker.reset(this.activity);
            ViewCache.clear();
        }
        finishAndRefresh(false);
    }

    private void openDepositPage() {
        // A snapshot of the account is saved before the deposit screen launches with request code
        // 11, whose DepositResult is checked in onActivityResult.
        this.accountManager.accounts().updateAccount(this.account.uid, this.account.loginType, this.account.snapshot(true));
        ActivityNavigator.launch(this.activity, ActivityNavigator.ActivityTarget.SelectDepositAmountActivity, new DepositIntentData(((GameIntentData) this.intentData).getLaunchData(), this.account.uid, 2, null, null, null), null, 11);
    }

    // Shows the full username when the label is ellipsized.
    private class EllipsisClickListener extends ThrottledClickListener {
        private EllipsisClickListener() {
        }

        @Override
        public void onViewClick(View view) {
            TextView textView = (TextView) view;
            Layout layout = textView.getLayout();
            // Acts only when the first line is ellipsized; getLayout returns null before the view
            // has been laid out.
            if (layout != null && layout.getEllipsisCount(0) > 0) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // The vertical offset is the view's screen top plus six fifths of its height,
                // minus the title bar height. The division happens first, so a 50 px view adds 10
                // * 6 = 60 px.
                UserCenterController.this.tipDialogHelper.showTip(textView.getText().toString(), -1, (location[1] + ((view.getHeight() / 5) * 6)) - UserCenterController.this.getTitleBar().getHeight());
            }
        }
    }
}
