package com.netease.sdk.notificationkit;

/**
 * The handler of a bar's "continue" and "pause" buttons.
 */
public interface NotificationOnClickImp {
    void continueDonwload();

    void pauseDownload();
}
