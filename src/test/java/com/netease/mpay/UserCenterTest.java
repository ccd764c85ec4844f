package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.mobile.link.LinkFlow;
import com.netease.mobile.link.MobileLinkActivity;
import com.netease.mobile.link.config.LinkConfig;
import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.task.page.BindPhoneTask;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.intent.DepositResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LoginIntentData;
import com.netease.mpay.intent.WebLinksIntentData;
import com.netease.mpay.mobilelink.MobileLinkProxy;
import com.netease.mpay.server.ServerUtils;
import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.storage.model.Account;
import com.netease.mpay.storage.model.EntryList;
import com.netease.mpay.storage.model.UserCenterFlags;
import com.netease.mpay.storage.model.UserState;
import com.netease.mpay.stub.AccountServer;
import com.netease.mpay.stub.UserCenterHandlers;
import com.netease.mpay.task.AccountLoginTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The game logs its player in and opens the user centre; the player taps through it and the phone binding. */
public class UserCenterTest extends LinkFlow {
    private AccountServer accounts;
    private UserCenterHandlers calls;
    private AccountServer.User player;
    private ActivityController<HostActivity> controller;
    private HostActivity uc;
    private IntentForResult started;
    private Object answer;
    private final RelatedLoginCallback reply = new RelatedLoginCallback() {
        @Override
        public void onFailure(int code, String message) {
            answer = code;
        }

        @Override
        public void onSuccess(Object data) {
            answer = data;
        }
    };
    private final List<String> heard = new ArrayList<>();
    private final MpayCallback mpay = new MpayCallback() {
        @Override
        public void onLogout(String uid, boolean handled) {
            heard.add("logout " + handled);
        }

        @Override
        public void onDialogFinish() {
            heard.add("finish");
        }
    };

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

    private void login() throws InterruptedException {
        new AccountLoginTask(game, "g", "login", false, player.account, ServerUtils.md5("secret"), (token, info) -> {
        }).execute();
        await(() -> account() != null && account().loggedIn);
        MobileLinkProxy.getInstance().init(game, "g", "login", null);
    }

    private void save(Account account) {
        store().accounts().updateAccount(account.uid, account.loginType, account);
    }

    private void expire() {
        Account stale = account();
        stale.token = "stale";
        save(stale);
    }

    private void open(boolean loaded) throws InterruptedException {
        while (shadowOf(game).getNextStartedActivityForResult() != null) {
        }
        shadowOf(game).clearNextStartedActivities();
        LoginFlow.getInstance().openUserCenter(game, new IntentData.CommonData("g", "login", null), player.uid, mpay);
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

    private String next() throws InterruptedException {
        await(() -> (started = shadowOf(uc).getNextStartedActivityForResult()) != null && started.requestCode >= 0);
        return started.intent.getStringExtra("com.netease.mpay.target") + " " + started.requestCode;
    }

    /** The screen runs (a placeholder answers at once); its answer, or result, goes back. */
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
        assertTrue(uc.isFinishing());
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
        accounts.handle("user_center", request -> AccountServer.error(500, "down"));
        open(false);
        confirm();
        assertEquals(0, grid().getCount());
        UserCenterHandlers.install(accounts);
        open(true);
        accounts.handle("user_center", request -> AccountServer.error(500, "down"));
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
        assertTrue(uc.isFinishing());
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
    public void webEntriesMailAndTheSwitchButton() throws Exception {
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
        assertTrue(uc.isFinishing());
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
        assertEquals(player.uid, name.getText().toString());
        assertEquals(player.uid, game.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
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

    private Object answer() throws InterruptedException {
        await(() -> answer != null);
        Object given = answer;
        answer = null;
        return given;
    }

    @Test
    public void theProxyInstallsItsHandlerAtLoginSyncsAndChecksTheGuide() throws Exception {
        assertNull(handler());
        login();
        assertTrue(MobileLinkProxy.getInstance().isEnabled());
        assertFalse(handler().getUserConfig().mGuideRelatedMobile);
        handler().syncUserRelatedLoginInfo();
        await(() -> handler().getUserConfig().mGuideRelatedMobile);
        handler().checkGuideInLogin(reply);
        CheckGuideResp guide = (CheckGuideResp) answer();
        assertEquals(guide.guideTimeStamp, MobileLinkProxy.getInstance().getGuideTimestamp(guide.id, false));
    }

    @Test
    public void theProxySwitchesRelatedLoginOpensTheDisabledPageAndSendsTheSnsMobile() throws Exception {
        player.loginType = 31;
        login();
        handler().updateRelatedLoginStatus(true, "guide", game, reply);
        answer();
        assertTrue(account().relatedLoginOn);
        handler().updateRelatedLoginStatus(false, "user_center", game, reply);
        confirm();
        answer();
        assertFalse(account().relatedLoginOn);
        handler().openMobileDisabledPage(reply);
        Robolectric.buildActivity(HostActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        assertEquals(-1, answer());

        MobileLinkProxy.getInstance().handleSnsapiMobile();
        MobileLinkProxy.getInstance().setSnsapiMobile("13900001111");
        MobileLinkProxy.getInstance().handleSnsapiMobile();
        await(() -> "13900001111".equals(player.mobile) && accounts.requests.toString().contains("mobile/check"));
    }
}
