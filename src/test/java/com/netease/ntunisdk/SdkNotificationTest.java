/*
 * Robolectric tests for the notification plugins: a host with SdkNotification and
 * SDKNotificationKit receives JSON requests on the "notification" channel, and the tests check the
 * bars posted to the shadow NotificationManager. Each bar is looked up under the hashCode of its
 * string id. await polls up to 50 times, 100 ms apart, until the bar's title and text match the
 * given regexes. startHost resets the kit's singleton by reflection before each test, and stopBars
 * cancels the bar ids the tests use, so background refreshes from one test do not reach the next.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.sdk.notificationkit.NotificationKitManager;
import com.netease.sdk.notificationkit.R;
import com.netease.sdk.notificationkit.utils.NotificationUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkNotificationTest {
    /**
     * The title the tests expect while NOTIFICATION_PROGRESS_TITLE is not set.
     */
    private static final String DESCRIBE = "Downloading game resources in the background";

    /**
     * Collects extend-func replies and init codes as "init N", so the first two entries are the
     * init codes and button replies follow at indexes 2 and 3.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private ShadowNotificationManager posted;

    @Before
    public void startHost() throws Exception {
        // the kit's manager is a process-wide singleton: each test starts a new game process
        Field manager = NotificationKitManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        // The field is static, so the receiver is null; clearing it means the next test's host
        // builds its own manager.
        manager.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr host = SdkMgr.init(activity, "netease");
        // English is expected by initReportsCodesAndLanguage until setLanguage switches it.
        host.setPropStr("LANGUAGE_CODE", "en");
        host.setExtendFuncListener(calls::add);
        host.addPlugin("com.netease.ntunisdk.SdkNotification");
        host.addPlugin("com.netease.sdk.notification.SDKNotificationKit");
        host.init(code -> calls.add("init " + code));
        posted = shadowOf(activity.getSystemService(NotificationManager.class));
    }

    @After
    public void stopBars() {
        for (String id : "a b c d n p s w".split(" ")) {
            NotificationKitManager.getInstance().cancelNotificationTask(id);
        }
    }

    /**
     * The tests write JSON with single quotes; parsing it and calling toString re-emits it with
     * double quotes and adds the channel.
     */
    private void send(String json) throws Exception {
        SdkMgr.getInst().extendFunc(new JSONObject(json).put("channel", "notification").toString());
    }

    /** Waits for bar id to show the title and a text that matches the pattern. */
    private Notification await(String id, String title, String text) throws Exception {
        // Keeps the last text seen so a timeout reports what the bar showed.
        String seen = null;
        for (int i = 0; i < 50; i++) {
            Notification n = posted.getNotification(id.hashCode());
            if (n != null) {
                seen = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT);
                // Both title and text are regular expressions, so the dot in "50.0%" matches any
                // character and speeds can be matched with a pattern such as [0-9.]+K?M?B/S.
                if (seen.matches(title + " / " + text)) {
                    return n;
                }
            }
            Thread.sleep(100);
        }
        fail(id + " shows " + seen);
        // Never reached, since fail throws; the compiler still needs a return.
        return null;
    }

    @Test
    public void initReportsCodesAndLanguage() throws Exception {
        assertEquals("[init 2, init 0]", calls.toString());
        assertEquals("Download complete", NotificationUtils.getString(activity,
                R.string.netease_notificationkit_sdk__download_finish));

        SdkMgr.getInst().extendFunc("{'channel':'notificationkit','methodId':'setLanguage','language':'zh_CN'}");
        assertEquals("下载已完成", NotificationUtils.getString(activity,
                R.string.netease_notificationkit_sdk__download_finish));
    }

    @Test
    public void initNotificationRegistersOnceAndAsksPermission() throws Exception {
        send("{'methodId':'initNotification','user':''}");
        // An empty user registers no receiver.
        assertEquals(0, receivers("ACTION_NOTIFICATION_DEL"));

        send("{'methodId':'initNotification','user':'u'}");
        send("{'methodId':'initNotification','user':'v'}");
        // Runs the work queued on the main looper before the receivers are counted; two users
        // still give one receiver for each action.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, receivers("ACTION_NOTIFICATION_DEL"));
        assertEquals(1, receivers("ACTION_PAUSE_DOWNLOAD"));
        // The permission request is seen as the Activity result intent that the Activity started.
        String[] asked = shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals("android.permission.POST_NOTIFICATIONS", asked[0]);
    }

    private int receivers(String action) {
        int count = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            count += w.getIntentFilter().hasAction(action) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void updateFollowsBytesAndCodeOneFinishes() throws Exception {
        send("{'methodId':'initNotification','user':'u1','speedMode':1}");
        send("{'methodId':'initNotification','user':'u3','speedMode':3}");
        send("{'methodId':'updateNotification','user':'u1','id':'a','bytes':524288,'size':1048576}");
        // speedMode 1 computes its own speed: 524288 of 1048576 bytes gives 50.0% and 1.00MB, and
        // the speed is matched only by its pattern.
        Notification a = await("a", DESCRIBE, "50.0%-1.00MB-[0-9.]+K?M?B/S");
        assertEquals(50, a.extras.getInt(Notification.EXTRA_PROGRESS));

        SdkMgr.getInst().setPropStr("NOTIFICATION_PROGRESS_TITLE", "Pack");
        // With speedMode 3 the user_speed string is shown as given, for example 10 of 40 bytes
        // gives 25.0%-40B-3KB/S.
        send("{'methodId':'updateNotification','user':'u3','id':'b','bytes':10,'size':40,'user_speed':'3KB'}");
        await("b", "Pack", "25.0%-40B-3KB/S");
        send("{'methodId':'updateNotification','user':'u3','id':'b','bytes':30,'size':40,'user_speed':'1KB'}");
        await("b", "Pack", "75.0%-40B-1KB/S");

        // This user never sent initNotification, so no bar c appears.
        send("{'methodId':'updateNotification','user':'nobody','id':'c','bytes':1,'size':2}");
        // Code 1 ends the download: the title switches to the finished text and the speed is
        // dropped.
        send("{'methodId':'updateNotification','user':'u1','id':'a','bytes':1048576,'size':1048576,'code':1}");
        await("a", "Download complete", "100.0%-1.00MB");
        assertNull(posted.getNotification("c".hashCode()));
    }

    @Test
    public void pauseAndCloseShowTheirState() throws Exception {
        send("{'methodId':'initNotification','user':'u','speedMode':3}");
        send("{'methodId':'updateNotification','user':'u','id':'p','bytes':300,'size':1000,'user_speed':'1KB'}");
        send("{'methodId':'updateNotification','user':'u','id':'s','bytes':200,'size':1000,'user_speed':'1KB'}");
        await("p", DESCRIBE, "30.0%-1000B-1KB/S");
        await("s", DESCRIBE, "20.0%-1000B-1KB/S");

        send("{'methodId':'pauseNotification','id':'p','bytes':300,'size':1000}");
        send("{'methodId':'closeNotification','id':'s'}");
        send("{'methodId':'pauseNotification','id':'zzz'}");
        send("{'methodId':'closeNotification','id':''}");
        // The ids "zzz" and "" match no bar, so only p and s remain posted.
        await("p", "Pause download", "30.0%-1000B");
        await("s", "Download stopped", "20.0%-1000B");
        assertEquals(2, posted.size());

        // a paused bar is closed by its id; a bar stopped before its download began shows 0
        send("{'methodId':'closeNotification','id':'p'}");
        // A zero size shows 0.0%-0B once the bar is closed.
        send("{'methodId':'updateNotification','user':'u','id':'n','bytes':0,'size':0}");
        send("{'methodId':'closeNotification','id':'n'}");
        await("p", "Download stopped", "30.0%-1000B");
        await("n", "Download stopped", "0.0%-0B");
    }

    @Test
    public void eachBarsButtonsAndSwipeActOnThatBar() throws Exception {
        send("{'methodId':'initNotification','user':'u','withButton':true,'speedMode':3}");
        send("{'methodId':'updateNotification','user':'u','id':'d','bytes':1,'size':4}");
        send("{'methodId':'updateNotification','user':'u','id':'w','bytes':1,'size':10}");
        // With no user_speed in speedMode 3, the speed shows as -1B/S.
        Notification d = await("d", DESCRIBE, "25.0%-4B--1B/S");
        Notification w = await("w", DESCRIBE, "10.0%-10B--1B/S");
        int icon = activity.getResources().getIdentifier("notificationkit", "drawable", activity.getPackageName());
        assertTrue(icon != 0 && d.getSmallIcon().getResId() == icon);

        // The pause button is the second action and the continue button the first; each reply
        // names the bar that owns it.
        d.actions[1].actionIntent.send();
        w.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"methodId\":\"updateNotification\",\"user\":\"u\",\"id\":\"d\",\"action\":\"pause\"}",
                calls.get(2));
        assertTrue(calls.get(3).endsWith("\"id\":\"w\",\"action\":\"continue\"}"));

        // After the swipe, d is expected to ignore updates: w is awaited first so both updates
        // have been handled, then d must still show 25%.
        d.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        send("{'methodId':'updateNotification','user':'u','id':'d','bytes':3,'size':4}");
        send("{'methodId':'updateNotification','user':'u','id':'w','bytes':9,'size':10}");
        await("w", DESCRIBE, "90.0%-10B--1B/S");
        await("d", DESCRIBE, "25.0%-4B--1B/S");
    }

    @Test
    public void firstConfigWinsAndIntervalIsAtLeast500() throws Exception {
        // Only this first config is used, and its freshInterval of 100 is raised to 500.
        send("{'methodId':'initNotification','user':'u','speedMode':2,'freshInterval':100}");
        send("{'methodId':'initNotification','user':'u','speedMode':3,'freshInterval':2000}");
        send("{'methodId':'updateNotification','user':'u','id':'b','bytes':1024,'size':4096}");
        await("b", DESCRIBE, "25.0%-4.00KB-.*");
        send("{'methodId':'updateNotification','user':'u','id':'b','bytes':2048,'size':4096}");
        // 1024 bytes in one refresh of 500 ms
        await("b", DESCRIBE, "50.0%-4.00KB-2.00KB/S");
    }

    @Test
    public void sizeAndSpeedFormats() {
        // Values below 1024 stay in bytes; 1536 is 1.5 × 1024, so it shows 1.50KB.
        assertEquals("-1B", NotificationUtils.getTransformSize(-1));
        assertEquals("1023B", NotificationUtils.getTransformSize(1023));
        assertEquals("1.50KB", NotificationUtils.getTransformSize(1536));
        assertEquals("5.00MB", NotificationUtils.getTransformSize(5L << 20));
        assertEquals("3.00GB", NotificationUtils.getTransformSize(3L << 30));
        // 3072 − 1024 = 2048 bytes in 500 ms is 4096 per second, which shows 4.00KB; in the next
        // call, 4096 bytes over about 2000 ms gives 2.00KB.
        assertEquals("4.00KB", NotificationUtils.getInternetSpeed(1024, 3072, 500));
        assertEquals("2.00KB", NotificationUtils.getInternetSpeed(4096, System.currentTimeMillis() - 2000));
    }
}
