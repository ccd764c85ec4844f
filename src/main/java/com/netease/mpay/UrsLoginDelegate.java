/*
 * Shows the account-and-password login page and builds it again when the orientation flips. It
 * checks the input, then runs AccountLoginTask. On success the activity finishes with a
 * LoginResult; on failure the form is reset. showLoginView refreshes the resources field that
 * doLogin uses for its messages. It also records the orientation that onConfigurationChanged
 * compares against. LoginTimer is started only after the input passes its checks, and it is
 * finished in the task's callbacks.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.storage.model.PlayInfo;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.intent.UrsLoginIntentData;
import com.netease.mpay.server.response.LoginChannelConfig;
import com.netease.mpay.server.response.AccountInfo;
import com.netease.mpay.storage.type.LoginTypes;
import com.netease.mpay.task.LoginTask;
import com.netease.mpay.task.AccountLoginTask;
import com.netease.mpay.task.base.TaskCallback;
import com.netease.mpay.view.form.UrsLoginForm;
import com.netease.mpay.view.page.UrsLoginPage;
import com.netease.mpay.widget.LoginTimer;

public class UrsLoginDelegate extends BaseLoginDelegate {
    private Resources resources;
    /**
     * Orientation the page was last built for. It is compared in onConfigurationChanged.
     */
    private boolean isLandscape = false;

    public UrsLoginDelegate(FragmentActivity activityIn) {
        super(activityIn);
    }

    protected UrsLoginIntentData parseIntentData(Intent intentIn) {
        return new UrsLoginIntentData(intentIn);
    }

    @Override
    protected IntentData createIntentData(Intent intentIn) {
        return parseIntentData(intentIn);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a real flip between landscape and portrait builds the page again. Other
        // configuration changes leave the current page as it is.
        boolean isNewOrientationLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape != isNewOrientationLandscape) {
            showLoginView();
        }
    }

    private void showLoginView() {
        // The orientation is recorded before building, so the next configuration change compares
        // against the layout actually shown. resources is refreshed as well, because doLogin reads
        // it.
        isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        resources = activity.getResources();

        // The stored play info for this game feeds createViewOptions.
        PlayInfo playInfo = new AccountDatabase(activity, ((UrsLoginIntentData) intentData).getGameId()).playInfoStore().load();

        // The first option is true unless this is a guest bind. The second is the URS channel from
        // the game's login config, resolved against the activity.
        UrsLoginPage.Options options = new UrsLoginPage.Options(!((UrsLoginIntentData) intentData).isGuestBind,
                LoginChannelConfig.get(activity, ((UrsLoginIntentData) intentData).getGameId()).channel(LoginTypes.URS).resolve(activity));
        options.setAccount(((UrsLoginIntentData) intentData).account);
        options.setPassword(((UrsLoginIntentData) intentData).password);
        // Account and password from the intent prefill the form. Only the ONLY_SHOW_LOGIN_UI mode
        // turns on login-only display.
        options.setOnlyShowLoginUi(((UrsLoginIntentData) intentData).uiMode == UrsLoginIntentData.UiMode.ONLY_SHOW_LOGIN_UI);
        final UrsLoginPage view = new UrsLoginPage(activity, options, loginViewListener, createViewOptions(playInfo));
        view.show();

        // The tracked page name depends on the guest-bind flag.
        trackPage(((UrsLoginIntentData) intentData).isGuestBind ? "guest_bind_urs" : "urs_login");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is where resources is first assigned, before any login attempt can read it.
        showLoginView();
    }

    /**
     * Each page event is forwarded to a single delegate method. Only onLogin does more: it clears
     * the URS login state before each attempt.
     */
    private UrsLoginPage.Listener loginViewListener = new UrsLoginPage.Listener() {

        @Override
        public void onRegister() {
            openRegistration();
        }

        @Override
        public void onLogin(String account, String password, final UrsLoginForm.ResetCallback callback) {
            LoginStatusManager.getInstance().setLoginState(LoginTypes.URS, false);
            doLogin(account, password, callback);
        }

        @Override
        public void onCancel() {
            cancelLogin();
        }

        @Override
        public void onToast(String msg) {
            toast(msg);
        }

        @Override
        public void onBack() {
            goBack();
        }

        @Override
        public void onClose() {
            closePage();
        }
    };

    /**
     * Checks run in this order: empty account, account format, empty password. The first failure
     * shows a toast and returns, so no timer starts, no task runs and callback.onReset is not
     * called. For example, an empty account with an empty password shows only the account message.
     */
    private void doLogin(final String account, String passwordHash, final UrsLoginForm.ResetCallback callback) {

        if (TextUtils.isEmpty(account)) {
            toast(resources.getString(R.string.netease_mpay__login_err_no_input_account));
            return;
        }

        if (!AccountFormatHelper.isValidAccount(account)) {
            toast(AccountFormatHelper.formatTemplate(activity, ((UrsLoginIntentData) intentData).getGameId(), R.string.netease_mpay__login_err_format_template, LoginTypes.URS));
            return;
        }

        if (TextUtils.isEmpty(passwordHash)) {
            toast(resources.getString(R.string.netease_mpay__login_input_login_password));
            return;
        }

        // This start is matched by exactly one LoginTimer.finish, in whichever callback runs
        // below.
        LoginTimer.start();
        new AccountLoginTask(activity, ((UrsLoginIntentData) intentData).getGameId(), ((UrsLoginIntentData) intentData).getSdkConfig(), ((UrsLoginIntentData) intentData).getLoginConfig(), account, passwordHash, new LoginTask.Callback() {
            @Override
            public void onFailure(TaskCallback.ErrorType errorType, String message) {
                // Failure ends the timer with code 1 and passes the error to handleError. It then
                // resets the form so the user can try again.
                LoginTimer.finish(1, 0);
                handleError(errorType, message, null);
                callback.onReset();
            }

            @Override
            public void onSuccess(String token, AccountInfo accountInfo) {
                // Success ends the timer with code 0 and finishes the activity with the token and
                // account info. The form is not reset.
                LoginTimer.finish(0, 0);
                ((UrsLoginIntentData) intentData).finishWithResult(activity, new LoginResult(token, accountInfo));
            }
        }).execute();
    }

    private void openRegistration() {
        // Opens registration with this login's launch extras.
        ActivityNavigator.start(activity, ActivityNavigator.ActivityTarget.RegistrationActivity, ((UrsLoginIntentData) intentData).getLaunchExtras(), null, 8);
    }

    private void cancelLogin() {
        // Cancelling finishes the activity with code 1.
        finishWithCode(1);
    }
}
