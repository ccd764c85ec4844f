package com.netease.mobile.link.task.page;

import com.netease.mobile.link.LinkScene;
import com.netease.mobile.link.LinkTaskFactory;
import com.netease.mobile.link.config.LinkConfig;

/**
 * Checks the linked phone with a code. Verify ends there; the status check goes on to the status
 * page; from the status page (scene Status) the phone is then unlinked.
 */
public class LoginCheckTask extends KnownPhonePage {

    @Override
    protected String target() {
        return "linked";
    }

    @Override
    protected void onVerified(String verifyTicket) {
        if (task.scene == LinkScene.Verify) {
            task.callback.onSuccess();
        } else if (task.scene == LinkScene.Status_Verify) {
            LinkConfig.getInstance().skipStatusVerify = true;
            info().needReverify = false;
            next(LinkTaskFactory.createForScene(LinkScene.Status, "", task.callback));
        } else {
            request("unbind", "verify_ticket", verifyTicket);
        }
    }
}
