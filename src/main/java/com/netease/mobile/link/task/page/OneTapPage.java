/*
 * Offers the number the carrier pre-checked (ydPreNum in info()) for linking in one tap.
 * Confirming sends its token, ydToken, to path(), and the other button moves to the fallback()
 * page that a subclass supplies.
 */
package com.netease.mobile.link.task.page;

import android.text.TextUtils;

import com.netease.mobile.link.R;
import com.netease.mobile.link.task.LinkTask;

/**
 * One-tap: links the device's own number, which the carrier checked.
 */
public abstract class OneTapPage extends LinkTaskPage {

    /**
     * @return the page for another number
     */
    protected abstract LinkTask fallback();

    /**
     * Bind by default; a subclass returns another path to send the same token elsewhere.
     */
    protected String path() {
        return "bind";
    }

    @Override
    protected void setup() {
        show(R.id.mobile_link__title, R.string.mobile_link__bind_title);
        // The task's own text wins; only when it is null or empty is the pre-checked number filled
        // into the one-tap string.
        show(R.id.mobile_link__text, TextUtils.isEmpty(task.text) ? getString(R.string.mobile_link__one_tap, info().ydPreNum) : task.text);
        button(R.id.mobile_link__confirm, R.string.mobile_link__confirm);
        button(R.id.mobile_link__other, R.string.mobile_link__other_phone);
    }

    @Override
    protected void onAction(int id) {
        if (id == R.id.mobile_link__confirm) {
            request(path(), "yd_token", info().ydToken);
        } else if (id == R.id.mobile_link__other) {
            next(fallback());
        } else {
            super.onAction(id);
        }
    }
}
