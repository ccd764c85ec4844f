/*
 * JUnit base for the link library's flow tests under Robolectric. Before each test it starts a
 * fresh LocalLinkServer, points the library's host at it, clears related-login settings in the
 * shared config and initializes the library for game "g1"; after each test the server stops. Tests
 * seed server users with user, open a flow with start, drive the screen with tap and type, and
 * read the game's answer through awaitResult. await idles the main looper by hand, so posted UI
 * work and server replies get handled while it polls.
 */
package com.netease.mobile.link;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.netease.mobile.link.config.LinkConfig;
import com.netease.mobile.link.stub.LocalLinkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A game with the library set up against a LocalLinkServer, and its user tapping through the
 * flow's screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LinkFlow {

    public LocalLinkServer server;
    /**
     * Built anew for each test, as JUnit makes a new instance of the class per test method.
     */
    public final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    public final MobileLink link = MobileLink.getInst();
    /**
     * -1 in the code slot means the game has not been called back yet; awaitResult waits for it to
     * change.
     */
    public final int[] result = {-1, -1};
    public final Callback callback = (code, detail) -> {
        result[0] = code;
        result[1] = detail;
    };
    public ActivityController<MobileLinkActivity> screen;

    @Before
    public void startServer() throws Exception {
        server = new LocalLinkServer();
        // Every library request in the test goes to the local server.
        LinkConstants.mobileLinkHost = server.url();
        // LinkConfig is a shared singleton, so values left by an earlier test are cleared here.
        LinkConfig.getInstance().relatedLoginHandler = null;
        LinkConfig.getInstance().onePassKey = null;
        link.init(game, "g1", "app_channel", "netease");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The user, with this mobile linked on the server ("" for none). */
    public UserData user(String uid, String linkMobile) {
        server.user(uid).linkMobile = linkMobile;
        // bindStatus is 1 when a mobile is given and 0 for "".
        server.user(uid).bindStatus = linkMobile.isEmpty() ? 0 : 1;
        // The ticket comes from the uid, so "u1" gets "ticket-u1".
        return new UserData(uid, "ticket-" + uid, "r1", "h1");
    }

    /** Makes the game's call, opens the screen that it started and waits for the page. */
    public void start(Runnable call, Class<?> page) throws InterruptedException {
        // Both are reset so state left by an earlier flow in the same test does not carry over,
        // and awaitResult waits for this flow's answer.
        LinkConfig.getInstance().ydInfoFetched = false;
        result[0] = -1;
        call.run();
        // Robolectric does not launch the intent that the game's call started, so the screen is
        // built from that intent here.
        screen = Robolectric.buildActivity(MobileLinkActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // A null page is for flows that may end before any page shows, as in
        // serverCodesEndTheFlow.
        if (page != null) {
            awaitPage(page);
        }
    }

    public void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 5 ms for up to 10 s, idling the main looper before each check.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public void awaitPage(Class<?> page) throws InterruptedException {
        await(() -> page.isInstance(screen.get().getSupportFragmentManager().findFragmentById(R.id.mobile_link__container)));
    }

    /** @return the game's Callback: "code,detail" */
    public String awaitResult() throws InterruptedException {
        await(() -> result[0] != -1);
        return result[0] + "," + result[1];
    }

    public void tap(int id) {
        // Advances the clock one second so delayed main-thread work posted before the tap has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.get().findViewById(id).performClick();
    }

    public void type(int id, String text) {
        ((TextView) screen.get().findViewById(id)).setText(text);
    }

    public String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    /** Gets a code sent (the countdown starts) and types it in. */
    public void enterCode() throws InterruptedException {
        tap(R.id.mobile_link__get_sms);
        // The send button stops being clickable once the countdown starts, which is taken as the
        // sign the code was sent, before the code is read from the server.
        await(() -> !screen.get().findViewById(R.id.mobile_link__get_sms).isClickable());
        type(R.id.mobile_link__sms, server.lastSmsCode());
    }

    public void newPhone(String phone) throws InterruptedException {
        type(R.id.mobile_link__phone, phone);
        enterCode();
        tap(R.id.mobile_link__confirm);
    }
}
