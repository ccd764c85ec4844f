/*
 * Builds the URS SMS login screen. show() fills the account field, wires "send code" to a two-step
 * callback chain and wires login to a check of what that chain stored. Sending first validates the
 * e-mail and asks the listener for the linked mobile. It then stores the found mobile and the
 * e-mail it was found for, shows the number and asks the listener to send the code, focusing the
 * code field once it is sent. Login goes ahead only when the stored values match the e-mail now
 * typed and a code was entered.
 */
package com.netease.mpay.view.page;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.AccountFormatHelper;
import com.netease.mpay.R;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;
import com.netease.mpay.view.form.UrsSmsLoginForm;

/**
 * The URS SMS page: an e-mail account; "get code" finds the mobile linked to it and has the code
 * sent there; login sends the e-mail, that mobile and the code.
 */
public class UrsSmsLoginPage {
    private final FragmentActivity activity;
    private final String hint;
    private final Listener listener;
    private final PageOptions pageOptions;
    /**
     * Set by the latest lookup and never cleared. Login compares mobileEmail with the current
     * e-mail, so changing the account after a lookup requires a new one.
     */
    private EmailRelatedMobile mobile;
    private String mobileEmail;

    public interface Listener {
        void onEmptyAccount();

        void onInvalidAccount();

        void onSmsLogin(String email, String mobile, String verifyCode, UrsSmsLoginForm.ResetCallback callback);

        void onSendSms(EmailRelatedMobile mobile, String email, UrsSmsLoginForm.SmsSentCallback callback);

        void onToast(String msg);

        void onBack();

        void onClose();

        void onQueryMobile(String email, UrsSmsLoginForm.MobileFoundCallback callback);
    }

    public UrsSmsLoginPage(FragmentActivity activity, String hint, Listener listener, PageOptions pageOptions) {
        this.activity = activity;
        this.hint = hint;
        this.listener = listener;
        this.pageOptions = pageOptions;
    }

    public void show() {
        activity.setContentView(R.layout.netease_mpay__urs_sms_login);
        ((TextView) activity.findViewById(R.id.netease_mpay__title)).setText(R.string.netease_mpay__login_channel_urs_sms);
        EditText account = activity.findViewById(R.id.netease_mpay__urs_account);
        account.setHint(hint);
        // Prefilled with the last played account; the hint shows only while the field is empty.
        account.setText(pageOptions.playInfo.account);
        TextView mobileView = activity.findViewById(R.id.netease_mpay__urs_mobile);
        EditText code = activity.findViewById(R.id.netease_mpay__urs_sms_code);
        activity.findViewById(R.id.netease_mpay__urs_send_code).setOnClickListener(v -> {
            String email = checkedEmail(account);
            if (email != null) {
                // The found callback receives the mobile and the e-mail it belongs to. Both are
                // stored before the send, so a later login can check them.
                listener.onQueryMobile(email, (found, foundEmail) -> {
                    mobile = found;
                    mobileEmail = foundEmail;
                    mobileView.setText(found.mobile);
                    // code::requestFocus is the SmsSentCallback: once the code is sent, focus
                    // moves to the code field.
                    listener.onSendSms(found, foundEmail, code::requestFocus);
                });
            }
        });
        activity.findViewById(R.id.netease_mpay__urs_login).setOnClickListener(v -> {
            String email = checkedEmail(account);
            if (email == null) {
                return;
            }
            if (mobile == null || !email.equals(mobileEmail) || code.getText().length() == 0) {
                listener.onToast(activity.getString(R.string.netease_mpay__login_input_sms_code));
            } else {
                // The reset callback empties the code field, which lets the listener clear it
                // after a failed login.
                listener.onSmsLogin(email, mobile.mobile, code.getText().toString(), () -> code.setText(""));
            }
        });
        activity.findViewById(R.id.netease_mpay__title_back).setOnClickListener(v -> listener.onBack());
        activity.findViewById(R.id.netease_mpay__title_close).setOnClickListener(v -> listener.onClose());
    }

    /** The e-mail typed, or null once the listener was told that it is empty or not valid. */
    private String checkedEmail(EditText input) {
        // Emptiness is checked before format, so an empty field triggers only onEmptyAccount,
        // never onInvalidAccount.
        String email = input.getText().toString();
        if (email.isEmpty()) {
            listener.onEmptyAccount();
        } else if (!AccountFormatHelper.isValidAccount(email)) {
            listener.onInvalidAccount();
        } else {
            return email;
        }
        return null;
    }
}
