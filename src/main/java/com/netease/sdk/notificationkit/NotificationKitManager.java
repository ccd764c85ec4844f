/*
 * Process-wide singleton that shows download-progress notifications and keeps a refresh task per
 * listener name. initNotification must run first: it stores the context, registers a deletion
 * receiver and the shared download-control receiver, and asks a permission module for
 * POST_NOTIFICATIONS. registerNotificationBarListener posts a notification and files its task,
 * listener and optional click handler under the name. Unregistering does a last refresh, parks the
 * task's single timer in a map so a later registration of that name can cancel it, and drops the
 * rest. The three maps are static, so every instance shares them.
 */
package com.netease.sdk.notificationkit;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.sdk.notificationkit.common.Constant;
import com.netease.sdk.notificationkit.core.NotificationDeleteReceiver;
import com.netease.sdk.notificationkit.core.NotificationFactory;
import com.netease.sdk.notificationkit.core.NotificationProxy;
import com.netease.sdk.notificationkit.core.NotificationTask;
import com.netease.sdk.notificationkit.utils.NotificationLogger;
import com.netease.sdk.notificationkit.utils.NotificationUtils;

import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationKitManager {
    /**
     * Timers kept after unregister, keyed by listener name. Re-registering the name cancels and
     * removes its timer; removeTimer removes the entry without cancelling it.
     */
    private static final Map<String, Timer> timeTaskMap = new ConcurrentHashMap<>();
    private static final Map<String, NotificationTask> taskMap = new ConcurrentHashMap<>();
    private static final Map<String, NotificationListener> listenerMap  = new ConcurrentHashMap<>();

    /**
     * Null until initNotification runs. A registration made while it is null posts no notification
     * but still stores a task built with a null proxy and context.
     */
    private Context context;
    // Made with the manager, so a click handler registered before initNotification is kept.
    private final NotificationActionReceiver downloadControlReceiver = new NotificationActionReceiver();
    /**
     * Keeps the module callback from being added more than once.
     */
    private boolean initPermissionCallback = false;

    private final String source = "notificationkit";
    private final String moduleName = "permission";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile NotificationKitManager manager;

    /**
     * Set before the try block, so an initialization that throws is never retried.
     */
    boolean hasInit = false;

    public static NotificationKitManager getInstance() {
        try {
            if (manager == null) {
                synchronized (NotificationKitManager.class) {
                    if (manager == null) {
                        manager = new NotificationKitManager();
                    }
                }
            }
            return manager;
        } catch (Exception e) {
            e.printStackTrace();
            NotificationLogger.d("获得NotificationKitManager对象出现异常");
        }
        return new NotificationKitManager();
    }

    public void initNotification(Context applicationContext) {
        // Later calls are ignored even if they pass a different context.
        if (hasInit) {
            return;
        }

        hasInit = true;

        try {
            this.context = applicationContext;

            IntentFilter notificationDeleteFilter = new IntentFilter();
            notificationDeleteFilter.addAction(Constant.ACTION_NOTIFICATION_DEL);

            IntentFilter downloadControlFilter = new IntentFilter();
            downloadControlFilter.addAction("ACTION_CONTINUE_DOWNLOAD");
            downloadControlFilter.addAction("ACTION_PAUSE_DOWNLOAD");

            // On API 33 and above the receivers are registered as not exported, so they only get
            // broadcasts sent from within this app. Older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.context.registerReceiver(new NotificationDeleteReceiver(), notificationDeleteFilter, Context.RECEIVER_NOT_EXPORTED);
                this.context.registerReceiver(downloadControlReceiver, downloadControlFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.context.registerReceiver(new NotificationDeleteReceiver(), notificationDeleteFilter);
                this.context.registerReceiver(downloadControlReceiver, downloadControlFilter);
            }
            NotificationLogger.initDebug();
            // The result callback is added before the request is sent.
            registerPermissionResult();
            requestPermission(applicationContext);
        } catch (Exception e) {
            e.printStackTrace();
            NotificationLogger.d("初始化NotificationKitManager的Context对象");
        }
    }

    private void registerPermissionResult() {
        if (!initPermissionCallback) {
            ModulesManager.getInst().addModuleCallback(source, moduleName, new ModulesCallback() {
                @Override
                public void extendFuncCallback(String source, String module, String result) {
                    NotificationLogger.d("extendFuncCallback: "+result);
                }
            });
            initPermissionCallback = true;
        }

    }

    private void requestPermission(Context context) {
        // If a put throws, the remaining fields are skipped, but the partly filled object is still
        // sent.
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("methodId", "requestPermission");
            requestJson.put("channel", "netease_permission_kit");
            requestJson.put("permissionName", "android.permission.POST_NOTIFICATIONS");
            requestJson.put("firstText", NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__first_text));
            requestJson.put("refuseTip", NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__refuse_tip));
            requestJson.put("gotoSettingReason", NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__goto_settings_reason));
            requestJson.put("showDialog", true);
            requestJson.put("handleNotifications", true);
        } catch (JSONException e) {
            NotificationLogger.d("requestPermission Exception: " + e.getMessage());
        }
        ModulesManager.getInst().extendFunc(source, moduleName, requestJson.toString());
    }


    public void registerNotificationBarListener(NotificationConfig config, NotificationListener listener) {
        registerNotificationBarListener(config, listener, null);
    }

    /**
     * The notification id is listenerName.hashCode(). Re-registering the same name therefore posts
     * under the same id and replaces the shown notification. Two different names with equal hash
     * codes would also share one slot.
     */
    public void registerNotificationBarListener(NotificationConfig config, NotificationListener listener, NotificationOnClickImp onClickImp) {
        NotificationProxy proxy = null;
        try {
            NotificationLogger.d("开始注册通知栏Listener对象");

            if (config == null) {
                return;
            }

            String listenerName = config.getListenerName();
            if (listenerName == null) {
                return;
            }

            // A timer parked by an earlier unregister of this name is cancelled and dropped first,
            // so it stops before the new task starts.
            if (timeTaskMap.containsKey(listenerName)) {
                Timer timer = timeTaskMap.get(listenerName);
                if (timer != null) {
                    timer.cancel();
                    NotificationLogger.d("主动关闭延迟刷新Timer对象 " + timer);
                }
                timeTaskMap.remove(listenerName);
                NotificationLogger.d("主动移除延迟刷新Timer对象 " + timer);
            }

            if (context != null) {
                NotificationLogger.d("开始创建通知栏对象");

                proxy = NotificationFactory
                        .createNotification(context, listenerName, onClickImp != null);

                NotificationLogger.d("创建通知栏对象成功");
            }

            if (proxy != null) {
                proxy.notificationManager.notify(listenerName.hashCode(),
                        proxy.builder.build());

                NotificationLogger.d("下载通知栏界面开始展示");
            }

            // The task is created even when proxy is null, for example before initialization.
            NotificationTask task =
                    new NotificationTask(config.getFreshInterval(), config.getSpeedModel(),
                            listenerName, listener, proxy, context);
            // These puts replace any earlier listener and task for the name. The click handler is
            // not replaced, because the receiver keeps the first one registered.
            listenerMap.put(listenerName, listener);
            taskMap.put(listenerName, task);

            // 保存点击回调
            downloadControlReceiver.addNotificationOnClickImp(listenerName, onClickImp);
        } catch (Exception e) {
            e.printStackTrace();
            NotificationLogger.d("注册通知栏Listener对象失败");
        }
    }


    public void unregisterNotificationBarListener(NotificationConfig config) {
        try {
            NotificationLogger.d("开始解注册通知栏Listener对象");

            if (config == null) {
                return;
            }
            unregisterNotificationBarListener(config.getListenerName());
        } catch (Exception e) {
            e.printStackTrace();
            NotificationLogger.d("解注册通知栏Listener对象失败");
        }
    }

    /**
     * Order matters here. The task does a final refresh with the stored context before it is
     * dropped, and its single timer is saved in timeTaskMap so that registering the same name
     * again can cancel it.
     */
    public void unregisterNotificationBarListener(String listenerName) {
        try {
            NotificationLogger.d("开始解注册通知栏Listener对象");

            if (listenerName == null) {
                return;
            }

            NotificationListener listener = listenerMap.get(listenerName);
            NotificationTask task = taskMap.get(listenerName);
            if (task != null && taskMap.containsKey(listenerName)) {
                task.initiativeFlushNotification(context);
                NotificationLogger.d("主动更新一下通知栏界面");
                taskMap.remove(listenerName);
                timeTaskMap.put(listenerName, task.getSingleTimer());
                NotificationLogger.d("移除NotificationTask对象: " + task);
            }

            if (listener != null && listenerMap.containsKey(listenerName)) {
                listenerMap.remove(listenerName);
                NotificationLogger.d("移除NotificationListener对象: " + listener);
            }

            // The click handler is removed even when no task or listener was found.
            downloadControlReceiver.removeNotificationOnClickImp(listenerName);
        } catch (Exception e) {
            e.printStackTrace();
            NotificationLogger.d("解注册通知栏Listener对象失败");
        }
    }


    /**
     * Cancels both of the task's timers but leaves the task, listener, notification and click
     * handler registered. A later unregister will still run the final refresh and park the
     * already-cancelled single timer.
     */
    public void cancelNotificationTask(String listenerName) {
        try {
            NotificationLogger.d("开始解注册通知栏Listener对象");

            if (listenerName == null) {
                return;
            }

            NotificationTask task = taskMap.get(listenerName);
            if (task != null && taskMap.containsKey(listenerName)) {
                NotificationLogger.d("取消NotificationTask对象: " + task);
                task.getTimer().cancel();
                task.getSingleTimer().cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the parked timer entry without cancelling it, so a later registration of this name
     * will not cancel that timer.
     */
    public void removeTimer(String listenerName) {
        timeTaskMap.remove(listenerName);
    }
}
