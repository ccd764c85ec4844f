package com.netease.mpay;

import com.netease.mpay.task.base.TaskCallback;

/** The SDK's codes towards the game and the libraries that it drives. */
public class MpayApi {
    public static class ErrorCode {
        /** 1: the login expired; -1: any other failure. */
        public static int convertErrCode(TaskCallback.ErrorType type) {
            return type.isLoginExpired() ? 1 : -1;
        }
    }
}
