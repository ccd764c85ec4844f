package com.netease.sdk.notificationkit;

/**
 * How one notification bar refreshes: the speed mode (1 average, 2 instant, 3 the user's own text),
 * the refresh interval in ms, and the listener name that the bar is registered under.
 */
public class NotificationConfig {
    private final int speedModel;
    private final long freshInterval;
    private final String listenerName;

    public NotificationConfig(int speedMode, long freshInterval, String listenerName) {
        this.speedModel = speedMode;
        this.freshInterval = freshInterval;
        this.listenerName = listenerName;
    }

    public int getSpeedModel() {
        return speedModel;
    }

    public long getFreshInterval() {
        return freshInterval;
    }

    public String getListenerName() {
        return listenerName;
    }
}
