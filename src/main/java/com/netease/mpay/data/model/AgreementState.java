package com.netease.mpay.data.model;

public class AgreementState {
    /** 0: never asked, 1: agreed, 2: declined. */
    public int status;
}
