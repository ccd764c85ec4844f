/*
 * Builds the URS password screen into the activity. show() replaces the content view, sets the
 * title, creates a UrsLoginForm and wires each button to one Listener callback. Options decide the
 * title, the prefilled account and password, and whether register and cancel are visible;
 * PageOptions supplies the fallback account. The page holds no login state: the login button
 * passes the form's account, password hash and a reset callback to onLogin.
 */
package com.netease.mpay.view.page;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.view.form.UrsLoginForm;

/** The URS password page: a title, the account form, login, register and cancel. */
public class UrsLoginPage {
    private final FragmentActivity activity;
    private final Options options;
    private final Listener listener;
    private final PageOptions pageOptions;

    public static class Options {
        final boolean login;
        final String label;
        /**
         * Null until setAccount is called; show() then uses pageOptions.playInfo.account instead.
         */
        String account;
        String password;
        boolean onlyShowLoginUi;

        /** login: false for a guest bind, which says so in its title and offers no registration; label: the mode's. */
        public Options(boolean login, String label) {
            this.login = login;
            this.label = label;
        }

        /** Else the page shows the account that last logged in. */
        public void setAccount(String account) {
            this.account = account;
        }

        /**
         * Kept as given and handed to the UrsLoginForm as its initial password when show() runs.
         */
        public void setPassword(String passwordHash) {
            this.password = passwordHash;
        }

        /** Only the form and its login button: no registration, no cancel. */
        public void setOnlyShowLoginUi(boolean onlyShowLoginUi) {
            this.onlyShowLoginUi = onlyShowLoginUi;
        }
    }

    public interface Listener {
        void onRegister();

        void onLogin(String account, String passwordHash, UrsLoginForm.ResetCallback callback);

        void onCancel();

        void onToast(String msg);

        void onBack();

        void onClose();
    }

    public UrsLoginPage(FragmentActivity activity, Options options, Listener listener, PageOptions pageOptions) {
        this.activity = activity;
        this.options = options;
        this.listener = listener;
        this.pageOptions = pageOptions;
    }

    /**
     * Each call resets the activity's content view and binds every listener again, so calling it
     * twice rebuilds the page from the same Options.
     */
    public void show() {
        activity.setContentView(R.layout.netease_mpay__urs_login);
        ((TextView) activity.findViewById(R.id.netease_mpay__title)).setText(options.login ? options.label
                : activity.getString(R.string.netease_mpay__urs_guest_bind_title, options.label));
        // The form finds its fields under the activity's content root. An account from Options
        // takes precedence over the last-played account: after setAccount("a"), the form shows "a"
        // even when playInfo holds another account.
        UrsLoginForm form = new UrsLoginForm(activity.findViewById(android.R.id.content),
                options.account != null ? options.account : pageOptions.playInfo.account, options.password);
        activity.findViewById(R.id.netease_mpay__urs_login).setOnClickListener(
                v -> listener.onLogin(form.getAccount(), form.getPasswordHash(), form::clearPassword));
        View register = activity.findViewById(R.id.netease_mpay__urs_register);
        // Register is shown only for a real login outside login-only mode: login=false or
        // onlyShowLoginUi=true hides it. Its click listener is still set, but a GONE view gets no
        // clicks.
        register.setVisibility(options.login && !options.onlyShowLoginUi ? View.VISIBLE : View.GONE);
        register.setOnClickListener(v -> listener.onRegister());
        View cancel = activity.findViewById(R.id.netease_mpay__urs_cancel);
        // Only login-only mode hides cancel; a guest bind keeps it.
        cancel.setVisibility(options.onlyShowLoginUi ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> listener.onCancel());
        activity.findViewById(R.id.netease_mpay__title_back).setOnClickListener(v -> listener.onBack());
        activity.findViewById(R.id.netease_mpay__title_close).setOnClickListener(v -> listener.onClose());
    }
}
