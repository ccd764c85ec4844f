package com.netease.sdk.notificationkit.core;

import android.app.Notification;
import android.app.NotificationManager;

/**
 * A created notification bar: its builder, the first notification built and the manager that
 * posts it.
 */
public class NotificationProxy {
    public Notification.Builder builder;
    public Notification notification;
    public NotificationManager notificationManager;
}
