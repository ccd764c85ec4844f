/*
 * End-to-end tests of the link library against the local server: each test seeds server users,
 * makes one of the game's calls, walks the pages and checks both the answer the game got as
 * "code,detail" and the server's stored numbers. Handler stands in for the account SDK's
 * related-login side and records what the library asked of it. The closing tests check pure
 * helpers: scene-to-page mapping, phone number zones and parsing of guide replies. Several tests
 * change shared singletons such as LinkConfig and reset them before the end.
 */
package com.netease.mobile.link;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.mcount.MCounter;
import com.netease.mobile.link.api.model.YdNumberInfo;
import com.netease.mobile.link.config.LinkConfig;
import com.netease.mobile.link.config.LoginInfo;
import com.netease.mobile.link.relatelogin.*;
import com.netease.mobile.link.skin.SkinManager;
import com.netease.mobile.link.task.LinkTask;
import com.netease.mobile.link.task.guide.*;
import com.netease.mobile.link.task.page.*;
import com.netease.mobile.link.task.role.RoleUpgradeTask;
import com.netease.mobile.link.util.PhoneUtils;
import com.netease.mobile.link.widget.AnalyticsHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;

public class MobileLinkTest extends LinkFlow {

    /** The account SDK's side: a guide type, the user's config, and the calls it got. */
    static class Handler implements RelatedLoginHandler {
        /**
         * Sent back by checkGuideInLogin as guide_type; guide sets it before each flow.
         */
        int guideType;
        /**
         * Tests replace this: all false in noScreenWithoutAGuide, all true in the user-centre
         * test.
         */
        UserConfig config = new UserConfig(true, false, false);
        /**
         * Keeps calls in order across flows in the same test, such as "[true guide, sync]".
         */
        final List<String> calls = new ArrayList<>();

        public void checkGuideInLogin(RelatedLoginCallback callback) {
            // Answers at once on the caller's thread, so the guide check goes on within the same
            // call.
            callback.onSuccess(CheckGuideResp.parse(new JSONObject(Collections.singletonMap("guide_type", guideType))));
        }

        public UserConfig getUserConfig() {
            return config;
        }

        /**
         * Its callback is never called.
         */
        public void openMobileDisabledPage(RelatedLoginCallback callback) {
        }

        public void syncUserRelatedLoginInfo() {
            calls.add("sync");
        }

        public void updateRelatedLoginStatus(boolean on, String source, Activity activity, RelatedLoginCallback callback) {
            calls.add(on + " " + source);
            // Replies 1 when switched on and 0 when switched off.
            callback.onSuccess(new UpdateRlStatusResp(on ? 1 : 0));
        }
    }

    private final Handler handler = new Handler();
    /**
     * null means the guide check has not answered yet.
     */
    private final Boolean[] canLogin = {null};

    @Test
    public void settingsReachTheConfigTheCounterAndTheSkin() {
        // Reset so the next init sets up the counter again in this test.
        AnalyticsHelper.getInstance().initialized = false;
        assertSame(link, MobileLink.getInst());
        link.init(game, "g1", "ch1", "lc1", true);
        // The asserts below show the counter keeps the first init's g1 ch1 lc1, while the config
        // and the basic event info take the second init's values.
        link.init(game, "g2", "ch2", "lc2");
        MCounter counter = AnalyticsHelper.getInstance().getCounter();
        LinkConfig config = LinkConfig.getInstance();
        assertEquals("g1 ch1 lc1", counter.subAppKey + " " + counter.appChannel + " " + counter.loginChannel);
        assertEquals("g2 ch2 lc2 g2", config.gameId + " " + config.appChannel + " " + config.loginChannel + " "
                + AnalyticsHelper.getInstance().basicEventInfo.get("game_id"));
        link.setDebug(true);
        assertTrue(config.debugMode && counter.debugMode);
        MobileLink.setMobileLinkHost("link.example");
        MobileLink.setMobileLinkHost("");
        assertEquals("https://link.example 1.9.0", MobileLink.getMobileLinkHost() + " " + MobileLink.getVersion());
        int keys = counter.keyData.size();
        // The two calls together add two entries to the counter's key data.
        MobileLink.setMCountHost("host", "url", "sub", "busi", "name");
        MobileLink.setMCountHost("", "", "", "", "");
        assertEquals(keys + 2, counter.keyData.size());
        // After switching to the night skin, applyTextColor still gives the color value of the
        // game's own resource.
        MobileLink.updateSkin(game, "night");
        TextView view = new TextView(game);
        SkinManager.getInstance(game).applyTextColor(view, R.color.mobile_link__font_h9);
        assertEquals(game.getColor(R.color.mobile_link__font_h9), view.getCurrentTextColor());
        // An empty uid and a null callback still log an api_entry event of type linkMobile.
        link.verifyMobileLink(new UserData("", "t", null, null), null);
        Map<String, Object> event = counter.events.get(counter.events.size() - 1);
        assertEquals("api_entry linkMobile", event.get("event") + " " + event.get("type"));
    }

    @Test
    public void verifyRefusesAWrongCodeThenPasses() throws Exception {
        start(() -> link.verifyMobileLink(user("u1", "13800001111"), callback), LoginCheckTask.class);
        enterCode();
        String code = server.lastSmsCode();
        // Chooses a wrong code that cannot match the real one: "000000", or "111111" when the real
        // code is "000000".
        type(R.id.mobile_link__sms, code.equals("000000") ? "111111" : "000000");
        tap(R.id.mobile_link__confirm);
        // The wrong code keeps the flow on its page and shows a toast.
        await(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.mobile_link__sms, code);
        tap(R.id.mobile_link__confirm);
        // "0,1" is the answer the game gets when a flow succeeds.
        assertEquals("0,1", awaitResult());
    }

    @Test
    public void updateAndForceUpdateLinkANewPhone() throws Exception {
        UserData user = user("u1", "13800001111");
        start(() -> link.updateMobileLink(user, callback), CommonLoginTask.class);
        newPhone("13900002222");
        assertEquals("0,1", awaitResult());
        // The old number moves to historyMobile when a new one is linked.
        assertEquals("13900002222 13800001111", server.user("u1").linkMobile + " " + server.user("u1").historyMobile);

        // The force-update flow is given a ticket equal to the one the server holds.
        user.forceUpdateTicket = server.user("u1").updateTicket = "update-1";
        start(() -> link.forceUpdateMobileLink(user, callback), CommonLoginTask.class);
        newPhone("13600004444");
        assertEquals("0,1", awaitResult());
        assertEquals("13600004444", server.user("u1").linkMobile);
    }

    @Test
    public void statusPageGoesBackUnlinksAndChecksFirst() throws Exception {
        UserData user = user("u1", "13800001111");
        start(() -> link.showMobileLink(user, callback), StatusTask.class);
        // Confirm on the status page opens the new-number page; back returns to status, and a
        // second back ends the flow with "1,0".
        tap(R.id.mobile_link__confirm);
        awaitPage(CommonLoginTask.class);
        screen.get().onBackPressed();
        awaitPage(StatusTask.class);
        screen.get().onBackPressed();
        assertEquals("1,0", awaitResult());

        start(() -> link.showMobileLink(user, callback), StatusTask.class);
        // The "other" path verifies the current number, then unlinks it, leaving linkMobile "".
        tap(R.id.mobile_link__other);
        awaitPage(LoginCheckTask.class);
        enterCode();
        tap(R.id.mobile_link__confirm);
        assertEquals("0,1", awaitResult());
        assertEquals("", server.user("u1").linkMobile);

        // Re-seeding links the number again; with needReverify set, the flow starts at
        // verification, reaches the status page only after it, and the server clears the flag.
        user("u1", "13800001111");
        server.user("u1").needReverify = true;
        start(() -> link.showMobileLink(user, callback), LoginCheckTask.class);
        enterCode();
        tap(R.id.mobile_link__confirm);
        awaitPage(StatusTask.class);
        assertFalse(server.user("u1").needReverify);
    }

    @Test
    public void aCallWithoutUserTicketOrForceTicketGives999WithNoScreen() {
        // Each call lacks one thing: a uid here, a ticket next, and a force-update ticket in the
        // third; the first callback sets result[0] to 999 and the two others add 999 each, giving
        // 2997.
        link.verifyMobileLink(new UserData("", "t", null, null), callback);
        link.verifyMobileLink(new UserData("u1", null, null, null), (code, detail) -> result[0] += code);
        link.forceUpdateMobileLink(user("u1", ""), (code, detail) -> result[0] += code);
        assertEquals(3 * 999, result[0]);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void serverCodesEndTheFlow() throws Exception {
        // 4006 opens a page with the server's message, and its confirm ends the flow with "2,0".
        server.failNext(4006, "Your login has expired");
        start(() -> link.verifyMobileLink(user("u1", "13800001111"), callback), LoginPageTask.class);
        assertEquals("Your login has expired", text(R.id.mobile_link__text));
        tap(R.id.mobile_link__confirm);
        assertEquals("2,0", awaitResult());

        // Code 3 is passed on to the game as "3,0" without opening a page.
        server.failNext(3, "Refused");
        start(() -> link.verifyMobileLink(user("u1", "13800001111"), callback), null);
        assertEquals("3,0", awaitResult());

        // 500 reaches the game as 999, and the loading dialog is closed.
        server.failNext(500, "Broken");
        start(() -> link.verifyMobileLink(user("u1", "13800001111"), callback), null);
        assertEquals("999,0", awaitResult());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNewUserLinksAPhoneAbroadThroughTheEditors() throws Exception {
        start(() -> link.verifyMobileLink(user("u1", ""), callback), BindPhoneTask.class);
        MobileLinkActivity activity = screen.get();
        // Item 1 of the zone picker is "+852"; picking it closes the picker.
        tap(R.id.mobile_link__mobile_international_area_zone);
        PopupWindow picker = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView zones = picker.getContentView().findViewById(R.id.mobile_link__mobile_zone_list);
        zones.getAdapter().getView(1, null, zones).performClick();
        assertFalse(picker.isShowing());
        assertEquals("+852", text(R.id.mobile_link__mobile_area_zone));
        // The space typed here is not part of the stored number "+852-12345678".
        type(R.id.mobile_link__phone, "1234 5678");

        enterCode();
        TextView send = activity.findViewById(R.id.mobile_link__get_sms);
        assertFalse(send.isClickable());
        assertEquals(activity.getColor(R.color.mobile_link__font_h1), send.getCurrentTextColor());
        // After 61 s the button reads "Send again" and its color goes from h1 back to h9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Send again", send.getText().toString());
        assertEquals(activity.getColor(R.color.mobile_link__font_h9), send.getCurrentTextColor());

        // the screen is immersive: the code is typed in the float editor, whose button confirms
        type(R.id.mobile_link__sms, "");
        // The field is emptied first, so the code reaches the flow only through the float editor.
        activity.findViewById(R.id.mobile_link__sms).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((TextView) editor.findViewById(R.id.mobile_link__input_editor)).setText(server.lastSmsCode());
        editor.findViewById(R.id.mobile_link__input_button).performClick();
        assertEquals("0,1", awaitResult());
        assertEquals("+852-12345678", server.user("u1").linkMobile);
    }

    @Test
    public void pagesFollowTheServersReportAndTheDevice() throws Exception {
        // A user with only a history number opens VerifyTask, and verifying links that number
        // again.
        UserData history = user("u2", "");
        server.user("u2").historyMobile = "13600004444";
        start(() -> link.verifyMobileLink(history, callback), VerifyTask.class);
        enterCode();
        tap(R.id.mobile_link__confirm);
        assertEquals("0,1", awaitResult());
        assertEquals("13600004444", server.user("u2").linkMobile);

        UserData role = user("u3", "");
        // A role-bound user with role upgrade switched on gets RoleUpgradeTask, showing the role's
        // number with its middle four digits masked.
        server.user("u3").bindStatus = LoginInfo.BIND_ROLE;
        server.user("u3").roleMobile = "13500005555";
        server.roleUpgradeEnabled = true;
        start(() -> link.verifyMobileLink(role, callback), RoleUpgradeTask.class);
        assertEquals("Your role is linked to 135****5555. Link it to your account too?", text(R.id.mobile_link__text));
        tap(R.id.mobile_link__confirm);
        assertEquals("0,1", awaitResult());
        assertEquals("13500005555", server.user("u3").linkMobile);

        UserData check = user("u4", "13800001111");
        // BIND_CHECK opens the status page at once.
        server.user("u4").bindStatus = LoginInfo.BIND_CHECK;
        start(() -> link.verifyMobileLink(check, callback), StatusTask.class);

        // With one-pass enabled and the device number available, a new user gets TextTask, and its
        // confirm links the device number without an SMS code.
        server.ydSupported = server.ydAvailable = true;
        server.deviceNumber = "13700003333";
        MobileLink.enableOnePass("one-pass-key");
        UserData device = user("u5", "");
        start(() -> link.verifyMobileLink(device, callback), TextTask.class);
        tap(R.id.mobile_link__confirm);
        assertEquals("0,1", awaitResult());
        assertEquals("13700003333", server.user("u5").linkMobile);

        server.deviceNumber = "13700006666";
        // For an update the device-number page shows; its confirm button appears only after
        // loading, so the tap waits for it.
        start(() -> link.updateMobileLink(device, callback), YdAuthPageTask.class);
        await(() -> screen.get().findViewById(R.id.mobile_link__confirm).isShown());
        tap(R.id.mobile_link__confirm);
        assertEquals("0,1", awaitResult());
        assertEquals("13700006666", server.user("u5").linkMobile);
    }

    @Test
    public void recreationKeepsTheConfig() throws Exception {
        start(() -> link.verifyMobileLink(user("u1", "13800001111"), callback), LoginCheckTask.class);
        Bundle state = new Bundle();
        // The saved state and the same intent rebuild the screen as after a configuration change.
        screen.saveInstanceState(state);
        Intent intent = screen.getIntent();
        // after a configuration change the recreated screen's flow still answers the game
        screen = Robolectric.buildActivity(MobileLinkActivity.class, intent).setup(state);
        await(() -> screen.get().findViewById(R.id.mobile_link__close) != null);
        tap(R.id.mobile_link__close);
        assertEquals("1,0", awaitResult());

        LinkConfig config = LinkConfig.getInstance();
        // The shared config is wiped, and building the screen from the saved state fills it again,
        // with the mobile stored masked.
        config.gameId = null;
        config.loginInfo = new LoginInfo();
        Robolectric.buildActivity(MobileLinkActivity.class, intent).setup(state);
        assertEquals("g1 u1 138****1111", config.gameId + " " + config.loginInfo.uid + " " + config.loginInfo.linkMobile);
    }

    /**
     * Sets the guide type the handler will return, clears the last answer and starts the guide
     * check for u1, waiting for the given page unless it is null.
     */
    private void guide(int type, Class<?> page) throws InterruptedException {
        link.setRelatedLoginHandler(handler);
        handler.guideType = type;
        canLogin[0] = null;
        start(() -> link.checkGuideInLogin(user("u1", ""), result -> canLogin[0] = result), page);
    }

    private boolean awaitCanLogin() throws InterruptedException {
        await(() -> canLogin[0] != null);
        return canLogin[0];
    }

    @Test
    public void noScreenWithoutAGuide() throws Exception {
        // All-false config: the check answers true at once and no screen starts.
        handler.config = new UserConfig(false, false, false);
        link.setRelatedLoginHandler(handler);
        link.checkGuideInLogin(user("u1", ""), result -> canLogin[0] = result);
        assertTrue(canLogin[0]);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aForcedGuideLetsInOnlyWithALink() throws Exception {
        // Type 1: closing the page refuses the login.
        guide(1, GuideLinkTask.class);
        tap(R.id.mobile_link__close);
        assertFalse(awaitCanLogin());

        guide(1, GuideLinkTask.class);
        newPhone("13900002222");
        // Linking a phone lets the user in and asks the handler only to sync.
        assertTrue(awaitCanLogin());
        assertEquals("[sync]", handler.calls.toString());
    }

    @Test
    public void skippableSwitchAndNoGuidesLetIn() throws Exception {
        // Type 2 shows a skip button; skipping lets the user in and logs a "skip" event.
        guide(2, GuideLinkTask.class);
        View skip = screen.get().findViewById(R.id.tv_mobile_link__skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertTrue(awaitCanLogin());
        List<Map<String, Object>> events = AnalyticsHelper.getInstance().getCounter().events;
        assertEquals("skip", events.get(events.size() - 1).get("name"));

        // Type 3 opens GuideLoginTask; confirming switches related login on with source "guide"
        // and then syncs, while the earlier skip added no calls.
        guide(3, GuideLoginTask.class);
        tap(R.id.mobile_link__confirm);
        assertTrue(awaitCanLogin());
        assertEquals("[true guide, sync]", handler.calls.toString());

        // Type 0 lets the user in without a page.
        guide(0, null);
        assertTrue(awaitCanLogin());
    }

    @Test
    public void theUserCentreEndsWhenRelatedLoginIsSwitchedOff() throws Exception {
        handler.config = new UserConfig(true, true, true);
        link.setRelatedLoginHandler(handler);
        // The server user is seeded under the full id, while the call passes "u9".
        user("u9@accounts.example", "13800001111");
        start(() -> link.showMobileLinkInUserCenter("u9", "token", true, callback, () -> true), StatusTask.class);
        // Turning the switch off reports source "user_center", syncs, ends the flow with "1,0" and
        // clears the disabled callback.
        tap(R.id.mobile_link__switch);
        assertEquals("1,0", awaitResult());
        assertEquals("[false user_center, sync]", handler.calls.toString());
        assertNull(LinkConfig.getInstance().relatedLoginDisabledCallback);
    }

    private static String pages(LinkScene... scenes) {
        String pages = "";
        for (LinkScene scene : scenes) {
            LinkTask task = LinkTaskFactory.createForScene(scene, "", null);
            // The regex keeps only the simple class name of the page, and each entry also shows
            // the task's scene and the shared resumeFlag after it was created.
            pages += task.pageClass.replaceAll(".*\\.", "") + " " + task.scene + " " + LinkConfig.getInstance().resumeFlag + ", ";
        }
        return pages;
    }

    @Test
    public void scenesGoToTheirPages() throws Exception {
        // An unknown value such as 99 maps to Status.
        assertEquals(LinkScene.Status, LinkScene.fromValue(99));
        LinkConfig.getInstance().ydNumberInfo = null;
        // Without number info Update opens CommonLoginTask; with yd_supported it opens
        // YdAuthPageTask, and Link opens the status page with resumeFlag true.
        assertEquals("CommonLoginTask Update false, ", pages(LinkScene.Update));
        LinkConfig.getInstance().ydNumberInfo = new YdNumberInfo(new JSONObject("{yd_supported: true}"));
        assertEquals("YdAuthPageTask Update false, CommonLoginTask ForceUpdate false, LoginCheckTask Verify false, "
                + "LoginCheckTask Status_Verify false, RoleUpgradeTask RoleUpgrade false, StatusTask Status true, StatusTask Status true, ",
                pages(LinkScene.Update, LinkScene.ForceUpdate, LinkScene.Verify, LinkScene.Status_Verify, LinkScene.RoleUpgrade,
                        LinkScene.Status, LinkScene.Link));
        // Reset because LinkConfig is shared by later tests.
        LinkConfig.getInstance().ydNumberInfo = null;
    }

    @Test
    public void phoneNumbersKeepTheirZone() {
        PhoneUtils.ZoneInfo abroad = PhoneUtils.parse(PhoneUtils.fullNumber("852", "12345678"));
        PhoneUtils.ZoneInfo home = PhoneUtils.parse(PhoneUtils.fullNumber("86", "13800001111"));
        // A round trip keeps a foreign zone, while zone 86 parses back to an empty zone code.
        assertEquals("852 12345678, 13800001111", abroad.zoneCode + " " + abroad.phone + "," + home.zoneCode + " " + home.phone);
        assertEquals("13800001111", PhoneUtils.fullNumber("", "13800001111"));
        assertEquals("", PhoneUtils.fullNumber("852", ""));
        // An empty zone formats as "+86", and a zone that already has its "+" is left as it is.
        assertEquals("+86 +1", PhoneUtils.formatZone("") + " " + PhoneUtils.formatZone("+1"));
    }

    @Test
    public void guideRepliesAreRead() throws Exception {
        CheckGuideResp resp = CheckGuideResp.parse(new JSONObject("{guide_type: 2, id: g7, guide_timestamp: 1700000000000, skip_time: 5}"));
        // guide_type 2 reads as a non-force guide only, and the id, timestamp and skip time are
        // kept as sent.
        assertEquals("true false false false g7 1700000000000 5", resp.isNonForceGuide() + " " + resp.isForceGuide() + " "
                + resp.isGuideSwitch() + " " + resp.isNonGuide() + " " + resp.id + " " + resp.guideTimeStamp + " " + resp.skipTime);
    }
}
