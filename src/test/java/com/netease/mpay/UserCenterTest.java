/*
 * Drives the SDK's user centre end to end against a local AccountServer. Each test logs the player
 * in through the real login screen, opens the user centre as a HostActivity, and then taps grid
 * entries, buttons or the related-login handler, checking the pages it starts, the stored account
 * and the callback log. The callback methods append short strings to heard, so one toString
 * comparison checks the whole order of logouts, finishes, successes and failures. The helpers
 * share uc and started: open sets uc, next reads started from uc's starts, and answer builds that
 * page and sends its result back to uc, so they must run in that order.
 */
package com.netease.mpay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.*;

import com.netease.mobile.link.LinkFlow;
import com.netease.mobile.link.config.LinkConfig;
import com.netease.mobile.link.relatelogin.*;
import com.netease.mobile.link.task.page.StatusTask;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.intent.*;
import com.netease.mpay.mobilelink.MobileLinkProxy;
import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.storage.model.*;
import com.netease.mpay.stub.*;

import org.json.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;

/** A game's player logs in and taps through the user centre. */
public class UserCenterTest extends LinkFlow implements MpayCallback, RelatedLoginCallback {
    private AccountServer accounts;
    /**
     * Handlers for the user-centre requests. Tests reinstall them to undo a failing handler set
     * with accounts.handle, and call their expire method to make the player's login stale.
     */
    private UserCenterHandlers calls;
    private AccountServer.User player;
    /**
     * The open user centre, set by open; grid, ids, tap and next all read from it.
     */
    private HostActivity uc;
    /**
     * Last page the user centre started for a result, kept by next and read by answer and by tests
     * that inspect its intent data.
     */
    private IntentForResult started;
    /**
     * Game id "g" and slot "login"; store opens the database under the same game id, so it reads
     * back what the flows save.
     */
    private final IntentData.CommonData common = new IntentData.CommonData("g", "login", null);
    /**
     * Callback log in call order, compared whole, e.g. "[logout false, logout true]".
     */
    private final List<String> heard = new ArrayList<>();
    @Before
    public void startAccounts() throws Exception {
        accounts = AccountServer.start();
        calls = UserCenterHandlers.install(accounts);
        // Set before any flow starts, so every request the SDK makes goes to this server.
        Config.serverUrl = accounts.url();
        player = accounts.register("player@x.cn", "secret");
    }

    @After
    public void stopAccounts() {
        accounts.stop();
    }

    @Override
    public void onLogout(String uid, boolean handled) {
        heard.add("logout " + handled);
    }

    @Override
    public void onDialogFinish() {
        heard.add("finish");
    }

    @Override
    public void onFailure(int code, String message) {
        heard.add("failure " + code);
    }

    @Override
    public void onSuccess(Object data) {
        heard.add("success");
    }

    private AccountDatabase store() {
        return new AccountDatabase(game, "g");
    }

    private Account account() {
        // Looked up by uid, so the record is still there after a logout and tests can check its
        // token or loggedIn.
        return store().accounts().getAccount(player.uid);
    }

    private HostActivity host() {
        // Builds the oldest screen still queued on the game, so clear must run before the call
        // that starts the wanted screen.
        return Robolectric.buildActivity(HostActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private void clear() {
        // Drains every start made for a result, then drops the plain starts, so host and next see
        // only what comes after.
        while (shadowOf(game).getNextStartedActivityForResult() != null) {
        }
        shadowOf(game).clearNextStartedActivities();
    }

    private void login() throws InterruptedException {
        clear();
        LoginFlow.getInstance().startLogin(game, common, LoginIntentData.Action.DEFAULT, null, null, this, 0);
        HostActivity screen = host();
        ((TextView) screen.findViewById(R.id.netease_mpay__login_account)).setText(player.account);
        ((TextView) screen.findViewById(R.id.netease_mpay__login_password)).setText("secret");
        screen.findViewById(R.id.netease_mpay__login_submit).performClick();
        // Returns once the login screen is finishing; the tests then read the stored account.
        await(screen::isFinishing);
    }

    private void open(boolean loaded) throws InterruptedException {
        clear();
        // Follows player.uid, so after player is replaced by a new registration it opens for the
        // new account.
        LoginFlow.getInstance().openUserCenter(game, common, player.uid, this);
        uc = host();
        // Callers pass false when the load is expected to fail or the screen to close, because
        // then the loaded view would not show.
        if (loaded) {
            await(() -> uc.findViewById(R.id.netease_mpay__user_center_loaded).isShown());
        }
    }

    private GridView grid() {
        return uc.findViewById(R.id.netease_mpay__entry_selector_options);
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid().getCount(); i++) {
            // Ids come from the adapter in grid order, so the lists the tests compare depend on
            // that order.
            ids.add(((EntryList.Entry) grid().getItemAtPosition(i)).id);
        }
        return ids;
    }

    private void tap(String id) {
        // Clicks a row view freshly built by the adapter, which needs no laid-out grid; the id
        // must be listed, since indexOf gives -1 otherwise.
        grid().getAdapter().getView(ids().indexOf(id), null, grid()).performClick();
    }

    private String next() throws InterruptedException {
        // getNextStartedActivityForResult removes what it returns, so a start with a negative
        // request code is dropped and the wait moves on to the next start; the result reads like
        // "WebLinksActivity 10".
        await(() -> (started = shadowOf(uc).getNextStartedActivityForResult()) != null && started.requestCode >= 0);
        return started.intent.getStringExtra("com.netease.mpay.target") + " " + started.requestCode;
    }

    private void answer(IntentResult result) {
        // Builds the target page from the same intent; with a null result the page keeps whatever
        // result code and intent it has by default.
        Activity page = Robolectric.buildActivity(HostActivity.class, started.intent).setup().get();
        if (result != null) {
            result.deliver(page);
        }
        // Hands that outcome to the user centre as if the page had closed.
        shadowOf(uc).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    private void confirm() throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the effects of confirming, such as a cleared token,
        // can be checked right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithTheEntriesThatTheRulesKeepInThreeOrFourColumnsOrClosesWithoutALogin() throws Exception {
        // With nobody logged in, the user centre closes at once and reports only onDialogFinish.
        open(false);
        assertEquals("[finish]", heard.toString());
        // The camera feature and the landscape qualifier set here are in effect when the entry
        // list and column count are checked below.
        shadowOf(game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        RuntimeEnvironment.setQualifiers("+land");
        // Guest login type together with a type-2 login mode that carries the warning text the
        // page is expected to show.
        player.loginType = 2;
        player.depositLimited = player.depositAllowed = true;
        accounts.game("g").appConfig.put("login_modes", new JSONArray().put(AccountServer.json("type", 1))
                .put(AccountServer.json("type", 2, "guest_warning", "A guest account can be lost.")));
        login();
        open(true);
        assertTrue(uc.findViewById(R.id.netease_mpay__user_center_guest_warn).isShown());
        // Column count and ids are joined so one assertion checks both; deposit is absent here
        // although both deposit flags are set.
        assertEquals("4 [guest_bind, forum, mail, qrcode, bind_mobile, help]", grid().getNumColumns() + " " + ids());
        RuntimeEnvironment.setQualifiers("port");
        // The portrait configuration is passed in by hand, and the looper is idled before the
        // column count is read.
        uc.onConfigurationChanged(uc.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid().getNumColumns());
        tap("qrcode");
        // The scanner is started without a request code, so it is read from the plain start queue
        // rather than through next.
        assertEquals("QrCodeScannerActivity", shadowOf(uc).getNextStartedActivity().getStringExtra("com.netease.mpay.target"));
        open(true);
        tap("guest_bind");
        assertEquals("UrsLoginActivity 1", next());
        AccountServer.User bound = accounts.register("bound@x.cn", "secret");
        // The binding page is driven directly: a second registered account logs in on it, and the
        // server then records the guest as bound to that uid.
        HostActivity page = Robolectric.buildActivity(HostActivity.class, started.intent).setup().get();
        ((TextView) page.findViewById(R.id.netease_mpay__urs_account)).setText(bound.account);
        ((TextView) page.findViewById(R.id.netease_mpay__urs_password)).setText("secret");
        page.findViewById(R.id.netease_mpay__urs_login).performClick();
        await(page::isFinishing);
        assertEquals(bound.uid, player.boundTo);
    }

    @Test
    public void aFailedLoadShowsCachedEntriesOrAnAlertAndAnExpiredLoginLogsOut() throws Exception {
        login();
        // Answers every user_center request with a 500.
        AccountServer.Handler down = request -> AccountServer.error(500, "down");
        accounts.handle("user_center", down);
        open(false);
        // The first failed load has nothing cached, so an alert shows and the grid stays empty.
        confirm();
        assertEquals(0, grid().getCount());
        UserCenterHandlers.install(accounts);
        // This successful load caches the entries that the next failing load falls back to.
        open(true);
        accounts.handle("user_center", down);
        open(true);
        // The entries come from the cache without an alert, because open(true) already waited for
        // the loaded view.
        assertEquals("[forum, mail, deposit, bind_mobile, help]", ids().toString());
        calls = UserCenterHandlers.install(accounts);

        // Once the login has expired, confirming the alert clears the stored token. Because the
        // game does not handle logout, the SDK starts its own login page with request code 0.
        calls.expire(player);
        open(false);
        confirm();
        assertNull(account().token);
        assertEquals("LoginActivity 0", next());
        // Once the game handles logout, the second expiry reports handled as true and starts
        // nothing on the game.
        accounts.game("g").userCenter.put("logout_handled_by_game", true);
        login();
        calls.expire(player);
        open(false);
        confirm();
        assertEquals("[logout false, logout true]", heard.toString());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void webEntriesMailTheSwitchButtonAndALinkThatLogsOut() throws Exception {
        login();
        open(true);
        tap("forum");
        assertEquals("WebLinksActivity 10", next());
        // The forum url is the server url plus the entry path, so it follows Config.serverUrl.
        assertEquals(accounts.url() + "forum", ((WebLinksIntentData) IntentData.find(started.intent)).url);
        tap("help");
        assertEquals("WebLinksActivity 7", next());
        // Kept so its resultListener can be fired later, after the page itself has been answered.
        WebLinksIntentData link = (WebLinksIntentData) IntentData.find(started.intent);
        answer(null);
        tap("mail");
        assertEquals("UserMessageCenter2Activity 8", next());
        answer(null);
        await(() -> accounts.requests.toString().contains("UPLOAD_STATE"));
        uc.findViewById(R.id.netease_mpay__switch_account).performClick();
        next();
        // The switch button reopens login in switch-account mode rather than the default one.
        assertEquals(LoginIntentData.Action.SWITCH_ACCOUNT, ((LoginIntentData) IntentData.find(started.intent)).actionType);
        // Result code 1418 on the help link logs the player out: the stored account is no longer
        // logged in and onLogout reports unhandled.
        link.resultListener.onResult(1418, "");
        assertFalse(account().loggedIn);
        assertEquals("[finish, logout false]", heard.toString());
    }

    @Test
    public void depositChecksAMobileLoginAndLogsOutOnItsResult() throws Exception {
        player.loginType = 7;
        login();
        open(true);
        tap("deposit");
        // With login type 7 and no verified mobile, tapping deposit logs out instead of opening
        // the amount page.
        await(() -> heard.contains("logout false"));
        player.mobileVerified = true;
        open(true);
        tap("deposit");
        assertEquals("SelectDepositAmountActivity 11", next());
        // A deposit result of 3 also ends in a logout, which gives the second entry in heard.
        answer(new DepositResult(3));
        assertEquals("[logout false, logout false]", heard.toString());
    }

    @Test
    public void avatarAndUserNameTapsAndBack() throws Exception {
        login();
        open(true);
        TextView name = uc.findViewById(R.id.netease_mpay__login_center_username);
        // Each round taps the avatar and then the name. The name shows the uid from round 5
        // through round 9 and the account name otherwise, e.g. player.account in round 4,
        // player.uid in round 5 and player.account again in round 10.
        for (int i = 1; i <= 10; i++) {
            uc.findViewById(R.id.netease_mpay__login_urs_avatar).performClick();
            name.performClick();
            assertEquals(i >= 5 && i < 10 ? player.uid : player.account, name.getText().toString());
        }
        assertEquals("5.1.0(0_0)", ((TextView) uc.findViewById(R.id.netease_mpay__login_center_sdk_version)).getText().toString());
        // The clipboard ends up holding the uid.
        assertEquals(player.uid, game.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertTrue(name.performLongClick());
        UserCenterFlags flags = new UserCenterFlags();
        UserState state = new UserState();
        // Pending flags are stored for both the user centre and the user state, so the check below
        // shows that the back press clears both.
        flags.pending = state.pending = true;
        store().userCenter().saveFlags(flags);
        store().userStates().save(player.uid, state);
        uc.onBackPressed();
        assertEquals("[finish]", heard.toString());
        // The flags are read only after the AAS proxy has a status for the player.
        await(() -> AASProxy.getInstance().statuses.containsKey(player.uid));
        assertFalse(store().userStates().get(player.uid).pending || store().userCenter().getFlags().pending);
    }

    @Test
    public void bindMobileOpensThePhoneBindingOrTheExpiredDialog() throws Exception {
        player.loginType = 31;
        accounts.game("g").appConfig.put("related_login_enabled", true);
        user(player.uid + "@accounts.example", "13800001111");
        login();
        open(true);
        tap("bind_mobile");
        // Once the bind entry has started the mobile-link flow, its status page shows the switch.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        start(() -> { }, StatusTask.class);
        assertTrue(screen.get().findViewById(com.netease.mobile.link.R.id.mobile_link__switch).isShown());
        assertTrue(LinkConfig.getInstance().relatedLoginDisabledCallback.onRelatedLoginDisabled());
        login();
        open(true);
        // With the login expired before the tap, bind_mobile shows the alert instead, and
        // confirming it logs out a second time.
        calls.expire(player);
        tap("bind_mobile");
        confirm();
        assertEquals("[logout false, logout false]", heard.toString());
    }

    private RelatedLoginHandler handler() {
        return LinkConfig.getInstance().relatedLoginHandler;
    }

    @Test
    public void theProxyInstallsItsHandlerAtLoginSyncsAndChecksTheGuide() throws Exception {
        login();
        // Logging in installs the handler, whose user config starts with the related-mobile guide
        // on.
        assertTrue(handler().getUserConfig().mGuideRelatedMobile);
        handler().checkGuideInLogin(this);
        // The guide check stores a timestamp under related_login_2 and reports success.
        await(() -> MobileLinkProxy.getInstance().getGuideTimestamp("related_login_2", false) > 0);
        assertEquals("[success]", heard.toString());
        player.mobileVerified = true;
        handler().syncUserRelatedLoginInfo();
        // Syncing after the mobile is verified turns the guide off.
        await(() -> !handler().getUserConfig().mGuideRelatedMobile);
        // another player keeps a user config of their own
        String first = account().personId;
        player = accounts.register("second@x.cn", "secret");
        login();
        assertTrue(handler().getUserConfig().mGuideRelatedMobile);
        assertFalse(store().settings().getUserConfig(first).mobileEnabled);
    }

    @Test
    public void theProxySwitchesRelatedLoginOpensTheDisabledPageAndSendsTheMobile() throws Exception {
        player.loginType = 31;
        login();
        handler().updateRelatedLoginStatus(true, "guide", game, this);
        // Turning related login on from the guide needs no confirmation; turning it off from
        // user_center shows an alert that has to be confirmed.
        await(() -> account().relatedLoginOn);
        handler().updateRelatedLoginStatus(false, "user_center", game, this);
        confirm();
        // Both updates report success before relatedLoginOn goes false.
        await(() -> heard.size() == 2 && !account().relatedLoginOn);
        handler().openMobileDisabledPage(this);
        host();
        // Opening the disabled page ends in onFailure with -1, after the two successes.
        assertEquals("[success, success, failure -1]", heard.toString());
        // The first handling runs with no mobile set; only after setSnsapiMobile does the player's
        // mobile change and a onepass prefetch reach the server.
        MobileLinkProxy.getInstance().handleSnsapiMobile();
        MobileLinkProxy.getInstance().setSnsapiMobile("13900001111");
        MobileLinkProxy.getInstance().handleSnsapiMobile();
        await(() -> "13900001111".equals(player.mobile) && accounts.requests.toString().contains("onepass/prefetch"));
    }
}
