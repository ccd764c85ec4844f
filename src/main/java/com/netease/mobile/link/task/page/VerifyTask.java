/*
 * Checks the phone linked before through KnownPhonePage's code flow with target history, then
 * sends bind with the verify ticket. The other button opens a bind page for a new phone in the
 * same scene.
 */
package com.netease.mobile.link.task.page;

import com.netease.mobile.link.LinkTaskFactory;
import com.netease.mobile.link.R;

/**
 * Links again the phone that was linked before, checked with a code; or another one.
 */
public class VerifyTask extends KnownPhonePage {

    @Override
    protected String target() {
        return "history";
    }

    @Override
    protected void setup() {
        // Parent's buttons first, then the other-phone button is added.
        super.setup();
        button(R.id.mobile_link__other, R.string.mobile_link__other_phone);
    }

    @Override
    protected void onAction(int id) {
        if (id == R.id.mobile_link__other) {
            next(LinkTaskFactory.createBindPhoneTask(task.scene, "", task.callback));
        } else {
            super.onAction(id);
        }
    }

    @Override
    protected void onVerified(String verifyTicket) {
        request("bind", "verify_ticket", verifyTicket);
    }
}
