/*
 * Constants shared by the download notification: the request code for the tap intent, speed-mode
 * codes, a flush interval, the channel id and name, status codes running from -1 to 3, and the
 * intent keys and action names used by the notification intents.
 */
package com.netease.sdk.notificationkit.common;

public class Constant {

    public static final String Version = "1.4.2";

    public static final int NOTIFY_ID = 0x27f2f;
    public static final int SPEED_AVG = 0x1;
    public static final int SPEED_INSTANT = 0x2;
    public static final int SPEED_USER_DEFINED = 0x3;
    public static final long NOTIFICATION_FLUSH_TIME = 1500L;

    /**
     * NotificationFactory uses this both as the channel id and as the id passed to the Android O
     * builder, so the two always match.
     */
    public static final String NOTIFICATION_ID = "netease_download_notification_id";
    public static final String NOTIFICATION_NAME = "netease_download_notification_name";
    public static final int NOTIFICATION_INIT = -1;
    public static final int NOTIFICATION_START = 0;
    public static final int NOTIFICATION_STOP = 1;
    public static final int NOTIFICATION_STOP_NOT_SUC = 2;
    public static final int NOTIFICATION_PAUSE = 3;

    public static final String NOTIFICATION_PROGRESS_TITLE = "NOTIFICATION_PROGRESS_TITLE";
    public static final String NOTIFICATION_PAUSE_TITLE = "NOTIFICATION_PAUSE_TITLE";
    public static final String ACTION_NOTIFICATION_DEL = "ACTION_NOTIFICATION_DEL";
}
