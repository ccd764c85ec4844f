/*
 * Runs a login screen inside a FragmentActivity. onCreate checks the intent, opens the game's
 * account database and login channel config, and hands off to showLoginView, which builds a
 * LoginView state from stored accounts and the available login modes. showLoginView then either
 * starts a quick login, a direct relogin, or shows or refreshes the view. User actions reach
 * loginViewListener, which runs network tasks or starts other activities. Their outcomes come back
 * through resultCallback and onResultInternal and end in finishWithResult, which sends the result
 * to the caller and clears the processing flag that tryQuickLogin sets.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.storage.model.Account;
import com.netease.mpay.storage.model.AccountUtils;
import com.netease.mpay.data.model.AccountList;
import com.netease.mpay.data.model.AgreementState;
import com.netease.mpay.storage.model.AppConfig;
import com.netease.mpay.data.model.CarrierList;
import com.netease.mpay.data.store.CarrierStore;
import com.netease.mpay.storage.type.LoginTypes;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.ErrorResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LoginIntentData;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.intent.Mobile2LoginIntent;
import com.netease.mpay.intent.MobileLoginIntent;
import com.netease.mpay.intent.MobileRelatedLoginIntent;
import com.netease.mpay.intent.QrCodeLoginIntent;
import com.netease.mpay.intent.SwitchLoginResult;
import com.netease.mpay.server.ApiError;
import com.netease.mpay.server.region.Region;
import com.netease.mpay.server.response.AccountInfo;
import com.netease.mpay.server.response.LoginChannelConfig;
import com.netease.mpay.server.response.LoginIcon;
import com.netease.mpay.server.response.Mobile2CodeResponse;
import com.netease.mpay.server.response.MobileCodeResponse;
import com.netease.mpay.server.response.PhoneVerifyResponse;
import com.netease.mpay.task.AccountLoginTask;
import com.netease.mpay.task.AuthTokenLoginTask;
import com.netease.mpay.task.LoginTask;
import com.netease.mpay.task.Mobile2CodeTask;
import com.netease.mpay.task.MobileCodeTask;
import com.netease.mpay.task.OnePassTask;
import com.netease.mpay.task.PhoneVerifyTask;
import com.netease.mpay.task.PrivacyConfirmTask;
import com.netease.mpay.task.RefreshLoginTask;
import com.netease.mpay.task.RemoveAccountTask;
import com.netease.mpay.task.RuleTask;
import com.netease.mpay.task.SendVerifyCodeTask;
import com.netease.mpay.task.VerifyCodeLoginTask;
import com.netease.mpay.task.base.TaskCallback;
import com.netease.mpay.view.login.LoginView;
import com.netease.mpay.view.form.UrsLoginForm;
import com.netease.mpay.view.panel.CodePanel;
import com.netease.mpay.view.widget.MobileInput;
import com.netease.mpay.widget.BroadcastHelper;
import com.netease.mpay.widget.LoginTimer;
import com.netease.mpay.widget.AlertDialogHelper;
import com.netease.mpay.widget.SecurityConfig;
import com.netease.mpay.widget.Tracker;

import java.util.ArrayList;

/**
 * Must be created before onCreate runs. Every method that touches accountDatabase, loginConfig or
 * modeIcons assumes onCreate got past its early cancel checks.
 */
public class AccountLoginHandler extends BaseLoginDelegate {
    /**
     * Opened in onCreate for the intent's game id. It stays null when onCreate cancels early,
     * which is why isAccountChanged checks it.
     */
    AccountDatabase accountDatabase;
    /**
     * Re-read from the database on every showLoginView. onAccountRemove edits its accounts list in
     * place before the database removal task finishes.
     */
    AccountList accountList;
    /**
     * Snapshot of the user's last account, taken when the view is built. isAccountChanged compares
     * it with the database at finish time to decide whether to send onLogout.
     */
    private Account lastAccount;
    /**
     * Mode icons from loginConfig.getCategory. onCreate cancels the screen when hasNoIcons rejects
     * this group, so later code treats it as non-null.
     */
    private LoginIcon.Group modeIcons;
    /**
     * Loaded in onCreate. For the ticket-other-login action, the object returned by copy() is
     * edited instead, with listVersion forced to 1 and the other-login modes removed.
     */
    LoginChannelConfig loginConfig;
    /**
     * Placeholder until onCreate replaces it with the stored config, so reads made before then see
     * a fresh AppConfig.
     */
    AppConfig loginSettings = new AppConfig();
    /**
     * Orientation at the last view build. onConfigurationChanged rebuilds the view only when the
     * current orientation differs from this.
     */
    private boolean isLandscape = false;
    LoginView loginView;
    /**
     * Most recent state handed to LoginView. tryQuickLogin(false) consults it, so an automatic
     * quick login depends on the last build.
     */
    private LoginView.State loginViewState;
    /**
     * Set by the one-key result or by prefilled onePassInfo from the intent, and passed to
     * PhoneVerifyTask when the phone is verified.
     */
    boolean oneKeyLoginEnabled = false;
    /**
     * Starts false and changes only through onAgreementChanged. AuthTokenLoginTask receives its
     * value at the moment each task is built.
     */
    boolean agreedToRules = false;

    /**
     * True from tryQuickLogin until finishWithResult. While it is set, dispatchWhileProcessing
     * consumes non-login results instead of letting them reset the view.
     */
    private boolean processing = false;

    /**
     * Used for every login started through BindManager. An ErrorResult only shows its message here
     * and never reaches onResultInternal, so the view state is left as it was.
     */
    private final BindManager.ResultCallback resultCallback = new BindManager.ResultCallback() {
        @Override
        public void onResult(int requestCode, int resultCode, Intent data, IntentResult result) {
            if (result instanceof ErrorResult) {
                toast(((ErrorResult) result).message);
            } else {
                // Other results go to the inherited four-argument onResultInternal along with the
                // request code and data.
                onResultInternal(requestCode, resultCode, data, result);
            }
        }
    };

    public AccountLoginHandler(FragmentActivity activity) {
        super(activity);
    }

    private boolean isGetTicketOtherLogin() {
        return LoginIntentData.Action.GET_USER_TICKET_OTHER_LOGIN == ((LoginIntentData) intentData).actionType;
    }

    /**
     * True for both the scan-code and the get-ticket other-login actions. In this mode
     * showLoginView lists no accounts, skips one-pass prefill and never quick-logs-in.
     */
    private boolean isOtherLoginMode() {
        return LoginIntentData.Action.SCAN_CODE_OTHER_LOGIN == ((LoginIntentData) intentData).actionType ||
                LoginIntentData.Action.GET_USER_TICKET_OTHER_LOGIN == ((LoginIntentData) intentData).actionType;
    }

    private boolean isSkipAgreement() {
        return false;
    }

    /**
     * Returns false unless lastAccount was a valid, logged-in account with an id and token. It
     * returns true when the database's last account is now missing or not logged in, or its id or
     * token differs. For example, the same id with a refreshed token counts as changed.
     */
    private boolean isAccountChanged() {
        if (lastAccount == null || !lastAccount.valid || !lastAccount.loggedIn || lastAccount.id == null || lastAccount.token == null ||
                accountDatabase == null) {
            return false;
        }
        Account lastLoginAccount = accountDatabase.accounts().getLastAccount(((LoginIntentData) intentData).getUserId());
        if (lastLoginAccount == null || !lastLoginAccount.valid || !lastLoginAccount.loggedIn || lastLoginAccount.id == null || lastLoginAccount.token == null) {
            return true;
        }
        return !lastAccount.id.equals(lastLoginAccount.id) || !lastAccount.token.equals(lastLoginAccount.token);
    }

    /**
     * A single direct icon is returned only when loginIconMode is 2 and the icon group is one page
     * with one section holding exactly one icon of a direct type. A section with two icons, or a
     * second section, gives null.
     */
    private LoginIcon findSingleDirectIcon() {
        if (loginSettings.loginIconMode != 2) {
            return null;
        }
        if (!modeIcons.multiPage && modeIcons.sections.size() == 1) {
            ArrayList<LoginIcon> icons = modeIcons.sections.get(0).icons;
            if (icons.size() == 1) {
                LoginIcon icon = icons.get(0);
                if (icon != null && LoginTypes.isDirect(icon.type)) {
                    return icon;
                }
            }
        }
        return null;
    }

    /**
     * Bridge from LoginView to this handler. Each callback reads game id, user id and session
     * params from intentData, so it is only usable after onCreate succeeded.
     */
    private final LoginView.Listener loginViewListener = new LoginView.Listener() {

        @Override
        public void showModeLabel(View view, TextView textView, LoginIcon icon) {
            icon.showLabel(activity, ((LoginIntentData) intentData).getGameId(), view, textView);
        }

        @Override
        public void loadModeIcon(View view, LoginIcon icon) {
            loginConfig.getMode(icon.type).loadIcon(activity, ((LoginIntentData) intentData).getGameId(), view);
        }

        @Override
        public void loadIcon(ImageView view, int type) {
            loginConfig.getMode(type).loadIcon(activity, ((LoginIntentData) intentData).getGameId(), view);
        }

        @Override
        public void onAccountSelected(Account account) {
            // Records the chosen account's login type with the flag true, where the mobile and
            // one-key flows pass false.
            LoginStatusManager.getInstance().setStatus(account.loginType, true);
            // Accounts of type 26 open the token login view instead of a relogin; onAuthTokenLogin
            // answers the same value with an auth-token login.
            if (account.loginType == LoginTypes.AUTH_TOKEN) {
                loginView.showTokenLogin();
            } else {
                // The account is re-read by id so the relogin works on the stored record rather
                // than the list entry. An id no longer stored gives null, which startRelogin
                // answers with a login-again toast.
                startRelogin(accountDatabase.accounts().getAccount(account.id), null);
            }
        }

        @Override
        public void onQrCodeLogin(QrCodeLogin.Info info) {
            // The QR screen is started with request code 6, the same code used for the mobile and
            // mode logins.
            ActivityNavigator.start(activity, ActivityNavigator.ActivityTarget.QrCodeLoginActivity,
                    new QrCodeLoginIntent(((LoginIntentData) intentData).getSessionParams(), info),
                    null, 6);
        }

        @Override
        public void onAccountRemove(Account account) {
            if (account == null) {
                return;
            }

            // The in-memory list is edited first so the empty check below sees the removal at
            // once. When the list is null, no removal task runs at all.
            if (accountList != null && accountList.accounts != null) {
                accountList.accounts.remove(account);
                new RemoveAccountTask(activity, ((LoginIntentData) intentData).getGameId(), ((LoginIntentData) intentData).getUserId(),
                        account, false).execute();
            }

            // Once no account remains, a user-initiated quick login is tried. If it starts, the
            // view goes back; otherwise the mode picker is shown.
            if (accountList == null || accountList.accounts == null || accountList.accounts.size() < 1) {
                if (onQuickLogin()) {
                    loginView.back();
                } else {
                    loginView.showLoginModes();
                }
            }
        }

        @Override
        public void onResult(IntentResult result) {
            finishWithResult(result);
        }

        @Override
        public void onLoginModeSelected(int loginType) {
            startLoginMode(loginType);
        }

        @Override
        public void onAgreementChanged(boolean agreed) {
            agreedToRules = agreed;

            // The stored agreement is written as 1 for agreed and 2 for declined, and the click is
            // logged with the matching label.
            AgreementState accountSetting = accountDatabase.settings().getAgreement();
            accountSetting.status = agreed ? 1 : 2;
            accountDatabase.settings().saveAgreement(accountSetting);
            Tracker.getInstance().logClick(activity, agreed ? "agree" : "disagree");
        }

        @Override
        public void showModeDescription(View view, TextView textView, LoginIcon icon) {
            icon.showDescription(activity, ((LoginIntentData) intentData).getGameId(), view, textView);
        }

        @Override
        public boolean isOneKeySupported() {
            return OnePassTask.isSupported(activity, ((LoginIntentData) intentData).getGameId());
        }

        @Override
        public boolean onQuickLogin() {
            // Passing true skips the view-state check, so only the single-direct-icon rule
            // decides.
            return tryQuickLogin(true);
        }

        @Override
        public void onRegister() {
            // Registration opens with request code 8 and the session params alone.
            ActivityNavigator.start(activity, ActivityNavigator.ActivityTarget.RegistrationActivity,
                    ((LoginIntentData) intentData).getSessionParams(), null, 8);
        }

        @Override
        public void onExit() {
            finishWithCode(1);
        }

        @Override
        public void onMobileLogin(final String mobile) {
            LoginStatusManager.getInstance().setStatus(LoginTypes.MOBILE, false);
            // An invalid number only shows a toast. The timer starts and the code request is sent
            // only for a number MobileInput accepts.
            if (MobileInput.isInvalid(mobile)) {
                toast(ResourceFormatter.getString(activity, R.string.netease_mpay__login_input_mobile));
            } else {
                LoginTimer.start();
                new MobileCodeTask(activity, ((LoginIntentData) intentData).getGameId(),
                        ((LoginIntentData) intentData).getUserId(), mobile, false, new TaskCallback<MobileCodeResponse>() {
                    private void confirmPrivacy(MobileCodeResponse response) {
                        new PrivacyConfirmTask(activity, () -> openMobileLogin(response)).start();
                    }

                    void openMobileLogin(MobileCodeResponse response) {
                        ActivityNavigator.start(activity, ActivityNavigator.ActivityTarget.MobileLoginActivity,
                                new MobileLoginIntent(((LoginIntentData) intentData).getSessionParams(), mobile, null,
                                        MobileLoginIntent.Purpose.LOGIN, response), null, 6);
                    }

                    @Override
                    public void onError(TaskCallback.ErrorType code, String message) {
                        toast(message);
                    }

                    @Override
                    public void onSuccess(MobileCodeResponse response) {
                        // A registered number opens mobile login at once, after requestAgreement
                        // if the box is unchecked. An unregistered number with the box checked
                        // passes PrivacyConfirmTask first. An unregistered number with the box
                        // unchecked goes through requestAgreement with the extra flags false and
                        // true.
                        if (loginView != null && loginSettings != null) {
                            if (response.registered) {
                                if (loginView.isAgreementChecked()) {
                                    openMobileLogin(response);
                                } else {
                                    loginView.requestAgreement(() -> {
                                        openMobileLogin(response);
                                    });
                                }
                            } else if (loginView.isAgreementChecked()) {
                                confirmPrivacy(response);
                            } else {
                                loginView.requestAgreement(() -> openMobileLogin(response), false, true, null);
                            }
                            return;
                        }
                        // Reached only when loginView or loginSettings is null, in which case no
                        // login activity opens and the timer records an outcome of 1.
                        LoginTimer.stop(1, 0);
                    }
                }).execute();
            }
        }

        @Override
        public void onMobileVerify(final String mobile) {
            LoginStatusManager.getInstance().setStatus(LoginTypes.MOBILE_VERIFY, false);
            if (MobileInput.isInvalid(mobile)) {
                toast(ResourceFormatter.getString(activity, R.string.netease_mpay__login_input_mobile));
            } else {
                LoginTimer.start();
                new Mobile2CodeTask(activity, ((LoginIntentData) intentData).getGameId(),
                        ((LoginIntentData) intentData).getUserId(), mobile, false, new TaskCallback<Mobile2CodeResponse>() {
                    // The privacy step runs before the second mobile login screen, which opens
                    // from the task's callback.
                    private void confirmPrivacy(Mobile2CodeResponse response) {
                        new PrivacyConfirmTask(activity, () -> openMobile2Login(response)).start();
                    }

                    // Opens the rule URL carried by the code response itself, not a fixed rule
                    // type, and logs it as a service-rule click.
                    void openServiceRule(Mobile2CodeResponse response) {
                        openRule(response.ruleUrl);
                        Tracker.getInstance().logClick(activity, "service_rule");
                    }

                    void openMobile2Login(Mobile2CodeResponse response) {
                        ActivityNavigator.start(activity, ActivityNavigator.ActivityTarget.Mobile2LoginActivity,
                                new Mobile2LoginIntent(((LoginIntentData) intentData).getSessionParams(), mobile, null,
                                        MobileLoginIntent.Purpose.LOGIN, response), null, 6);
                    }

                    @Override
                    public void onError(TaskCallback.ErrorType code, String message) {
                        toast(message);
                    }

                    @Override
                    public void onSuccess(Mobile2CodeResponse response) {
                        if (loginView != null && loginSettings != null) {
                            // Same branching as onMobileLogin. The difference is that the
                            // unregistered, unchecked case also gets a handler that opens the
                            // response's service rule.
                            if (response.registered) {
                                if (loginView.isAgreementChecked()) {
                                    openMobile2Login(response);
                                } else {
                                    loginView.requestAgreement(() -> {
                                        openMobile2Login(response);
                                    });
                                }
                            } else if (loginView.isAgreementChecked()) {
                                confirmPrivacy(response);
                            } else {
                                loginView.requestAgreement(() -> openMobile2Login(response), false, true,
                                        () -> openServiceRule(response));
                            }
                        }
                    }
                }).execute();
            }
        }

        @Override
        public void onAuthTokenLogin(final int loginType, final String authToken) {
            // Only login type 26 is handled here; any other type is ignored.
            if (loginType == LoginTypes.AUTH_TOKEN) {
                new AuthTokenLoginTask(activity, ((LoginIntentData) intentData).getGameId(), ((LoginIntentData) intentData).getUserId(),
                        ((LoginIntentData) intentData).isFirstLogin(), authToken, agreedToRules, new AuthTokenLoginTask.Callback() {
                    @Override
                    public void onError(TaskCallback.ErrorType code, String message) {
                        toast(message);
                    }

                    @Override
                    public void onAgreementRequired(String message) {
                        // Retries the whole login once privacy is confirmed. The retry builds a
                        // new task, so it reads agreedToRules as it is then.
                        new PrivacyConfirmTask(activity, () -> onAuthTokenLogin(loginType, authToken)).start();
                    }

                    @Override
                    public void onSuccess(String token, AccountInfo accountInfo) {
                        finishWithResult(new LoginResult(token, accountInfo));
                    }

                    @Override
                    public void onVerifyRequired(final String ticket, String mobile) {
                        // Both sending and submitting codes use the ticket from this response, so
                        // a code is only valid with the ticket that asked for it.
                        loginView.showVerifyCode(mobile, new LoginView.VerifyCodeListener() {
                            void submitCode(String verifyCode, final Dialog dialog) {
                                new VerifyCodeLoginTask(activity, ((LoginIntentData) intentData).getGameId(),
                                        ((LoginIntentData) intentData).getUserId(),
                                        ((LoginIntentData) intentData).isFirstLogin(), ticket, verifyCode, new LoginTask.Callback() {
                                    @Override
                                    public void onError(TaskCallback.ErrorType code, String info) {
                                        // The dialog is kept for error types whose keepsDialog is
                                        // true. The verify code field is reset in every error
                                        // case.
                                        if (dialog != null && !code.keepsDialog()) {
                                            dialog.dismiss();
                                        }
                                        toast(info);
                                        loginView.resetVerifyCode();
                                    }

                                    @Override
                                    public void onSuccess(String token, AccountInfo accountInfo) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        finishWithResult(new LoginResult(token, accountInfo));
                                    }
                                }).execute();
                            }

                            @Override
                            public void onSendCode(final CodePanel.SendCallback callback) {
                                new SendVerifyCodeTask(activity, ((LoginIntentData) intentData).getGameId(),
                                        ((LoginIntentData) intentData).getUserId(), ticket, new SendVerifyCodeTask.Callback() {
                                    @Override
                                    public void onSent() {
                                        if (callback != null) {
                                            callback.onSent();
                                        }
                                    }

                                    @Override
                                    public void onError(String message) {
                                        if (callback != null) {
                                            callback.onFailed();
                                        }
                                    }

                                    @Override
                                    public void onApiError(String message, ApiError error) {
                                        // For API errors, the panel's failure callback is handed
                                        // to ErrorDialogHelper.handle as its action instead of
                                        // being called here directly.
                                        ErrorDialogHelper.handle(activity, error, () -> {
                                            if (callback != null) {
                                                callback.onFailed();
                                            }
                                        });
                                    }
                                }).execute();
                            }

                            @Override
                            public void onSubmit(String verifyCode) {
                                // Submissions from the view carry no dialog, so submitCode has
                                // nothing to dismiss on success or error.
                                submitCode(verifyCode, null);
                            }
                        });
                    }
                }).execute();
            }
        }

        @Override
        public void onAccountLogin(String account, String password, final UrsLoginForm.ResetCallback callback) {
            // Checks run in order: empty account, account format, then empty password. Each one
            // shows a toast and returns before the timer starts or a request is sent.
            if (TextUtils.isEmpty(account)) {
                toast(ResourceFormatter.getString(activity, R.string.netease_mpay__login_err_no_input_account));
                return;
            }

            if (!AccountFormatHelper.isValid(account)) {
                toast(AccountFormatHelper.formatError(activity, ((LoginIntentData) intentData).getGameId(),
                        R.string.netease_mpay__login_err_format_template, LoginTypes.URS));
                return;
            }

            if (TextUtils.isEmpty(password)) {
                toast(ResourceFormatter.getString(activity, R.string.netease_mpay__login_input_login_password));
                return;
            }

            LoginTimer.start();
            new AccountLoginTask(activity, ((LoginIntentData) intentData).getGameId(), ((LoginIntentData) intentData).getUserId(),
                    ((LoginIntentData) intentData).isFirstLogin(), account, password, new LoginTask.Callback() {

                @Override
                public void onSuccess(String token, AccountInfo accountInfo) {
                    LoginTimer.stop(0, 0);
                    finishWithResult(new LoginResult(token, accountInfo));
                }

                @Override
                public void onError(TaskCallback.ErrorType code, String info) {
                    // callback must be non-null here, because a failed login always calls reset on
                    // it after recording outcome 1 on the timer.
                    LoginTimer.stop(1, 0);
                    toast(info);
                    callback.reset();
                }
            }).execute();
        }

        @Override
        public void onSwitchOtherLogin() {
            finishWithResult(new SwitchLoginResult());
        }

        @Override
        public void onOneKeyLogin() {
            LoginStatusManager.getInstance().setStatus(LoginTypes.MOBILE, false);
            new OnePassTask(activity, ((LoginIntentData) intentData).getGameId(), 5, new OnePassTask.Listener() {
                @Override
                public void onResult(boolean enabled, String info, String carrier) {
                    // The enabled flag is stored even when the carrier lookup fails, and
                    // onPhoneVerify later passes it on.
                    oneKeyLoginEnabled = enabled;
                    CarrierList.Carrier carrierInfo =
                            new CarrierStore(activity).load().find(carrier);
                    // The one-pass view is shown only when the carrier is found in the stored
                    // carrier list and both info and carrier are non-empty; otherwise a toast
                    // suggests another login.
                    if (carrierInfo == null || TextUtils.isEmpty(info) || TextUtils.isEmpty(carrier)) {
                        toast(ResourceFormatter.getString(activity, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
                    } else {
                        loginView.showOnePass(info, carrierInfo.name, carrierInfo.protocolUrl);
                    }
                }
            }).start(false, false);
        }

        @Override
        public void onPhoneVerify(String token) {
            LoginTimer.start();
            new PhoneVerifyTask(activity, ((LoginIntentData) intentData).getGameId(),
                    ((LoginIntentData) intentData).getUserId(), ((LoginIntentData) intentData).isFirstLogin(),
                    oneKeyLoginEnabled, token, 5, new PhoneVerifyTask.Callback() {
                @Override
                public void onLoggedIn(String token, AccountInfo accountInfo) {
                    LoginTimer.stop(0, 0);
                    handleLoginSuccess(token, accountInfo);
                }

                @Override
                public void onRelatedLogin(PhoneVerifyResponse response) {
                    // Builds a MobileCodeResponse from the verify info with both flags true. It
                    // becomes the security info for the related-login activity, which is started
                    // with request code 1.
                    MobileCodeResponse securityInfo =
                            new MobileCodeResponse(response.verifyInfo, true, true);
                    ActivityNavigator.start(activity, ActivityNavigator.ActivityTarget.MobileRelatedLoginActivity,
                            new MobileRelatedLoginIntent(new MobileLoginIntent(
                            ((LoginIntentData) intentData).getSessionParams(), response.mobile, null, MobileLoginIntent.Purpose.LOGIN,
                            securityInfo),
                            response.relatedInfo, response.relatedType, response.relatedToken),
                            null, 1);
                }

                @Override
                public void onError(TaskCallback.ErrorType code, String info) {
                    // A failed verify records outcome 1, shows the message and resets the one-pass
                    // verify state, so the user can try again.
                    LoginTimer.stop(1, 0);
                    toast(info);
                    loginView.resetPhoneVerify();
                }
            }).execute();
        }

        @Override
        public void onClose() {
            loginView.back();
        }

        @Override
        public void onOtherRule(String url) {
            // Links inside the agreement text open their own URL, whereas the privacy and service
            // handlers below open fixed rule types.
            openRule(url);
            Tracker.getInstance().logClick(activity, "other_rule");
        }

        @Override
        public void onPrivacyRule() {
            openRuleType(RuleTask.RuleType.GLOBAL_PRIVACY_RULE);
            Tracker.getInstance().logClick(activity, "privacy_rule");
        }

        @Override
        public void onServiceRule() {
            openRuleType(RuleTask.RuleType.MOBILE_SERVICE_RULE);
            Tracker.getInstance().logClick(activity, "service_rule");
        }

        @Override
        public void showDialog(String title, String message, DialogInterface.OnClickListener btnClickHandler, String cancel,
                               DialogInterface.OnClickListener cancelClickHandler, boolean cancelable) {
            // All dialog requests from the view share the handler's AlertDialogHelper.
            getAlertDialogHelper().show(title, message, btnClickHandler, cancel, cancelClickHandler, cancelable);
        }

        @Override
        public void showMessage(String message) {
            toast(message);
        }
    };

    // 10001 asks for a login password; any other code starts that login mode
    void startLoginMode(int loginType) {
        if (10001 == loginType) {
            loginView.showSetPassword();
        } else {
            // A fresh mode login is started with flags true and false and no stored account. Its
            // result returns with request code 6 through resultCallback.
            BindManager.LoginParams params = new BindManager.LoginParams(loginType, true, false);
            BindManager.getInstance().startLogin(activity, ((LoginIntentData) intentData).getSessionParams(), params, 6, resultCallback);
        }
    }

    /**
     * Checks run in order. A null account gets a login-again toast. A stored token goes to
     * refreshLogin. An expired guest gets a toast. A mode that prefers mobile gets sent to
     * one-pass login. An enabled mode is relogged in through BindManager with the account and
     * verifyToken. Anything else gets a toast.
     */
    void startRelogin(Account account, String verifyToken) {
        if (account == null) {
            toast(ResourceFormatter.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));
            return;
        }
        if (account.token != null) {
            refreshLogin(account);
            return;
        }

        if (account.loginType == LoginTypes.GUEST &&
                account.isExpired()) {
            toast(ResourceFormatter.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));
            return;
        }

        // Example: a mode with preferMobile set, where the settings don't require mobile relogin
        // but AccountUtils.needsMobileLogin(account) is true, still toasts and shows the one-pass
        // login.
        if (loginConfig.getMode(account.loginType).preferMobile &&
                (loginSettings.mobileReloginRequired || AccountUtils.needsMobileLogin(account))) {
            toast(ResourceFormatter.getString(activity, R.string.netease_mpay__err_login_expired_and_login_by_mobile));
            loginView.showOnePassLogin();
            return;
        }

        if (loginConfig != null && loginConfig.isEnabled(activity, account.loginType)) {
            BindManager.LoginParams params = new BindManager.LoginParams(account.loginType, false,
                    !TextUtils.isEmpty(account.token))
                    .withAccount(account).withToken(verifyToken);
            BindManager.getInstance().startLogin(activity, ((LoginIntentData) intentData).getSessionParams(), params, 6, resultCallback);
        } else {
            toast(ResourceFormatter.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }
    }

    /**
     * Refreshes a stored login without user input. Errors pass to BindManager.handleLoginError
     * with request code 4, and only after it reports handled does this code decide between
     * relogin, a message, or a view refresh.
     */
    private void refreshLogin(final Account account) {
        LoginTask.Callback loginCallback = new LoginTask.Callback() {
            @Override
            public void onError(final TaskCallback.ErrorType code, final String info) {
                BindManager.getInstance().handleLoginError(activity, ((LoginIntentData) intentData).getSessionParams(), code, account,
                        null, 4, new BindManager.ErrorCallback() {
                    @Override
                    public void onHandled() {
                        // The account is re-read after handling, because the error handler may
                        // have removed it or changed its token.
                        Account savedAccount = accountDatabase.accounts().getAccount(account.id);
                        if (savedAccount != null && code != TaskCallback.ErrorType.ERR_ACCOUNT_IN_DELETION
                                && code != TaskCallback.ErrorType.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                            // Copies the stored token onto the passed-in account object, which
                            // startRelogin then sees.
                            account.token = savedAccount.token;
                            if (loginConfig != null && loginConfig.isEnabled(activity, account.loginType) && TextUtils.isEmpty(account.token)) {
                                // The error info string is what startRelogin receives as
                                // verifyToken and hands to withToken.
                                startRelogin(account, info);
                            } else {
                                toast(info);
                            }
                            return;
                        }
                        // Reached when the account is gone or the error is a deletion error. Only
                        // a deleted guest account gets the dialog; every case then refreshes the
                        // view so the list reflects the database.
                        if (account.loginType == LoginTypes.GUEST && code == TaskCallback.ErrorType.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                            new AlertDialogHelper(activity)
                                    .show(ResourceFormatter.getString(activity, R.string.netease_mpay__login_guest_account_has_been_deleted_tips),
                                    ResourceFormatter.getString(activity, R.string.netease_mpay__ok));
                        } else {
                            toast(info);
                        }
                        refreshLoginView();
                    }
                });
            }

            @Override
            public void onSuccess(String token, AccountInfo accountInfo) {
                // A successful refresh is still routed through BindManager with request code 4,
                // and its outcome re-enters onResultInternal rather than finishing directly.
                BindManager.getInstance().handleLoginSuccess(activity, ((LoginIntentData) intentData).getSessionParams(), token, accountInfo,
                        null, 4, new BindManager.ResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data, IntentResult result) {
                        onResultInternal(requestCode, resultCode, data, result);
                    }
                });
            }
        };
        RefreshLoginTask.RebindListener rebindListener = new RefreshLoginTask.RebindListener() {
            @Override
            public void onRebind() {
                // Rebind starts the bind flow from the base params with request code 12.
                BindManager.getInstance().startFlow(activity, ((LoginIntentData) intentData).getBaseParams(), true, null,
                        new ActivityNavigator.ActivityOptions(true), 12);
            }
        };
        new RefreshLoginTask(activity, ((LoginIntentData) intentData).getGameId(), ((LoginIntentData) intentData).getUserId(), account,
                true, loginCallback, rebindListener).execute();
    }

    /**
     * Only the first section is inspected. For example, sections of an empty list followed by a
     * list with one icon count as having no icons, and onCreate then cancels.
     */
    private static boolean hasNoIcons(LoginIcon.Group group) {
        return group.sections == null || group.sections.isEmpty() ||
                group.sections.get(0) == null ||
                group.sections.get(0).icons == null || group.sections.get(0).icons.isEmpty();
    }

    private boolean isSwitchAccount() {
        return LoginIntentData.Action.SWITCH_ACCOUNT == ((LoginIntentData) intentData).actionType;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The live orientation is compared with the value recorded at the last build, so a
        // configuration change that keeps orientation does not rebuild the view.
        if (loginView != null && isLandscape != (Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation)) {
            reloadLoginView();
        }
    }

    /**
     * createIntentData delegates here, and every other method casts intentData to LoginIntentData,
     * so an override must return that type.
     */
    protected LoginIntentData parseIntent(Intent intent) {
        return new LoginIntentData(intent);
    }

    @Override
    protected IntentData createIntentData(Intent intent) {
        return parseIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a callback or game id, the screen cancels before the database is opened, leaving
        // accountDatabase, loginConfig and modeIcons null.
        if (((LoginIntentData) intentData).callback == null || ((LoginIntentData) intentData).getGameId() == null) {
            new CancelResult().deliver(activity);
            return;
        }

        accountDatabase = new AccountDatabase(activity, ((LoginIntentData) intentData).getGameId());
        loginSettings = accountDatabase.settings().getConfig();

        // Switching accounts clears the current account first and tells the caller about the
        // logout. With logoutOnSwitch set, the logout is reported with true and the screen ends
        // with a cancel result without showing any view.
        if (isSwitchAccount()) {
            Account account = accountDatabase.accounts().getCurrentAccount(((LoginIntentData) intentData).getUserId());
            if (account != null && !TextUtils.isEmpty(account.id)) {
                accountDatabase.accounts().clearCurrent(account.id, ((LoginIntentData) intentData).getUserId());

                if (((LoginIntentData) intentData).callback != null) {
                    if (loginSettings.logoutOnSwitch) {
                        ((LoginIntentData) intentData).callback.onLogout(account.id, true);
                        new CancelResult().deliver(activity);
                        return;
                    } else {
                        ((LoginIntentData) intentData).callback.onLogout(account.id, false);
                    }
                }
            }
        }

        loginConfig = LoginChannelConfig.load(activity, ((LoginIntentData) intentData).getGameId());

        // The get-ticket other-login action works on a copy limited to list version 1 with the
        // other-login modes removed, before the region and icons are derived from it.
        if (isGetTicketOtherLogin()) {
            loginConfig = loginConfig.copy();
            loginConfig.listVersion = 1;
            loginConfig.removeModes(Config.OTHER_LOGIN_MODES);
        }
        // The region comes from the stored settings, so it must be set after any copy above for
        // the copy to carry it.
        loginConfig.region = Region.fromCode(loginSettings.regionCode);

        modeIcons = loginConfig.getCategory(activity);

        if (hasNoIcons(modeIcons)) {
            new CancelResult().deliver(activity);
            return;
        }

        // The view is built before the intent's error message is shown, so the toast appears over
        // the login screen.
        reloadLoginView();
        if (!TextUtils.isEmpty(((LoginIntentData) intentData).errorMessage)) {
            toast(((LoginIntentData) intentData).errorMessage);
        }

        // Registered under the key that onDestroy unregisters. A deletion in progress or a
        // completed deletion refreshes the existing view in place rather than rebuilding it.
        BroadcastHelper.register(activity, "KEY_LOGIN_ACTIVITY", "ACTION_ACCOUNT_DELETE_STATUS_CHANGED", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                Logger.debug("RECEIVER_TAG KEY_LOGIN_ACTIVITY" + intent.toString());
                BroadcastHelper.DeletionStatus statusInfo = BroadcastHelper.parse(intent);
                if (statusInfo.inDeletion || statusInfo.deleted) {
                    refreshLoginView();
                }
            }
        });
    }

    @Override
    protected void onResultInternal(IntentResult result) {
        // Login results go through the password-check step. Switch results finish at once. Errors
        // and other results adjust the view, unless a quick login in progress consumes them.
        if (result instanceof LoginResult) {
            processLoginResult((LoginResult) result);
        } else if (result instanceof SwitchLoginResult) {
            finishWithResult(result);
        } else if (result instanceof ErrorResult) {
            ErrorResult error = (ErrorResult) result;
            // A reload error rebuilds the view and still shows the message, without consulting
            // dispatchWhileProcessing. Example: reload=true while processing leaves processing
            // set.
            if (error.reload) {
                reloadLoginView();
            } else if (dispatchWhileProcessing(result)) {
                return;
            }
            setViewState(0);
            toast(error.message);
        } else {
            if (dispatchWhileProcessing(result)) {
                return;
            }
            // For non-error results, the view is rebuilt only when it is missing or reports itself
            // stale, then returned to state 0.
            if (loginView == null || loginView.isStale()) {
                reloadLoginView();
            }
            setViewState(0);
        }
    }

    private void processLoginResult(LoginResult loginResult) {
        // With security disabled or an exempt login, the result finishes untouched.
        if (!SecurityConfig.isEnabled() || Account.isExempt(loginResult.loginInfo)) {
            finishWithResult(loginResult);
            return;
        }

        // When the password check is unchanged, its value is stamped on both the result and the
        // current account, and the account is saved before finishing.
        if (Config.PasswordCheck.isUnchanged()) {
            Account account = accountDatabase.accounts().getCurrentAccount(((LoginIntentData) intentData).getUserId());
            if (account != null) {
                loginResult.passwordCheck = Config.PasswordCheck.getValue();
                account.passwordCheck = Config.PasswordCheck.getValue();
                accountDatabase.accounts().save(account, ((LoginIntentData) intentData).getUserId(), true);
            }
        } else if (loginConfig.checkPassword && !((LoginIntentData) intentData).isFirstLogin && -1 == loginResult.passwordCheck) {
            accountDatabase.accounts().clearCurrent(loginResult.accountId, ((LoginIntentData) intentData).getUserId());
            reopenLogin();
            return;
        }

        finishWithResult(loginResult);
    }

    /**
     * Returns true whenever processing is set, so callers stop. The result is finished only if
     * there is no view or the view does not keep its state; otherwise it is dropped and the view
     * stays as it is.
     */
    private boolean dispatchWhileProcessing(IntentResult result) {
        if (processing) {
            if (loginView == null || !loginView.keepsState()) {
                finishWithResult(result);
            }
            return true;
        }
        return false;
    }

    /**
     * onLogout for the previous account is sent before the result. setProcessing(false) clears
     * processing, so later results are no longer consumed by dispatchWhileProcessing.
     */
    private void finishWithResult(IntentResult result) {
        // Only dispatch onLogout for different accounts
        if (((LoginIntentData) intentData).callback != null && isAccountChanged()) {
            ((LoginIntentData) intentData).callback.onLogout(lastAccount.id, false);
        }
        ((LoginIntentData) intentData).dispatchResult(activity, result);
        setProcessing(false);

        // Clearing the pending flag here stops a later showLoginView from starting mode 24 for a
        // flow that already ended.
        AppSession.getInstance().pendingState.setPending(false);

        // Cancel and switch results are both logged as a cancel event, and the login timer stops
        // with outcome 1.
        if (result instanceof CancelResult || result instanceof SwitchLoginResult) {
            Tracker.logEvent(activity, ((LoginIntentData) intentData).getGameId(), null, "cancel");
            LoginTimer.stop(1);
        }
    }

    private void setProcessing(boolean inProcessing) {
        // processing mirrors the processing state held by LoginStatusManager.
        processing = inProcessing;
        LoginStatusManager.getInstance().setProcessing(inProcessing);
    }

    private void refreshLoginView() {
        // Refreshing updates the existing view with a new state. reloadLoginView below always
        // constructs a new view.
        showLoginView(true);
    }

    private void reloadLoginView() {
        showLoginView(false);
    }

    private void showLoginView(boolean refreshing) {
        // Does nothing once the activity is closing, so late broadcasts or results do not rebuild
        // a finishing screen.
        if (isClosing()) {
            return;
        }

        // Accounts are reloaded from storage first, so the account list and lastAccount read below
        // reflect deletions or logins made elsewhere.
        accountDatabase.accounts().load(activity);
        accountList = accountDatabase.accounts().getAccountList(loginSettings.accountListType);

        lastAccount = accountDatabase.accounts().getLastAccount(((LoginIntentData) intentData).getUserId());
        isLandscape = DeviceUtils.isLandscape(activity);

        // Mobile and mobile-verify availability, the QR flag, the label for the URS type and page
        // styling are all fixed into the state here. A later config change needs a new
        // showLoginView call to take effect.
        loginViewState = new LoginView.State(modeIcons, loginConfig.getMode(LoginTypes.MOBILE).isAvailable(),
                loginConfig.getMode(LoginTypes.MOBILE_VERIFY).isAvailable(),
                loginConfig.qrCodeEnabled, loginConfig.getLabel(LoginTypes.URS).resolve(activity), isSkipAgreement(),
                loginSettings.pageStyle, loginSettings.pageTheme, loginConfig.listVersion, loginConfig.listStyle);
        loginViewState.setOtherLoginMode(isOtherLoginMode());
        if (!isOtherLoginMode()) {
            loginViewState.setAccounts(accountDatabase.accounts().getCurrentAccount(((LoginIntentData) intentData).getUserId()),
                    accountList);
            // One-pass details from the intent are used only when mobile and carrier are both
            // non-empty and the carrier is known. Only then does the intent's enabled flag replace
            // oneKeyLoginEnabled.
            if (((LoginIntentData) intentData).onePassInfo != null && !TextUtils.isEmpty(((LoginIntentData) intentData).onePassInfo.mobile)
                    && !TextUtils.isEmpty(((LoginIntentData) intentData).onePassInfo.carrier)) {
                CarrierList.Carrier carrierInfo =
                        new CarrierStore(activity).load().find(((LoginIntentData) intentData).onePassInfo.carrier);
                if (carrierInfo != null) {
                    oneKeyLoginEnabled = ((LoginIntentData) intentData).onePassInfo.enabled;
                    loginViewState.setOnePass(((LoginIntentData) intentData).onePassInfo.mobile, carrierInfo.name, carrierInfo.protocolUrl);
                }
            }
            // An automatic quick login returns before any view is created or updated, so on the
            // first build loginView stays null and the direct-relogin and pending steps below are
            // skipped.
            if (tryQuickLogin(false)) {
                return;
            }
        }
        // Refreshing with no existing view falls through to building a new one.
        if (refreshing && loginView != null) {
            loginView.update(loginViewState);
            loginView.refresh();
        } else {
            loginView = new LoginView(activity, loginViewState, loginViewListener, findSingleDirectIcon());
            loginView.show();
        }

        // Direct relogin uses the stored last account, or else the first listed account; with
        // neither, startRelogin asks the user to log in again.
        if (LoginIntentData.Action.DIRECT_RE_LOGIN == ((LoginIntentData) intentData).actionType) {
            // The view state is set to 4 before the relogin starts.
            setViewState(4);
            Account account = null;
            if (!TextUtils.isEmpty(accountList.lastAccountId)) {
                account = accountDatabase.accounts().getAccount(accountList.lastAccountId);
            }
            // Example: lastAccountId names an id the database no longer holds, so getAccount gives
            // null and the first listed account is used instead.
            startRelogin(account == null && !accountList.accounts.isEmpty() ? accountList.accounts.get(0) : account, null);
        }

        // A pending flag from the session starts mode 24 once, then clears so a later refresh does
        // not repeat it.
        if (AppSession.getInstance().pendingState.isPending()) {
            startLoginMode(24);
            AppSession.getInstance().pendingState.setPending(false);
        }
    }

    /**
     * Automatic calls also need the view state to allow quick login; user calls skip that check.
     * Both need exactly one direct icon, whose type is passed on as the login mode code. Setting
     * the processing flag first sends later results through dispatchWhileProcessing.
     */
    final boolean tryQuickLogin(boolean fromUser) {
        if (!fromUser && (loginViewState == null || !loginViewState.canQuickLogin())) {
            return false;
        }
        LoginIcon icon = findSingleDirectIcon();
        if (icon == null) {
            return false;
        }
        setProcessing(true);
        startLoginMode(icon.type);
        return true;
    }

    /**
     * Removes this screen's entry from BindManager's callback map under the intent's callbackKey,
     * then unregisters the receiver key used in onCreate.
     */
    @Override
    public void onDestroy() {
        if (((LoginIntentData) intentData).callback != null && BindManager.getInstance().callbacks != null) {
            BindManager.getInstance().callbacks.remove(((LoginIntentData) intentData).callbackKey);
        }

        BroadcastHelper.unregister(activity, "KEY_LOGIN_ACTIVITY");

        super.onDestroy();
    }

    /**
     * The back press is always consumed. A view that can step back does so; otherwise the screen
     * ends with a cancel result, which also stops the timer.
     */
    @Override
    public boolean onBackPressed() {
        if (loginView == null || !loginView.canGoBack()) {
            finishWithResult(new CancelResult());
        } else {
            loginView.back();
        }
        return true;
    }

}
