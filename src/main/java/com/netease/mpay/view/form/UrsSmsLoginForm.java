package com.netease.mpay.view.form;

import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;

/** The SMS page's form: an e-mail, the mobile linked to it and the code sent there; its callbacks. */
public class UrsSmsLoginForm {
    /** Clears the code after a failed login. */
    public interface ResetCallback {
        void onReset();
    }

    public interface SmsSentCallback {
        void onSmsSent();
    }

    public interface MobileFoundCallback {
        void onMobileFound(EmailRelatedMobile mobile, String email);
    }
}
