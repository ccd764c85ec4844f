package com.netease.sdk.notificationkit.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.sdk.notificationkit.NotificationKitManager;
import com.netease.sdk.notificationkit.common.Constant;
import com.netease.sdk.notificationkit.utils.NotificationLogger;

/**
 * A bar swiped away sends ACTION_NOTIFICATION_DEL with its name: its task stops refreshing, so the
 * bar is not posted again.
 */
public class NotificationDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String pluginName = intent.getStringExtra(Constant.ACTION_NOTIFICATION_DEL);
        NotificationLogger.d("ACTION_NOTIFICATION_DEL, plugin_name:" + pluginName);
        NotificationKitManager.getInstance().cancelNotificationTask(pluginName);
    }
}
