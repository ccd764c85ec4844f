package com.netease.mpay;

/** The answer of BindManager.getUserTicket; errCode as MpayApi.ErrorCode gives it. */
public interface UserTicketCallback {
    void onSuccess(String ticket);

    void onFailure(int errCode, String reason);
}
