package com.netease.mobile.link.task.page;

import com.netease.mobile.link.LinkScene;
import com.netease.mobile.link.R;

/**
 * Changes the linked phone to a new one; a forced change brings the game's update ticket.
 */
public class CommonLoginTask extends PhoneCodePage {

    @Override
    protected int title() {
        return R.string.mobile_link__update_title;
    }

    @Override
    protected void submit(String number, String smsCode) {
        request("update", "mobile", number, "code", smsCode,
                "update_ticket", task.scene == LinkScene.ForceUpdate ? info().updateTicket : null);
    }
}
