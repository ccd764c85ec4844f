package com.netease.mobile.link.task.role;

import com.netease.mobile.link.task.page.PhoneCodePage;

/**
 * Links a new phone to the game's role.
 */
public class RoleTask extends PhoneCodePage {

    @Override
    protected void submit(String number, String smsCode) {
        request("bind", "mobile", number, "code", smsCode, "role_id", info().roleId, "host_id", info().hostId);
    }
}
