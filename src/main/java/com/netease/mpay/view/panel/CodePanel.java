package com.netease.mpay.view.panel;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.view.login.LoginView;

/**
 * The verify-code panel of the login view: the mobile the code goes to, send, the code, submit.
 * A sent code is told by a message.
 */
public class CodePanel {
    /** How the request for a code ended: the send button says so, or can be used again. */
    public interface SendCallback {
        void onSent();

        void onFailed();
    }

    private final EditText code;
    private final Button send;
    private final TextView mobile;
    private final LoginView.Listener viewListener;
    private LoginView.VerifyCodeListener listener;

    public CodePanel(View panel, LoginView.Listener viewListener) {
        this.viewListener = viewListener;
        code = panel.findViewById(R.id.netease_mpay__login_code_input);
        send = panel.findViewById(R.id.netease_mpay__login_code_send);
        mobile = panel.findViewById(R.id.netease_mpay__login_code_mobile);
        panel.findViewById(R.id.netease_mpay__login_code_submit)
                .setOnClickListener(v -> listener.onSubmit(code.getText().toString()));
    }

    public void bind(String mobileNumber, LoginView.VerifyCodeListener codeListener) {
        listener = codeListener;
        mobile.setText(mobileNumber);
        send.setEnabled(true);
        send.setText(R.string.netease_mpay__login_code_send);
        send.setOnClickListener(v -> {
            send.setEnabled(false);
            listener.onSendCode(new SendCallback() {
                @Override
                public void onSent() {
                    send.setText(R.string.netease_mpay__login_code_sent);
                    viewListener.showMessage(send.getContext().getString(R.string.netease_mpay__login_code_sent));
                }

                @Override
                public void onFailed() {
                    send.setEnabled(true);
                }
            });
        });
    }

    public void reset() {
        code.setText("");
    }
}
