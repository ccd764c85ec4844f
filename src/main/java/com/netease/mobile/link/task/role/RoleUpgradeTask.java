/*
 * Offers to link the phone already tied to the game role to the account as well. Confirming sends
 * role_upgrade with the role and host ids, and the later button cancels the flow through the
 * callback.
 */
package com.netease.mobile.link.task.role;

import com.netease.mobile.link.R;
import com.netease.mobile.link.task.page.LinkTaskPage;

/**
 * The phone is linked to the game's role: link it to the account.
 */
public class RoleUpgradeTask extends LinkTaskPage {

    @Override
    protected void setup() {
        show(R.id.mobile_link__title, R.string.mobile_link__bind_title);
        // linkMobile, the phone to upgrade, is filled into the text.
        show(R.id.mobile_link__text, getString(R.string.mobile_link__role_upgrade, info().linkMobile));
        button(R.id.mobile_link__confirm, R.string.mobile_link__upgrade);
        button(R.id.mobile_link__other, R.string.mobile_link__later);
    }

    @Override
    protected void onAction(int id) {
        if (id == R.id.mobile_link__confirm) {
            request("role_upgrade", "role_id", info().roleId, "host_id", info().hostId);
        } else if (id == R.id.mobile_link__other) {
            task.callback.onCancel();
        } else {
            super.onAction(id);
        }
    }
}
