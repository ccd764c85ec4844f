/*
 * Verifies by SMS a mobile the server already knows: subclasses pick which one through target()
 * and receive the verify ticket in onVerified. A sent code starts the countdown through the base
 * class's reply handling.
 */
package com.netease.mobile.link.task.page;

import com.netease.mobile.link.R;

import org.json.JSONObject;

/**
 * The code sent to a mobile that the server knows: the linked one or the one linked before.
 */
public abstract class KnownPhonePage extends LinkTaskPage {

    /**
     * @return "linked" or "history"
     */
    protected abstract String target();

    protected abstract void onVerified(String verifyTicket);

    @Override
    protected void setup() {
        // Any target other than "linked" shows the bind title and the history mobile.
        show(R.id.mobile_link__title, "linked".equals(target()) ? R.string.mobile_link__verify_title : R.string.mobile_link__bind_title);
        show(R.id.mobile_link__text, getString(R.string.mobile_link__code_to,
                "linked".equals(target()) ? info().linkMobile : info().historyMobile));
        showCodeBlock();
    }

    @Override
    protected void onAction(int id) {
        if (id == R.id.mobile_link__get_sms) {
            request("send_sms", "target", target());
        } else if (id == R.id.mobile_link__confirm || id == R.id.mobile_link__sms) {
            // Both ids submit the code in the field that setup created, for the server to check.
            request("verify_sms", "target", target(), "code", code.getText());
        } else {
            super.onAction(id);
        }
    }

    @Override
    protected void onReply(String path, JSONObject data) {
        if ("verify_sms".equals(path)) {
            // An absent verify_ticket reaches onVerified as "".
            onVerified(data.optString("verify_ticket"));
        } else {
            super.onReply(path, data);
        }
    }
}
