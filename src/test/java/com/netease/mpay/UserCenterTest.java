package com.netease.mpay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.*;

import com.netease.mobile.link.*;
import com.netease.mobile.link.config.LinkConfig;
import com.netease.mobile.link.relatelogin.*;
import com.netease.mobile.link.task.page.BindPhoneTask;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.intent.*;
import com.netease.mpay.mobilelink.MobileLinkProxy;
import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.storage.model.*;
import com.netease.mpay.stub.*;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;

/** The game logs its player in and opens the user centre; the player taps through it and the phone binding. */
public class UserCenterTest extends LinkFlow {
    private AccountServer accounts;
    private UserCenterHandlers calls;
    private AccountServer.User player;
    private ActivityController<HostActivity> controller;
    private HostActivity uc;
    private IntentForResult started;
    private final IntentData.CommonData common = new IntentData.CommonData("g", "login", null);
    private final List<String> heard = new ArrayList<>();
    private final Heard told = new Heard();

    /** What the game, and the phone-binding library, are told. */
    private class Heard implements MpayCallback, RelatedLoginCallback {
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
    }

    @Before
    public void startAccounts() throws Exception {
        accounts = AccountServer.start();
        calls = UserCenterHandlers.install(accounts);
        Config.serverUrl = accounts.url();
        player = accounts.register("player@example.com", "secret");
    }

    @After
    public void stopAccounts() {
        accounts.stop();
    }

    private AccountDatabase store() {
        return new AccountDatabase(game, "g");
    }

    private Account account() {
        return store().accounts().getAccount(player.uid);
    }

    private void save(Account account) {
        store().accounts().updateAccount(account.uid, account.loginType, account);
    }

    private void expire() {
        Account stale = account();
        stale.token = "stale";
        save(stale);
    }

    private void clear() {
        while (shadowOf(game).getNextStartedActivityForResult() != null) {
        }
        shadowOf(game).clearNextStartedActivities();
    }

    /** The player logs in on the login screen. */
    private void login() throws InterruptedException {
        clear();
        LoginFlow.getInstance().startLogin(game, common, LoginIntentData.Action.DEFAULT, null, null, told, 0);
        Activity screen = Robolectric.buildActivity(HostActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ((TextView) screen.findViewById(R.id.netease_mpay__login_account)).setText(player.account);
        ((TextView) screen.findViewById(R.id.netease_mpay__login_password)).setText("secret");
        screen.findViewById(R.id.netease_mpay__login_submit).performClick();
        await(screen::isFinishing);
    }

    private void open(boolean loaded) throws InterruptedException {
        clear();
        LoginFlow.getInstance().openUserCenter(game, common, player.uid, told);
        controller = Robolectric.buildActivity(HostActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        uc = controller.get();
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
            ids.add(((EntryList.Entry) grid().getItemAtPosition(i)).id);
        }
        return ids;
    }

    private void tap(String id) {
        grid().getAdapter().getView(ids().indexOf(id), null, grid()).performClick();
    }

    /** The next screen that the user centre started for a result: its target and request code. */
    private String next() throws InterruptedException {
        await(() -> (started = shadowOf(uc).getNextStartedActivityForResult()) != null && started.requestCode >= 0);
        return started.intent.getStringExtra("com.netease.mpay.target") + " " + started.requestCode;
    }

    /** That screen runs (a placeholder answers at once), and its answer, or result, goes back. */
    private void answer(IntentResult result) {
        Activity page = Robolectric.buildActivity(HostActivity.class, started.intent).setup().get();
        if (result != null) {
            result.deliver(page);
        }
        shadowOf(uc).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    private void confirm() throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithTheServersEntriesOrClosesWithoutALoginAndBindsAGuest() throws Exception {
        open(false);
        assertTrue(uc.isFinishing());
        assertEquals("[finish]", heard.toString());
        player.loginType = 2;
        login();
        open(true);
        assertEquals("3 [guest_bind, forum, mail, deposit, bind_mobile, help]", grid().getNumColumns() + " " + ids());
        tap("guest_bind");
        assertEquals("UrsLoginActivity 1", next());
    }

    @Test
    public void depositAndQrCodeFollowTheirRulesLandscapeHasFourColumnsAndQrCodeOpensTheScanner() throws Exception {
        shadowOf(game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        RuntimeEnvironment.setQualifiers("+land");
        login();
        Account limited = account();
        limited.depositLimited = limited.depositAllowed = true;
        save(limited);
        open(true);
        assertEquals("4 [forum, mail, qrcode, bind_mobile, help]", grid().getNumColumns() + " " + ids());
        RuntimeEnvironment.setQualifiers("port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid().getNumColumns());
        tap("qrcode");
        assertTrue(uc.isFinishing());
        assertEquals("QrCodeScannerActivity", shadowOf(uc).getNextStartedActivity().getStringExtra("com.netease.mpay.target"));
    }

    @Test
    public void aFailedLoadShowsCachedEntriesOrAnAlert() throws Exception {
        login();
        AccountServer.Handler down = request -> AccountServer.error(500, "down");
        accounts.handle("user_center", down);
        open(false);
        confirm();
        assertEquals(0, grid().getCount());
        UserCenterHandlers.install(accounts);
        open(true);
        accounts.handle("user_center", down);
        open(true);
        assertEquals("[forum, mail, deposit, bind_mobile, help]", ids().toString());
    }

    @Test
    public void anExpiredLoginIsRemovedAndTheLoginScreenOpensUnlessTheGameHandlesIt() throws Exception {
        login();
        expire();
        open(false);
        confirm();
        assertNull(account().token);
        assertEquals("LoginActivity 0", next());
        login();
        calls.logoutHandledByGame = true;
        open(true);
        expire();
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
        tap("help");
        assertEquals("WebLinksActivity 7", next());
        answer(null);
        tap("mail");
        assertEquals("UserMessageCenter2Activity 8", next());
        answer(null);
        await(() -> accounts.requests.toString().contains("UPLOAD_STATE"));
        assertFalse(uc.isFinishing());
        uc.findViewById(R.id.netease_mpay__switch_account).performClick();
        next();
        assertEquals(LoginIntentData.Action.SWITCH_ACCOUNT, ((LoginIntentData) IntentData.find(started.intent)).actionType);

        open(true);
        tap("help");
        next();
        ((WebLinksIntentData) IntentData.find(started.intent)).resultListener.onResult(1418, "");
        assertFalse(account().loggedIn);
        assertEquals("[finish, logout false]", heard.toString());
    }

    @Test
    public void depositChecksAMobileLoginAndLogsOutOnItsResult() throws Exception {
        player.loginType = 7;
        login();
        open(true);
        tap("deposit");
        await(() -> heard.contains("logout false"));
        player.mobileVerified = true;
        open(true);
        tap("deposit");
        assertEquals("SelectDepositAmountActivity 11", next());
        answer(new DepositResult(3));
        assertEquals("[logout false, logout false]", heard.toString());
    }

    @Test
    public void avatarAndUserNameTapsAndBack() throws Exception {
        login();
        open(true);
        TextView name = uc.findViewById(R.id.netease_mpay__login_center_username);
        for (int i = 0; i < 5; i++) {
            uc.findViewById(R.id.netease_mpay__login_urs_avatar).performClick();
            name.performClick();
        }
        assertEquals("5.1.0(0_0)", ((TextView) uc.findViewById(R.id.netease_mpay__login_center_sdk_version)).getText().toString());
        assertEquals(player.uid, game.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals(player.uid, name.getText().toString());
        for (int i = 0; i < 5; i++) {
            name.performClick();
        }
        assertEquals(player.account, name.getText().toString());
        assertTrue(name.performLongClick());

        UserCenterFlags flags = new UserCenterFlags();
        UserState state = new UserState();
        flags.pending = state.pending = true;
        store().userCenter().saveFlags(flags);
        store().userStates().save(player.uid, state);
        uc.onBackPressed();
        assertEquals("[finish]", heard.toString());
        await(() -> AASProxy.getInstance().statuses.containsKey(player.uid));
        assertFalse(store().userStates().get(player.uid).pending || store().userCenter().getFlags().pending);
    }

    @Test
    public void bindMobileOpensThePhoneBindingOrTheExpiredDialog() throws Exception {
        player.loginType = 31;
        login();
        open(true);
        tap("bind_mobile");
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        screen = Robolectric.buildActivity(MobileLinkActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        awaitPage(BindPhoneTask.class);
        assertTrue(LinkConfig.getInstance().relatedLoginDisabledCallback.onRelatedLoginDisabled());
        assertEquals("[logout false]", heard.toString());
        login();
        open(true);
        expire();
        tap("bind_mobile");
        confirm();
        assertEquals("[logout false, logout false]", heard.toString());
    }

    private RelatedLoginHandler handler() {
        return LinkConfig.getInstance().relatedLoginHandler;
    }

    @Test
    public void theProxyInstallsItsHandlerAtLoginSyncsAndChecksTheGuide() throws Exception {
        assertNull(handler());
        login();
        assertTrue(MobileLinkProxy.getInstance().isEnabled());
        assertFalse(handler().getUserConfig().mGuideRelatedMobile);
        handler().syncUserRelatedLoginInfo();
        await(() -> handler().getUserConfig().mGuideRelatedMobile);
        handler().checkGuideInLogin(told);
        await(() -> heard.contains("success"));
        assertTrue(MobileLinkProxy.getInstance().getGuideTimestamp("related_login_2", false) > 0);
    }

    @Test
    public void theProxySwitchesRelatedLoginOpensTheDisabledPageAndSendsTheSnsMobile() throws Exception {
        player.loginType = 31;
        login();
        handler().updateRelatedLoginStatus(true, "guide", game, told);
        await(() -> account().relatedLoginOn);
        handler().updateRelatedLoginStatus(false, "user_center", game, told);
        confirm();
        await(() -> heard.size() == 2 && !account().relatedLoginOn);
        handler().openMobileDisabledPage(told);
        Robolectric.buildActivity(HostActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        assertEquals("[success, success, failure -1]", heard.toString());

        MobileLinkProxy.getInstance().handleSnsapiMobile();
        MobileLinkProxy.getInstance().setSnsapiMobile("13900001111");
        MobileLinkProxy.getInstance().handleSnsapiMobile();
        await(() -> "13900001111".equals(player.mobile) && accounts.requests.toString().contains("onepass/prefetch"));
    }
}
