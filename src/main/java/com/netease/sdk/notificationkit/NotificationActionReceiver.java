/*
 * Routes taps on download-notification buttons to click handlers registered per plugin name.
 * Handlers are added and removed by name in one concurrent map. onReceive reads the intent's
 * action and its "Plugin_Name" extra to choose the handler and which of its two methods to call.
 * All three operations lock that same map, so a lookup and its call never interleave with an add
 * or a remove.
 */
package com.netease.sdk.notificationkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.sdk.notificationkit.utils.NotificationLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationActionReceiver extends BroadcastReceiver {

    /**
     * Keyed by plugin name, holding at most one handler per name.
     */
    public Map<String, NotificationOnClickImp> listenerMap;

    public NotificationActionReceiver() {
        listenerMap = new ConcurrentHashMap<>();
    }

    /**
     * The first registration for a name wins: a later one for the same name is only logged, so
     * callers must remove before replacing. Empty names and null handlers are dropped silently.
     */
    public void addNotificationOnClickImp(String plugin_name, NotificationOnClickImp onClickImp) {
        if (TextUtils.isEmpty(plugin_name) || onClickImp == null) {
            return;
        }

        synchronized (listenerMap) {
            if (!listenerMap.containsKey(plugin_name)) {
                listenerMap.put(plugin_name, onClickImp);
            } else {
                NotificationLogger.w("plugin_name:" + plugin_name + ", 已存在NotificationOnClickImp");
            }
        }
    }

    /**
     * An empty or unknown name leaves the map unchanged.
     */
    public void removeNotificationOnClickImp(String plugin_name) {
        synchronized (listenerMap) {
            if (!TextUtils.isEmpty(plugin_name) && listenerMap.containsKey(plugin_name)) {
                listenerMap.remove(plugin_name);
            }
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String plugin_name = intent.getStringExtra("Plugin_Name");

        // The handler runs while the lock is held; because Java monitors are reentrant, a handler
        // that adds or removes on this thread does not block.
        synchronized (listenerMap) {
            if ("ACTION_CONTINUE_DOWNLOAD".equals(action)) {
                // 下载通知栏"继续下载"的点击事件处理
                NotificationLogger.d("ACTION_CONTINUE_DOWNLOAD, plugin_name:" + plugin_name);
                // A missing extra, or a name with no handler, means the broadcast is ignored.
                if (plugin_name != null && listenerMap.containsKey(plugin_name)) {
                    listenerMap.get(plugin_name).continueDonwload();
                }
            } else if ("ACTION_PAUSE_DOWNLOAD".equals(action)) {
                // 下载通知栏"暂停下载"的点击事件处理
                NotificationLogger.d("ACTION_PAUSE_DOWNLOAD, plugin_name:" + plugin_name);
                if (plugin_name != null && listenerMap.containsKey(plugin_name)) {
                    listenerMap.get(plugin_name).pauseDownload();
                }
            }
        }
    }
}
