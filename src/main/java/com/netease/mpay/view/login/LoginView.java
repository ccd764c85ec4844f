/*
 * Builds the login screen from a State and routes each button to the Listener. show inflates the
 * layout, wires the buttons and stacks the panels, so it must run before the methods that look
 * views up in that layout. A list of panel views acts as a stack: display makes only its last
 * entry visible among the five panels, push moves a panel to the top, back pops one and
 * showLoginModes drops all but the modes panel at the bottom. refresh redraws the stored accounts
 * and the one-pass number from the current State.
 */
package com.netease.mpay.view.login;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.DeviceUtils;
import com.netease.mpay.QrCodeLogin;
import com.netease.mpay.R;
import com.netease.mpay.data.model.AccountList;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.server.ServerUtils;
import com.netease.mpay.server.response.LoginIcon;
import com.netease.mpay.storage.model.Account;
import com.netease.mpay.storage.type.LoginTypes;
import com.netease.mpay.task.OnePassTask;
import com.netease.mpay.view.form.UrsLoginForm;
import com.netease.mpay.view.panel.CodePanel;

import java.util.ArrayList;

/**
 * The login screen's view (layout netease_mpay__login_view). Its panels show one at a time: the
 * login modes (account and password, mobile, one-key, QR code, the modes' icons), the stored
 * accounts, the one-pass number, the auth-token login and the verify code; back returns to the
 * panel before. The agreement and the rules stay below. Every action goes to the Listener.
 */
public class LoginView {
    /**
     * The final fields are fixed for the State's life; otherLoginMode, accounts and the one-pass
     * fields are set afterwards, and accounts and one-pass fields appear on the next refresh.
     */
    public static class State {
        final LoginIcon.Group category;
        final boolean mobileEnabled;
        final boolean mobile2Enabled;
        final boolean qrCodeEnabled;
        final String accountLabel;
        final boolean skipAgreement;
        boolean otherLoginMode;
        AccountList accounts;
        String onePassNumber;
        String carrierName;
        String protocolUrl;

        public State(LoginIcon.Group category, boolean mobileEnabled, boolean mobile2Enabled, boolean qrCodeEnabled,
                     String accountLabel, boolean skipAgreement, int pageStyle, int pageTheme, int listVersion,
                     int listStyle) {
            this.category = category;
            this.mobileEnabled = mobileEnabled;
            this.mobile2Enabled = mobile2Enabled;
            this.qrCodeEnabled = qrCodeEnabled;
            this.accountLabel = accountLabel;
            this.skipAgreement = skipAgreement;
        }

        public void setOtherLoginMode(boolean otherLoginMode) {
            this.otherLoginMode = otherLoginMode;
        }

        public void setAccounts(Account current, AccountList accounts) {
            this.accounts = accounts;
        }

        public void setOnePass(String number, String carrierName, String protocolUrl) {
            this.onePassNumber = number;
            this.carrierName = carrierName;
            this.protocolUrl = protocolUrl;
        }

        /** A single login mode may open at once only when there is no stored account to pick. */
        public boolean canQuickLogin() {
            // For example, a fresh State with no setAccounts call and otherLoginMode false gives
            // true, because accounts() then returns an empty list.
            return !otherLoginMode && accounts().isEmpty();
        }

        ArrayList<Account> accounts() {
            // Null accounts give a new empty list on each call, so callers never check for null;
            // otherwise the AccountList's own list comes back, so a removal from it shows up here.
            return accounts == null ? new ArrayList<>() : accounts.accounts;
        }
    }

    /**
     * Receives every user action; the view only reads the input fields and hashes the typed
     * password before handing them on.
     */
    public interface Listener {
        void showModeLabel(View view, TextView textView, LoginIcon icon);

        void loadModeIcon(View view, LoginIcon icon);

        void loadIcon(ImageView view, int type);

        void onAccountSelected(Account account);

        void onQrCodeLogin(QrCodeLogin.Info info);

        void onAccountRemove(Account account);

        void onResult(IntentResult result);

        void onLoginModeSelected(int loginType);

        void onAgreementChanged(boolean agreed);

        void showModeDescription(View view, TextView textView, LoginIcon icon);

        boolean isOneKeySupported();

        boolean onQuickLogin();

        void onRegister();

        void onExit();

        void onMobileLogin(String mobile);

        void onMobileVerify(String mobile);

        void onAuthTokenLogin(int loginType, String authToken);

        void onAccountLogin(String account, String password, UrsLoginForm.ResetCallback callback);

        void onSwitchOtherLogin();

        void onOneKeyLogin();

        void onPhoneVerify(String token);

        void onClose();

        void onOtherRule(String url);

        void onPrivacyRule();

        void onServiceRule();

        /** A dialog of AlertDialogHelper.show: message, OK label and handler, cancel label and handler. */
        void showDialog(String message, String okLabel, DialogInterface.OnClickListener okHandler, String cancelLabel,
                        DialogInterface.OnClickListener cancelHandler, boolean cancelable);

        void showMessage(String message);
    }

    /**
     * Handed to the code panel by showVerifyCode for one code entry.
     */
    public interface VerifyCodeListener {
        void onSendCode(CodePanel.SendCallback callback);

        void onSubmit(String verifyCode);
    }

    private final FragmentActivity activity;
    private final Listener listener;
    /**
     * When non-null, the quick-login button shows with this icon's image and description.
     */
    private final LoginIcon single;
    /**
     * Orientation at construction, which isStale compares with the current one.
     */
    private final boolean landscape;
    private State state;
    /** The panels shown, the top one last. */
    private final ArrayList<View> panels = new ArrayList<>();
    /**
     * Set by show; requestAgreement ticks it and isAgreementChecked reads it unless the State
     * skips the agreement.
     */
    private CheckBox agreement;
    private CodePanel codePanel;

    public LoginView(FragmentActivity activity, State state, Listener listener, LoginIcon single) {
        this.activity = activity;
        this.state = state;
        this.listener = listener;
        this.single = single;
        landscape = DeviceUtils.isLandscape(activity);
    }

    public void show() {
        // Inflates fresh views, so calling show again rebuilds the mode list without duplicates
        // from an earlier call.
        activity.setContentView(R.layout.netease_mpay__login_view);
        agreement = find(R.id.netease_mpay__login_agreement);
        agreement.setVisibility(state.skipAgreement ? View.GONE : View.VISIBLE);
        // Fires on every change, including the tick that requestAgreement makes.
        agreement.setOnCheckedChangeListener((box, checked) -> listener.onAgreementChanged(checked));
        codePanel = new CodePanel(find(R.id.netease_mpay__login_code), listener);
        TextView account = find(R.id.netease_mpay__login_account);
        TextView password = find(R.id.netease_mpay__login_password);
        TextView mobile = find(R.id.netease_mpay__login_mobile);
        account.setHint(state.accountLabel);
        // The password goes as its MD5 hash, or as empty when nothing was typed; the reset
        // callback clears only the password field.
        onClick(R.id.netease_mpay__login_submit, () -> listener.onAccountLogin(text(account),
                text(password).isEmpty() ? "" : ServerUtils.md5(text(password)), () -> password.setText("")));
        onClick(R.id.netease_mpay__login_mobile_code, () -> listener.onMobileLogin(text(mobile)));
        onClick(R.id.netease_mpay__login_mobile_verify, () -> listener.onMobileVerify(text(mobile)));
        onClick(R.id.netease_mpay__login_one_key, listener::onOneKeyLogin);
        // The boolean that onQuickLogin returns is dropped here.
        onClick(R.id.netease_mpay__login_quick, listener::onQuickLogin);
        onClick(R.id.netease_mpay__login_qrcode, () -> listener.onQrCodeLogin(new QrCodeLogin.Info()));
        onClick(R.id.netease_mpay__login_register, listener::onRegister);
        onClick(R.id.netease_mpay__login_switch_other, listener::onSwitchOtherLogin);
        onClick(R.id.netease_mpay__login_exit, listener::onExit);
        onClick(R.id.netease_mpay__title_close, () -> listener.onResult(new CancelResult()));
        // Reads state.protocolUrl at tap time, so a later setOnePass or update is picked up.
        onClick(R.id.netease_mpay__login_one_pass_carrier, () -> listener.onOtherRule(state.protocolUrl));
        // A number that the game handed over has no token yet: the carrier is asked for one first.
        // A token is sent once.
        onClick(R.id.netease_mpay__login_one_pass_submit, () -> {
            String token = OnePassTask.token;
            OnePassTask.token = null;
            if (token == null) {
                listener.onOneKeyLogin();
            } else {
                listener.onPhoneVerify(token);
            }
        });
        onClick(R.id.netease_mpay__login_token_submit,
                () -> listener.onAuthTokenLogin(LoginTypes.AUTH_TOKEN, text(find(R.id.netease_mpay__login_token_input))));
        onClick(R.id.netease_mpay__login_code_close, listener::onClose);
        onClick(R.id.netease_mpay__login_privacy_rule, listener::onPrivacyRule);
        onClick(R.id.netease_mpay__login_service_rule, listener::onServiceRule);
        // Visibility is decided once here from the State and the listener; update does not redo
        // it.
        setVisible(R.id.netease_mpay__login_mobile_code, state.mobileEnabled);
        setVisible(R.id.netease_mpay__login_mobile_verify, state.mobile2Enabled);
        setVisible(R.id.netease_mpay__login_one_key, listener.isOneKeySupported());
        setVisible(R.id.netease_mpay__login_qrcode, state.qrCodeEnabled);
        setVisible(R.id.netease_mpay__login_quick, single != null);
        if (single != null) {
            listener.loadIcon(find(R.id.netease_mpay__login_quick_icon), single.type);
            listener.showModeDescription(find(R.id.netease_mpay__login_quick), find(R.id.netease_mpay__login_quick_label),
                    single);
        }
        LinearLayout modes = find(R.id.netease_mpay__login_mode_list);
        // Each icon of each section becomes a vertical item of image above label, in section
        // order; a tap reports the icon's login type.
        for (LoginIcon.Section section : state.category.sections) {
            for (LoginIcon icon : section.icons) {
                LinearLayout item = new LinearLayout(activity);
                item.setOrientation(LinearLayout.VERTICAL);
                ImageView image = new ImageView(activity);
                TextView label = new TextView(activity);
                item.addView(image);
                item.addView(label);
                listener.loadModeIcon(image, icon);
                listener.showModeLabel(item, label, icon);
                item.setOnClickListener(v -> listener.onLoginModeSelected(icon.type));
                modes.addView(item);
            }
        }
        // Stack from bottom to top: modes, one-pass if a number is set, accounts. For example,
        // with two stored accounts and a number the accounts panel shows first, one back gives
        // one-pass and a second gives modes.
        panels.clear();
        panels.add(find(R.id.netease_mpay__login_modes));
        if (state.onePassNumber != null) {
            panels.add(find(R.id.netease_mpay__login_one_pass));
        }
        panels.add(find(R.id.netease_mpay__login_accounts));
        refresh();
    }

    /** Shows the state's accounts and one-pass number again; the accounts' panel goes when none is left. */
    public void refresh() {
        LinearLayout list = find(R.id.netease_mpay__login_account_list);
        // Rows are rebuilt from scratch each time, so repeated calls leave one row per account.
        list.removeAllViews();
        for (Account account : state.accounts()) {
            LinearLayout row = new LinearLayout(activity);
            TextView name = new TextView(activity);
            name.setText(account.displayName);
            name.setOnClickListener(v -> listener.onAccountSelected(account));
            TextView remove = new TextView(activity);
            remove.setText(R.string.netease_mpay__login_remove);
            // After the listener handles the removal, refresh reads the State again; the row goes
            // only if that removal reached the State's account list.
            remove.setOnClickListener(v -> {
                listener.onAccountRemove(account);
                refresh();
            });
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(remove);
            list.addView(row);
        }
        // Dropping the accounts panel reveals whatever lies under it; when it was never stacked
        // this is a no-op.
        if (state.accounts().isEmpty()) {
            panels.remove(find(R.id.netease_mpay__login_accounts));
        }
        ((TextView) find(R.id.netease_mpay__login_one_pass_number)).setText(state.onePassNumber);
        ((TextView) find(R.id.netease_mpay__login_one_pass_carrier)).setText(state.carrierName);
        // display needs a non-empty stack, which show ensures by always adding the modes panel.
        display();
    }

    /**
     * Only swaps the State; nothing is redrawn until refresh or show, and the views that show
     * built keep the old flags.
     */
    public void update(State state) {
        this.state = state;
    }

    public void back() {
        // Never pops the modes panel at the bottom.
        if (canGoBack()) {
            panels.remove(panels.size() - 1);
            display();
        }
    }

    public boolean canGoBack() {
        return panels.size() > 1;
    }

    public void showLoginModes() {
        // Index 0 always holds the modes panel, since show adds it first and only the accounts
        // panel is ever removed by refresh.
        panels.subList(1, panels.size()).clear();
        display();
    }

    public void showTokenLogin() {
        push(R.id.netease_mpay__login_token);
    }

    /** A login that needs the account's password: the account and password form. */
    public void showSetPassword() {
        showLoginModes();
        find(R.id.netease_mpay__login_password).requestFocus();
    }

    public void showOnePassLogin() {
        push(R.id.netease_mpay__login_one_pass);
    }

    public void showOnePass(String info, String carrierName, String protocolUrl) {
        // refresh writes the new number and carrier into their views before the one-pass panel is
        // pushed to the top.
        state.setOnePass(info, carrierName, protocolUrl);
        refresh();
        showOnePassLogin();
    }

    /** After a failed one-pass login the token is spent: the next try asks the carrier again. */
    public void resetPhoneVerify() {
        // The static token is shared with the submit handler in show, which then calls
        // onOneKeyLogin instead of onPhoneVerify.
        OnePassTask.token = null;
    }

    public void showVerifyCode(String mobile, VerifyCodeListener listener) {
        // Binding comes first so the panel holds this mobile and listener when it becomes visible.
        codePanel.bind(mobile, listener);
        push(R.id.netease_mpay__login_code);
    }

    public void resetVerifyCode() {
        codePanel.reset();
    }

    public boolean isAgreementChecked() {
        // A skipped agreement counts as accepted even though its box is hidden.
        return state.skipAgreement || agreement.isChecked();
    }

    public void requestAgreement(Runnable onAgreed) {
        // A cancelable dialog whose second button is a plain cancel with no handler.
        requestAgreement(onAgreed, true, false, null);
    }

    /**
     * Asks for the agreement in a dialog: agreeing ticks it and runs onAgreed. With showRule, its
     * other button opens the service rule (onRule, or the listener's).
     */
    public void requestAgreement(Runnable onAgreed, boolean cancelable, boolean showRule, Runnable onRule) {
        listener.showDialog(activity.getString(R.string.netease_mpay__login_agreement_prompt),
                activity.getString(R.string.netease_mpay__login_agree), (dialog, which) -> {
                    // Ticking the box also fires onAgreementChanged(true), if it was unticked,
                    // before onAgreed runs.
                    agreement.setChecked(true);
                    onAgreed.run();
                },
                activity.getString(showRule ? R.string.netease_mpay__login_service_rule : R.string.netease_mpay__cancel),
                !showRule ? null : (dialog, which) -> {
                    if (onRule != null) {
                        onRule.run();
                    } else {
                        listener.onServiceRule();
                    }
                }, cancelable);
    }

    /** Built for the other orientation. */
    public boolean isStale() {
        return landscape != DeviceUtils.isLandscape(activity);
    }

    /** A quick login that did not end in a login leaves the view up while it has accounts to pick from. */
    public boolean keepsState() {
        return !state.accounts().isEmpty();
    }

    private void push(int panel) {
        // Removing first keeps each panel in the stack at most once; for example, [modes, token,
        // code] pushed with token becomes [modes, code, token], and [modes, token] stays as it is.
        panels.remove(find(panel));
        panels.add(find(panel));
        display();
    }

    private void display() {
        for (int id : new int[]{R.id.netease_mpay__login_modes, R.id.netease_mpay__login_accounts,
                R.id.netease_mpay__login_one_pass, R.id.netease_mpay__login_token, R.id.netease_mpay__login_code}) {
            // Only the top of the stack is visible among the five panels; the other four are
            // hidden, and an empty stack throws here.
            setVisible(id, find(id) == panels.get(panels.size() - 1));
        }
    }

    private <T extends View> T find(int id) {
        // The result is cast to whatever view type the caller assigns it to; a mismatch throws
        // ClassCastException there.
        return activity.findViewById(id);
    }

    private void onClick(int id, Runnable action) {
        find(id).setOnClickListener(v -> action.run());
    }

    private void setVisible(int id, boolean visible) {
        find(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private static String text(TextView view) {
        // Trims surrounding spaces, so input of only spaces reads as empty.
        return view.getText().toString().trim();
    }
}
