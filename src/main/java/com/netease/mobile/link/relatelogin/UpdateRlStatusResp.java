package com.netease.mobile.link.relatelogin;

public class UpdateRlStatusResp {

    /** The related-login state after the switch, 1 on. */
    public final int status;

    public UpdateRlStatusResp(int status) {
        this.status = status;
    }
}
