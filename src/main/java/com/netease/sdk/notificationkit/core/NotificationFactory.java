/*
 * Builds the download-progress notification for one plugin and hands back a NotificationProxy
 * holding the builder, the built notification and the NotificationManager. The builder is kept so
 * the caller can update it later. createNotification picks the Android O path, which first
 * registers a channel, or the older path that uses the plain builder. Both paths share the same
 * steps. They create the tap intent, optionally add resume and pause buttons through addAction,
 * and then set a "preparing" title, an empty text, an empty 0-of-100 progress bar and a delete
 * intent keyed by the plugin name's hash.
 */
package com.netease.sdk.notificationkit.core;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.sdk.notificationkit.R;
import com.netease.sdk.notificationkit.common.Constant;
import com.netease.sdk.notificationkit.utils.NotificationLogger;
import com.netease.sdk.notificationkit.utils.NotificationUtils;

public class NotificationFactory {

    /**
     * Chooses the branch at runtime by SDK level, so the channel-based builder is only reached on
     * Android O and later. pluginName must be non-null, because both branches call hashCode on it.
     */
    public static NotificationProxy createNotification(final Context context, final String pluginName, final boolean withAction) {
        NotificationLogger.d("开始创建下载通知栏");
        NotificationProxy notificationProxy;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationProxy = getNotificationOnAndroidO(context, pluginName, withAction);
        } else {
            notificationProxy = getNotificationOnAndroidJ(context, pluginName, withAction);
        }
        NotificationLogger.d("创建下载通知栏成功");
        return notificationProxy;
    }

    /**
     * Does nothing when withAction is false, so the notification then has only a tap intent and a
     * delete intent.
     */
    private static void addAction(Context context, String pluginName,Notification.Builder builder, boolean withAction){
        if(withAction) {
            NotificationLogger.d("创建带按钮的下载通知栏");
            // From Android S on, every PendingIntent must declare its mutability, so the action
            // intents are marked mutable there. Older levels keep plain FLAG_UPDATE_CURRENT.
            int INTENT_FLAG = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                INTENT_FLAG = INTENT_FLAG | PendingIntent.FLAG_MUTABLE;
            }
           // Setting the package limits both broadcasts to receivers inside this app.
           String packageName = context.getPackageName();
            //resume
            Intent resumeIntent = new Intent("ACTION_CONTINUE_DOWNLOAD");
            resumeIntent.setPackage(packageName);
            resumeIntent.putExtra("Plugin_Name", pluginName);
            // The attached Notification is a snapshot of the builder at this moment, before the
            // title, icon and progress are set by the caller.
            resumeIntent.putExtra("notification_builder", builder.build());

            // The request code comes from the plugin name, so each bar keeps its own intents.
            PendingIntent resumePendingIntent = PendingIntent.getBroadcast(context, pluginName.hashCode(), resumeIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? INTENT_FLAG : PendingIntent.FLAG_UPDATE_CURRENT);

            //pause
            Intent pauseIntent = new Intent("ACTION_PAUSE_DOWNLOAD");
            pauseIntent.setPackage(packageName);
            pauseIntent.putExtra("Plugin_Name", pluginName);
            pauseIntent.putExtra("notification_builder", builder.build());

            // This uses the same request code as the resume intent but stays a separate
            // PendingIntent, because the actions differ. Intent matching compares the action, so
            // the two do not overwrite each other.
            PendingIntent pausePendingIntent = PendingIntent.getBroadcast(context, pluginName.hashCode(), pauseIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? INTENT_FLAG : PendingIntent.FLAG_UPDATE_CURRENT);

            // Icon 0 means neither button has an icon. The resume button is added first, then the
            // pause button.
            builder.addAction(0, NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__action_continue_download), resumePendingIntent)
                    .addAction(0, NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__action_pause_download), pausePendingIntent);

        }
    }

    /**
     * Only called when SDK_INT is at least O, so the channel APIs used below are available.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationProxy getNotificationOnAndroidO(final Context context, final String pluginName, final boolean withAction) {
        // Tapping the notification reopens the app's launch activity with its class set to the
        // context's class. SINGLE_TOP with CLEAR_TOP brings back an existing instance instead of
        // stacking a new one.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setClass(context, context.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // On S and above the tap intent is declared immutable. Below S it gets FLAG_UPDATE_CURRENT
        // only. In both cases the fixed NOTIFY_ID request code means each new notification
        // replaces the extras of the previous tap intent.
        int INTENT_FLAG = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            INTENT_FLAG = INTENT_FLAG | PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent
                    .getActivity(context, Constant.NOTIFY_ID, intent, INTENT_FLAG);
        }else{
            pendingIntent = PendingIntent
                    .getActivity(context, Constant.NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationProxy notificationProxy = new NotificationProxy();
        // getIdentifier returns 0 when the app ships no drawable with this name. The branch below
        // then falls back to the application's own icon.
        int resId_small = context.getResources().getIdentifier("notificationkit", "drawable", context.getPackageName());
        // Creating a channel with an id that already exists does not add a second channel, so this
        // can run on every call.
        NotificationChannel channel = new NotificationChannel(Constant.NOTIFICATION_ID,Constant.NOTIFICATION_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.createNotificationChannel(channel);

        Notification.Builder builder = new Notification.Builder(context, Constant.NOTIFICATION_ID);
        // Actions are added before the content is set, so the snapshots stored in the action
        // intents lack the title and progress.
        addAction(context, pluginName, builder, withAction);

        Notification notification;
        // The two branches differ only in the small icon. setOnlyAlertOnce keeps later progress
        // updates silent, and setProgress(100, 0, false) starts a determinate bar at 0 of 100.
        if(resId_small != 0) {
            notification = builder
                    .setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_prepare)).setContentText("")
                    .setSmallIcon(resId_small).setOngoing(false).setContentIntent(pendingIntent).setOnlyAlertOnce(true).setProgress(100, 0, false)
                    .setDefaults(8).setDeleteIntent(createOnDismissedIntent(context, pluginName.hashCode(), pluginName)).build();
        }
        else {
            notification = builder
                    .setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_prepare)).setContentText("")
                    .setSmallIcon(context.getApplicationInfo().icon).setOngoing(false).setContentIntent(pendingIntent).setOnlyAlertOnce(true).setProgress(100, 0, false)
                    .setDefaults(8).setDeleteIntent(createOnDismissedIntent(context, pluginName.hashCode(), pluginName)).build();
        }

        // The builder is returned with the notification, so progress can be changed and rebuilt
        // later without recreating the intents.
        notificationProxy.builder = builder;
        notificationProxy.notification = notification;
        notificationProxy.notificationManager = mNotificationManager;

        return notificationProxy;

    }

    /**
     * Used below Android O. It follows the same steps as the O path, except that no channel is
     * created and the plain builder constructor is used.
     */
    @SuppressWarnings("deprecation")
    private static NotificationProxy getNotificationOnAndroidJ(Context context, String pluginName, boolean withAction) {

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setClass(context, context.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, Constant.NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationProxy notificationProxy = new NotificationProxy();
        int resId_small = context.getResources().getIdentifier("notificationkit", "drawable", context.getPackageName());
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This is the builder constructor without a channel, which is why the class suppresses
        // deprecation warnings.
        Notification.Builder builder = new Notification.Builder(context);
        addAction(context, pluginName,builder, withAction);

        Notification notification;
        if(resId_small != 0) {
            notification = builder
                    .setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_prepare)).setContentText("")
                    .setSmallIcon(resId_small).setOngoing(false).setContentIntent(pendingIntent).setOnlyAlertOnce(true).setProgress(100, 0, false)
                    .setDefaults(8).setDeleteIntent(createOnDismissedIntent(context, pluginName.hashCode(), pluginName)).build();
        }
        else {
            notification = builder
                    .setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_prepare)).setContentText("")
                    .setSmallIcon(context.getApplicationInfo().icon).setOngoing(false).setContentIntent(pendingIntent).setOnlyAlertOnce(true).setProgress(100, 0, false)
                    .setDefaults(8).setDeleteIntent(createOnDismissedIntent(context, pluginName.hashCode(), pluginName)).build();
        }

        notificationProxy.builder = builder;
        notificationProxy.notification = notification;
        notificationProxy.notificationManager = mNotificationManager;

        return notificationProxy;
    }

    /**
     * The broadcast fires when the user dismisses the notification. It carries the plugin name
     * under the action string itself, so a receiver can tell which download's bar was removed.
     */
    private static PendingIntent createOnDismissedIntent(final Context context, int notificationId, String pluginName) {
        Intent intent = new Intent(Constant.ACTION_NOTIFICATION_DEL);
        intent.putExtra(Constant.ACTION_NOTIFICATION_DEL, pluginName);
        // Using the plugin-name hash as the request code gives each plugin its own delete intent.
        // FLAG_UPDATE_CURRENT refreshes its extra when the notification is rebuilt for the same
        // plugin.
        int INTENT_FLAG = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(context.getApplicationContext(), notificationId,
                intent, INTENT_FLAG);
    }

}
