package com.netease.mpay.server.response;

/** The related-login state after a switch: 1 on, 0 off. */
public class RelatedLoginStatusResp {
    public int status;
}
