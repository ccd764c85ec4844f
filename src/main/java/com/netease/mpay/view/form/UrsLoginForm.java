package com.netease.mpay.view.form;

import android.view.View;
import android.widget.EditText;

import com.netease.mpay.R;
import com.netease.mpay.server.ServerUtils;

/**
 * The account and password form, which the URS page and the login view both show: the views
 * netease_mpay__urs_account and netease_mpay__urs_password. It hands the password on as
 * ServerUtils.md5 gives it.
 */
public class UrsLoginForm {
    /** Clears the form after a failed login; the login view calls reset, the URS page onReset. */
    public interface ResetCallback {
        void reset();

        default void onReset() {
            reset();
        }
    }

    private final EditText accountInput;
    private final EditText passwordInput;
    /** A password that came hashed already: it goes on as it is while the field still holds it. */
    private String passwordHash;

    public UrsLoginForm(View root, String account, String passwordHash) {
        accountInput = root.findViewById(R.id.netease_mpay__urs_account);
        passwordInput = root.findViewById(R.id.netease_mpay__urs_password);
        accountInput.setText(account);
        passwordInput.setText(passwordHash);
        this.passwordHash = passwordHash;
    }

    public String getAccount() {
        return accountInput.getText().toString();
    }

    /** Empty when no password was typed. */
    public String getPasswordHash() {
        String password = passwordInput.getText().toString();
        return password.isEmpty() || password.equals(passwordHash) ? password : ServerUtils.md5(password);
    }

    /** The password is typed anew. */
    public void clearPassword() {
        passwordHash = null;
        passwordInput.setText("");
    }
}
