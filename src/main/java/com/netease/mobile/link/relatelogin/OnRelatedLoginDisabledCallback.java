package com.netease.mobile.link.relatelogin;

public interface OnRelatedLoginDisabledCallback {

    /**
     * Called once the user switched related login off on the status page.
     *
     * @return true to end the flow
     */
    boolean onRelatedLoginDisabled();
}
