/*
 * Exercises the SdkChannelAuth plug-in through SdkMgr. Messages from the game go in through
 * extendFunc as JSON with a methodId, and what the plug-in sends out is collected in toGame and
 * toModules. authScreen, mode1 and result drive ChannelAuthActivity until it finishes with a token
 * and a code. Mode 1 fetches its token from a local ClientSauthServer built with key "key". The
 * main looper is idled forward by seconds or minutes to cross the plug-in's loading delay and time
 * window.
 */
package com.netease.ntunisdk;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.Intent;

import com.netease.ntunisdk.activity.ChannelAuthActivity;
import com.netease.ntunisdk.activity.ChannelAuthH5Activity;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.localserver.ClientSauthServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkChannelAuthTest {
    Activity game;
    SdkMgr host;
    /**
     * Extend-function messages the plug-in sends to the game, in order.
     */
    List<String> toGame = new ArrayList<>();
    /**
     * Messages sent to other modules, such as the H5 page url.
     */
    List<String> toModules = new ArrayList<>();
    /**
     * Built with key "key", the JF_LOG_KEY that mode1 tests pass in the cases expected to succeed.
     */
    ClientSauthServer server = new ClientSauthServer("key");
    String url;

    @Before
    public void setUp() throws Exception {
        url = server.start();
        start("netease");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void start(String channel) throws Exception {
        game = screen(Activity.class, null);
        host = SdkMgr.init(game, channel);
        host.setExtendFuncListener(toGame::add);
        host.setModuleListener(toModules::add);
        host.addPlugin("com.netease.ntunisdk.SdkChannelAuth");
        // Static, so it would carry over from the last test; reset for each new SdkMgr.
        SdkChannelAuth.isCbgStartUp = false;
    }

    static Activity screen(Class<? extends Activity> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    Activity authScreen() { // the trading app's start waits; finishJfSauth opens the plug-in's screen, which closes
        Activity start = screen(ChannelAuthActivity.class, null);
        finishJfSauth(true);
        assertTrue(screen(ChannelAuthActivity.class, shadowOf(game).getNextStartedActivity()).isFinishing());
        assertFalse(start.isFinishing());
        return start;
    }

    Activity mode1(String gas3Url, String key, String sauthJson) throws Exception {
        host.setPropInt("CHANNEL_AUTH_MODE", 1);
        host.setPropStr("UNISDK_JF_GAS3_URL", gas3Url);
        host.setPropStr("JF_LOG_KEY", key);
        host.setPropStr("SAUTH_JSON", sauthJson);
        Activity screen = authScreen();
        // Runs up to 500 rounds of a 10 ms sleep plus 100 ms of looper time, so the server call
        // and the delayed main-thread work can both finish.
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            idleMainLooper(100, MILLISECONDS);
        }
        return screen;
    }

    void finishJfSauth(boolean isJfSauth) {
        host.extendFunc("{\"methodId\":\"finishJfSauth\",\"isJfSauth\":" + isJfSauth + "}");
    }

    void result(String json) {
        // json is a fragment of key-value pairs without braces, e.g. "\"token\":\"t1\",\"code\":5"
        // gives {"methodId":"cbgChannelAuthResult","token":"t1","code":5}.
        host.extendFunc("{\"methodId\":\"cbgChannelAuthResult\"," + json + "}");
    }

    static void assertResult(Activity screen, String token, int code) {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        // Token and code are joined so one assertion checks both: token "t1" with code 5 compares
        // as "t15", and an empty token with code 0 as "0".
        assertEquals(token + code, data.getStringExtra("token") + data.getIntExtra("code", -1));
    }

    @Test
    public void initAndPlaceholderLogin() {
        SdkChannelAuth plugin = SdkChannelAuth.getInst();
        List<Integer> codes = new ArrayList<>();
        host.setLoginListener(codes::add);
        host.init(codes::add);
        // Before login the uid is empty and the session reads not_login.
        assertEquals("/not_login", plugin.getLoginUid() + "/" + plugin.getLoginSession());
        plugin.login();
        // Both listeners write to one list, which holds init's code followed by login's.
        assertEquals("[2, 0]", codes.toString());
        assertEquals("ChannelAuthUid/ChannelAuthSession", plugin.getLoginUid() + "/" + plugin.getLoginSession());
    }

    @Test
    public void startUpOpensTheScreenOnFinishJfSauthForThirtyMinutesOrUntilExit() {
        screen(ChannelAuthActivity.class, null);
        assertEquals(Intent.ACTION_MAIN, shadowOf(game).getNextStartedActivity().getAction()); // the game comes forward
        host.sdkOnResume();
        // After 20 minutes a false finish still starts the game screen marked startByUniSDK; after
        // 30 minutes in total a true finish starts nothing.
        idleMainLooper(20, MINUTES);
        host.sdkOnResume(); // the window is not restarted
        finishJfSauth(false);
        assertFalse(SdkChannelAuth.isJfSauth);
        assertEquals(1, shadowOf(game).getNextStartedActivity().getIntExtra("startByUniSDK", 0));
        idleMainLooper(10, MINUTES);
        finishJfSauth(true);
        assertTrue(SdkChannelAuth.isJfSauth);
        assertNull(shadowOf(game).getNextStartedActivity());

        screen(ChannelAuthActivity.class, null);
        host.sdkOnResume();
        // exit ends start-up mode, and the flag set again afterwards survives 30 idle minutes, so
        // no timer is left to clear it.
        host.exit();
        assertFalse(SdkChannelAuth.isCbgStartUp);
        SdkChannelAuth.isCbgStartUp = true;
        idleMainLooper(30, MINUTES);
        assertTrue(SdkChannelAuth.isCbgStartUp);
    }

    @Test
    public void mode0AsksTheGameAfterTheLoadingTime() {
        // With a loading time of 3, nothing shows at 2 seconds; at 3 seconds the request goes to
        // the game with a dialog that back can cancel, since CBG_PROGRESS_CANCELABLE is on.
        host.setPropInt("CBG_LOADING_TIME", 3);
        host.setFeature("CBG_PROGRESS_CANCELABLE", true);
        Activity screen = authScreen();
        idleMainLooper(2, SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        idleMainLooper(1, SECONDS);
        assertEquals("[{\"methodId\":\"cbgChannelAuthRequest\"}]", toGame.toString());
        ShadowDialog.getLatestDialog().onBackPressed();
        idleMainLooper();
        assertEquals("{\"methodId\": \"cbgChannelAuthRequestCanceled\"}", toGame.get(1));
        result("\"token\":\"t1\",\"code\":5");
        assertResult(screen, "t1", 5);
    }

    @Test
    public void mode1FailuresGiveAnEmptyTokenAndCode0() throws Exception {
        assertResult(mode1(url, "other key", "{}"), "", 0); // the server checks the sign
        assertResult(mode1(null, "key", "{}"), "", 0);
        assertResult(mode1(url, null, "{}"), "", 0);
        assertResult(mode1(url, "key", "no json"), "", 0);
        // None of the failing cases leaves a request body on the server.
        assertNull(server.lastRequest);
    }

    @Test
    public void successNeedsATokenAndANonZeroCode() {
        // Only the third reply, a token with the default code, ends start-up mode; a zero code or
        // a missing token leaves isCbgStartUp set.
        String[] replies = {"\"token\":\"t\",\"code\":0", "\"code\":1", "\"token\":\"t\""};
        for (int i = 0; i < 3; i++) {
            authScreen();
            result(replies[i]); // a missing code counts as 1
            assertEquals(i < 2, SdkChannelAuth.isCbgStartUp);
        }
    }

    @Test
    public void mode1FetchesASignedTokenWithTheDisplayNameOfTheLoginChannel() throws Exception {
        // Pairs of a channel and the property holding its display name; each display name is set
        // to the channel string itself.
        String[] names = "huawei HW_DISPLAY_NAME xiaomi_app MI_DISPLAY_NAME nearme_vivo USR_NAME netease USR_NAME".split(" ");
        for (int i = 0; i < 8; i += 2) {
            String channel = names[i];
            start(channel);
            host.setPropStr(names[i + 1], channel);
            assertResult(mode1(url, "key", "{\"gameid\":\"g1\"}"), server.lastToken, 1);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            JSONObject body = server.lastRequest;
            assertEquals("g1", body.getString("gameid"));
            // The netease channel sends an empty display name, and only nearme_vivo adds
            // cbg_user_info.
            assertEquals(channel.equals("netease") ? "" : channel, body.optString("display_name"));
            assertEquals(channel.equals("nearme_vivo"), body.has("cbg_user_info"));
        }
    }

    @Test
    public void h5DeepLinkOpensThePageWithTheTokenOrToasts() throws Exception {
        host.extendFunc("{\"methodId\":\"oppoH5ChannelAuth\",\"url\":\"https://h5.test/?b=%2F\"}");
        Intent link = shadowOf(game).getNextStartedActivity();
        assertEquals(ChannelAuthH5Activity.class.getName(),
                game.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        screen(ChannelAuthH5Activity.class, link);
        idleMainLooper(1, SECONDS);
        result("\"token\":\"t2\"");
        // The page url already has a query, so the token is appended with "&cbgToken=".
        assertEquals("https://h5.test/?b=%2F&cbgToken=t2", new JSONObject(toModules.get(0)).getString("URLString"));
        assertNull(ChannelAuthH5Activity.getUrl());

        screen(ChannelAuthH5Activity.class, link);
        idleMainLooper(1, SECONDS);
        // A zero code shows the failure toast and sends nothing to the modules.
        result("\"code\":0");
        assertEquals(game.getString(com.netease.mpay.R.string.h5_cbg_auth_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, toModules.size());
    }
}
