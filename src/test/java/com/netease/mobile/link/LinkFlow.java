package com.netease.mobile.link;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.netease.mobile.link.config.LinkConfig;
import com.netease.mobile.link.stub.LocalLinkServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A game with the library set up against a LocalLinkServer, and its user tapping through the
 * flow's screen under Robolectric.
 */
public class LinkFlow {

    public final LocalLinkServer server;
    public final Activity game;
    public final int[] result = {-1, -1};
    public final Callback callback = (code, detail) -> {
        result[0] = code;
        result[1] = detail;
    };
    public ActivityController<MobileLinkActivity> screen;

    public LinkFlow() throws Exception {
        server = new LocalLinkServer();
        LinkConstants.mobileLinkHost = server.url();
        LinkConfig config = LinkConfig.getInstance();
        config.ydInfoFetched = false;
        config.relatedLoginHandler = null;
        config.onePassKey = null;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        MobileLink.getInst().init(game, "g1", "app_channel", "netease");
    }

    /** The user, with the given linked mobile on the server (empty for none). */
    public UserData user(String uid, String linkMobile) {
        LocalLinkServer.User user = server.user(uid);
        user.linkMobile = linkMobile;
        user.bindStatus = linkMobile.isEmpty() ? 0 : 1;
        return new UserData(uid, "ticket-" + uid, "r1", "h1");
    }

    /** Opens the screen that the last call started. */
    public MobileLinkActivity open() {
        result[0] = -1;
        screen = Robolectric.buildActivity(MobileLinkActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        return screen.get();
    }

    public Fragment page() {
        return screen.get().getSupportFragmentManager().findFragmentById(R.id.mobile_link__container);
    }

    public void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + page());
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    public void awaitPage(Class<?> page) throws InterruptedException {
        await(() -> page.isInstance(page()));
    }

    /** Waits for the game's Callback and returns "code,detail". */
    public String awaitResult() throws InterruptedException {
        await(() -> result[0] != -1);
        return result[0] + "," + result[1];
    }

    /** Starts a verify flow (a fresh number info) and waits for the page. */
    public void verify(UserData user, Class<?> page) throws InterruptedException {
        LinkConfig.getInstance().ydInfoFetched = false;
        MobileLink.getInst().verifyMobileLink(user, callback);
        open();
        awaitPage(page);
    }

    public void tap(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.get().findViewById(id).performClick();
    }

    public void type(int id, String text) {
        ((EditText) screen.get().findViewById(id)).setText(text);
    }

    /** Gets a code sent and types it in. */
    public void enterCode() throws InterruptedException {
        String last = server.lastSmsCode();
        tap(R.id.mobile_link__get_sms);
        await(() -> server.lastSmsCode() != null && !server.lastSmsCode().equals(last));
        type(R.id.mobile_link__sms, server.lastSmsCode());
    }
}
