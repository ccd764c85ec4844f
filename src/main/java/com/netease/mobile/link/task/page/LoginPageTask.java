package com.netease.mobile.link.task.page;

import com.netease.mobile.link.R;

/**
 * The server ended the user's login (its message in the task's extra): log in again.
 */
public class LoginPageTask extends LinkTaskPage {

    @Override
    protected void setup() {
        show(R.id.mobile_link__title, R.string.mobile_link__login_again);
        show(R.id.mobile_link__text, task.extra);
        button(R.id.mobile_link__confirm, R.string.mobile_link__login_again);
    }

    @Override
    protected void onAction(int id) {
        if (id == R.id.mobile_link__confirm) {
            task.callback.onLogout();
        } else {
            super.onAction(id);
        }
    }
}
