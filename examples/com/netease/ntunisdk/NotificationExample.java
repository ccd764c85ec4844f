/*
 * Starts the UniSDK host on a Robolectric Activity, adds two notification plug-ins and sends
 * updateNotification calls through extendFunc as a download advances. After each call it reads
 * back the notification posted under the download id and prints its title, text and progress.
 */
package com.netease.ntunisdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;

import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The host's part: a game starts the UniSDK host on its Activity, adds the notification plug-ins,
 * and reports a download through updateNotification; this prints the bar that is posted.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationExample {

    @Test
    public void downloadBar() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr host = SdkMgr.init(activity, "netease");
        host.setPropStr("LANGUAGE_CODE", "en");
        host.setExtendFuncListener(json -> System.out.println("game got: " + json));
        host.addPlugin("com.netease.ntunisdk.SdkNotification");
        host.addPlugin("com.netease.sdk.notification.SDKNotificationKit");
        host.init(code -> System.out.println("init: " + code));
        host.extendFunc("{\"channel\":\"notification\",\"methodId\":\"initNotification\","
                + "\"user\":\"game\",\"speedMode\":2,\"freshInterval\":500}");

        ShadowNotificationManager posted = shadowOf(activity.getSystemService(NotificationManager.class));
        // 8 << 20 is 8,388,608 bytes; stepping by a quarter gives four updates, at 2, 4, 6 and 8
        // MiB.
        long size = 8 << 20;
        for (long bytes = size / 4; bytes <= size; bytes += size / 4) {
            // Only the last update, where bytes equals size, is sent with code 1.
            int code = bytes == size ? 1 : 0;
            host.extendFunc(String.format("{\"channel\":\"notification\",\"methodId\":\"updateNotification\","
                    + "\"user\":\"game\",\"id\":\"pack\",\"bytes\":%d,\"size\":%d,\"code\":%d}", bytes, size, code));
            // The pause lets the plug-in post the bar before it is read; the final update gets a
            // longer wait.
            Thread.sleep(code == 1 ? 2000 : 700);
            // The bar is looked up by the id string's hashCode, so the plug-in has to post under
            // that id.
            Notification bar = posted.getNotification("pack".hashCode());
            System.out.println("posted: " + bar.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + bar.extras.getCharSequence(Notification.EXTRA_TEXT) + " | bar "
                    + bar.extras.getInt(Notification.EXTRA_PROGRESS) + "/100");
        }
    }
}
