/*
 * Drives a download-progress notification. The constructor starts a repeating Timer whose task
 * polls the listener for a JSON snapshot (code, size, bytes, optional user_speed), turns it into a
 * percentage, total-size text and speed text, and posts it under the id listenName.hashCode().
 * Once a start code has been seen, a stop or pause code posts a final, dismissible state and
 * cancels that timer. initiativeFlushNotification cancels the repeating timer, takes one snapshot
 * and posts it after a delay on singleTimer, which then cancels itself and removes this task from
 * NotificationKitManager. The speed and progress fields are shared by both paths and reset by
 * each.
 */
package com.netease.sdk.notificationkit.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.sdk.notificationkit.NotificationKitManager;
import com.netease.sdk.notificationkit.NotificationListener;
import com.netease.sdk.notificationkit.R;
import com.netease.sdk.notificationkit.common.Constant;
import com.netease.sdk.notificationkit.utils.NotificationLogger;
import com.netease.sdk.notificationkit.utils.NotificationUtils;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class NotificationTask {

    /**
     * Its hash code is the notification id for every notify call, and the string is the key passed
     * to removeTimer.
     */
    private String listenName;
    private NotificationProxy proxy;
    private NotificationListener listener;
    /**
     * Bytes seen at the previous tick, used for instant speed; -1 means no earlier sample, which
     * is treated as 0.
     */
    private long preSize = -1;
    /**
     * Wall-clock time of the first tick, the base for average speed; -1 means not yet started.
     */
    private long startMillis = -1;
    /**
     * Progress and size text from the previous tick, shown in the paused notification.
     */
    private float preProgress;
    private String preTotalSize;
    private long mFreshInterval = 1000;
    /**
     * A stop or pause code only finalizes the notification after a start code has set this; a stop
     * that arrives first leaves the timer running.
     */
    private boolean started = false;
    private final Timer timer = new Timer();
    private final Timer singleTimer = new Timer();//延迟刷新使用专门的一个Timer对象控制
    private int speedMode = Constant.SPEED_AVG;

    /**
     * Delay 0 makes the first tick run immediately. Timer.schedule throws if freshInterval is not
     * positive, and the catch below then cancels the timer and resets the state. Building the task
     * also consumes the custom titles stored in SdkMgr.
     */
    public NotificationTask(long freshInterval, int mode, String listenName, NotificationListener listener,
                            NotificationProxy proxy, Context context) {
        try {
            this.proxy = proxy;
            this.listener = listener;
            this.listenName = listenName;
            this.mFreshInterval = freshInterval;
            timer.schedule(createTimerTask(freshInterval, mode, listener, proxy, context), 0, freshInterval);
            NotificationLogger.d("通知栏时钟启动");
        } catch (Exception e) {
            if (timer != null) {
                timer.cancel();
                NotificationLogger.d("通知栏时钟关闭");
            }
            preSize = -1;
            startMillis = -1;
            started = false;
            e.printStackTrace();
            NotificationLogger.d("展示通知栏出现错误");
        }
    }

    public Timer getSingleTimer() {
        return singleTimer;
    }

    public Timer getTimer() {
        return timer;
    }

    /**
     * Values are computed now, but the notification is posted only after
     * Constant.NOTIFICATION_FLUSH_TIME, on singleTimer. Cancelling the repeating timer first stops
     * further periodic updates.
     */
    public void initiativeFlushNotification(Context context) {
        timer.cancel();//先取消定时器
        Notification.Builder builder = null;
        NotificationManager notificationManager = null;
        if (proxy != null) {
            builder = proxy.builder;
            notificationManager = proxy.notificationManager;
        }
        // optInt and optLong return 0 for missing keys, so an empty object yields code 0 and
        // progress NaN.
        JSONObject json = listener.onReceiveData();
        final int code = json.optInt("code");
        final long size = json.optLong("size");
        final long bytes = json.optLong("bytes");
        // This is float division, so a size of 0 gives NaN or Infinity rather than throwing; NaN
        // (nothing of nothing) shows as 0 and Infinity as 100. For example, bytes 1 and size 3
        // give 33.33, which is rounded to 33.3 below.
        float progress = (float) bytes / size * 100;
        String internetSpeed = "";
        // Nothing sets `speedMode`, so this always takes the average speed.
        if (speedMode == Constant.SPEED_AVG) {
            internetSpeed = NotificationUtils.getInternetSpeed(bytes, startMillis);
        } else if (speedMode == Constant.SPEED_INSTANT) {
            if (preSize == -1) {
                internetSpeed = NotificationUtils.getInternetSpeed(0, bytes, mFreshInterval);
            } else {
                internetSpeed = NotificationUtils.getInternetSpeed(preSize, bytes, mFreshInterval);
            }
            preSize = bytes;
        } else if (speedMode == Constant.SPEED_USER_DEFINED) {
            internetSpeed = json.optString("user_speed");
        } else {
            internetSpeed = "0";
        }
        if (progress > 100) {
            progress = 100;
        } else if (Float.isNaN(progress)) {
            progress = 0;
        }
        final String finalTotalSize = NotificationUtils.getTransformSize(size);
        // The value is rounded half-up to one decimal, e.g. 66.666 becomes 66.7; the bar later
        // receives the truncated int 66.
        final float finalProgress = new BigDecimal(progress).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        final Notification.Builder finalBuilder = builder;
        final String finalInternetSpeed = internetSpeed;
        final NotificationManager finalNotificationManager = notificationManager;
        NotificationLogger.d("主动刷新数据，code: " + code + " size: " + size + " bytes: " + bytes);
        // These are cleared right away, so a later sequence starts from fresh speed samples.
        started = false;
        preSize = -1;
        startMillis = -1;
        TimerTask initiativeFlushTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (finalBuilder != null && finalNotificationManager != null) {
                    finalBuilder.setAutoCancel(true);//使其可以被点击删除
                    // Both branches below replace this text, so the final notification shows only
                    // progress and size, without speed.
                    finalBuilder.setContentText(finalProgress + "%-" + finalTotalSize + "-" + finalInternetSpeed + "/S");//进度
                    // Every code other than STOP, including pause, is shown with the stopped
                    // title.
                    if (code == Constant.NOTIFICATION_STOP) {
                        finalBuilder.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_finish));
                        finalBuilder.setContentText(finalProgress + "%-" + finalTotalSize);
                        NotificationLogger.d("主动刷新数据，Content: 下载已完成");
                    } else {
                        finalBuilder.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_stop));
                        finalBuilder.setContentText(finalProgress + "%-" + finalTotalSize);
                        NotificationLogger.d("主动刷新数据，Content: 下载已停止");
                    }
                    finalBuilder.setProgress(100, (int) finalProgress, false);
                    NotificationLogger.d("initiativeFlushNotification方法刷新值为: " + finalProgress + "%-" + finalTotalSize + "-" + finalInternetSpeed + "/S");
                    // This uses the same id as the periodic updates, so it replaces that
                    // notification rather than adding a new one.
                    finalNotificationManager.notify(listenName.hashCode(), finalBuilder.build());
                    NotificationLogger.d("initiativeFlushNotification方法刷新Notification 使其可以被点击删除");
                    NotificationLogger.d("initiativeFlushNotification方法刷新Notification hashCode: " + listenName.hashCode());
                } else {
                    NotificationLogger.d("主动刷新失败，Notification.Builder或NotificationManager对象为null");
                }
                NotificationLogger.d("主动关闭延迟刷新Timer对象 " + timer);
                // After this cancel, another call to this method throws IllegalStateException from
                // schedule, which is caught below.
                singleTimer.cancel();//关闭延迟刷新Timer对象
                NotificationLogger.d("主动移除延迟刷新Timer对象 " + timer);
                NotificationKitManager.getInstance().removeTimer(listenName);
            }
        };
        // Scheduling on an already cancelled singleTimer throws; the exception is only logged, so
        // no delayed refresh happens.
        try {
            singleTimer.schedule(initiativeFlushTimerTask, Constant.NOTIFICATION_FLUSH_TIME);
        } catch (Exception e) {
            NotificationLogger.d(singleTimer + " 已经被取消过了");
        }
    }

    /**
     * Both custom titles are read once and then cleared in SdkMgr, so they apply only to this
     * task; the returned TimerTask keeps its own copies.
     */
    private TimerTask createTimerTask(long freshInterval, int mode, NotificationListener listener,
                                      NotificationProxy proxy, Context context) {
        Notification.Builder builder = null;
        NotificationManager notificationManager = null;
        if (proxy != null) {
            builder = proxy.builder;
            notificationManager = proxy.notificationManager;
        }
        // On any failure from SdkMgr the default "" is used, which selects the built-in string
        // resources below.
        String progressTitle = getSdkMgrStr(Constant.NOTIFICATION_PROGRESS_TITLE, "");
        {
            NotificationLogger.d("progressTitle: " + progressTitle);
        }
        String pauseTitle = getSdkMgrStr(Constant.NOTIFICATION_PAUSE_TITLE, "");
        {
            NotificationLogger.d("pauseTitle: " + pauseTitle);
        }
        setSdkMgrStr(Constant.NOTIFICATION_PROGRESS_TITLE, "");
        setSdkMgrStr(Constant.NOTIFICATION_PAUSE_TITLE, "");
        {
            NotificationLogger.d("Title: reset");
        }

        final Notification.Builder finalBuilder = builder;
        final NotificationManager finalNotificationManager = notificationManager;
        return new TimerTask() {
            @Override
            public void run() {
                // Without a builder, each tick does nothing while the timer keeps firing.
                if (finalBuilder != null) {
                    JSONObject json = listener.onReceiveData();
                    final int code = json.optInt("code");
                    final long size = json.optLong("size");
                    final long bytes = json.optLong("bytes");
                    {
                        NotificationLogger.d("code: " + code + " size: " + size + " bytes " + bytes);
                    }
                    String internetSpeed = "";
                    // Average speed is measured from the first tick, and from the first tick after
                    // each stop or pause reset.
                    if (startMillis == -1) {
                        startMillis = System.currentTimeMillis();
                    }
                    float progress = (float) bytes / size * 100;
                    String totalSize = NotificationUtils.getTransformSize(size);
                    if (mode == Constant.SPEED_AVG) {
                        internetSpeed = NotificationUtils.getInternetSpeed(bytes, startMillis);
                    } else if (mode == Constant.SPEED_INSTANT) {
                        if (preSize == -1) {
                            internetSpeed = NotificationUtils.getInternetSpeed(0, bytes, freshInterval);
                        } else {
                            internetSpeed = NotificationUtils.getInternetSpeed(preSize, bytes, freshInterval);
                        }
                        preSize = bytes;
                    } else if (mode == Constant.SPEED_USER_DEFINED) {
                        internetSpeed = json.optString("user_speed");
                    } else {
                        internetSpeed = "0";
                    }
                    // NaN (bytes 0 of size 0) and negative values fail this test, so no update is
                    // posted that tick. Infinity (size 0, bytes above 0) passes and is capped at
                    // 100.
                    if (progress >= 0) {
                        if (progress > 100) {
                            progress = 100;
                        }
                        // For example, bytes 181 of size 400 give 45.25, which rounds to 45.3; the
                        // bar gets 45.
                        progress = new BigDecimal(progress).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        finalBuilder.setProgress(100, (int) progress, false);//进度条
                        if (!TextUtils.isEmpty(progressTitle)) {
                            finalBuilder.setContentTitle(progressTitle);
                            {
                                NotificationLogger.d("setContentTitle: " + progressTitle);
                            }
                        } else {
                            finalBuilder.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_describe));
                            {
                                NotificationLogger.d("setContentTitle: 正在后台下载游戏资源包");
                            }
                        }
                        finalBuilder.setContentText(progress + "%-" + totalSize + "-" + internetSpeed + "/S");//进度
                        finalNotificationManager.notify(listenName.hashCode(), finalBuilder.build());
                        {
                            NotificationLogger.d("TimerTask方法刷新Notification hashCode: " + listenName.hashCode());
                        }
                    }
                    // START may repeat on every tick; it only arms the stop and pause handling
                    // below.
                    if (code == Constant.NOTIFICATION_START) {//下载
                        started = true;
                    } else if ((code == Constant.NOTIFICATION_STOP || code == Constant.NOTIFICATION_PAUSE) && started) {//下载完成，下载暂停
                        {
                            NotificationLogger.d("code: " + code);
                        }
                        // Resetting here means a resumed download restarts both speed
                        // measurements.
                        started = false;
                        preSize = -1;
                        startMillis = -1;
                        finalBuilder.setAutoCancel(true);//使其可以被点击删除
                        if (code == Constant.NOTIFICATION_PAUSE) {
                            if (!TextUtils.isEmpty(pauseTitle)) {
                                finalBuilder.setContentTitle(pauseTitle);
                            } else {
                                finalBuilder.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__action_pause_download));
                            }
                            // preProgress and preTotalSize still hold the previous tick's values,
                            // because they are updated only at the end of this run.
                            finalBuilder.setContentText(preProgress + "%-" + preTotalSize);//进度
                        } else if (code == Constant.NOTIFICATION_STOP) {
                            finalBuilder.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_finish));
                        }
                        finalNotificationManager.notify(listenName.hashCode(), finalBuilder.build());
                        {
                            NotificationLogger.d("TimerTask方法刷新Notification hashCode: " + listenName.hashCode());
                        }
                        // Cancelling from inside its own task lets the current run finish; no
                        // later tick runs.
                        timer.cancel();
                    } else if (code == Constant.NOTIFICATION_INIT) {
                        {
                            NotificationLogger.d("code: " + code);
                        }
                    }
                    // These are stored after the branches above, so the pause text always lags one
                    // tick behind.
                    preTotalSize = totalSize;
                    preProgress = progress;
                }
            }
        };
    }

    /**
     * Any Throwable, including a failure of SdkMgr.getInst(), is caught and printed, and def is
     * returned.
     */
    private static String getSdkMgrStr(String key, String def) {
        try {
            return SdkMgr.getInst().getPropStr(key, def);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * Failures are printed and otherwise ignored, so a title that could not be cleared may be read
     * again by the next task.
     */
    private static void setSdkMgrStr(String key, String value) {
        try {
            SdkMgr.getInst().setPropStr(key, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
