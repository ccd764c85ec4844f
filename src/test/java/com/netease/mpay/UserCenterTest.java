package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The game logs its player in, opens the user centre, and the player taps through it. */
public class UserCenterTest extends LinkFlow {
    private AccountServer accounts;
    private UserCenterHandlers calls;
    private AccountServer.User player;
    private ActivityController<HostActivity> controller;
    private HostActivity uc;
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

    private void expire() {
        Account stale = account();
        stale.token = "stale";
        store().accounts().updateAccount(stale.uid, stale.loginType, stale);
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

    private String entries() {
        String ids = grid().getNumColumns() + ":";
        for (int i = 0; i < grid().getCount(); i++) {
            ids += " " + ((EntryList.Entry) grid().getItemAtPosition(i)).id;
        }
        return ids;
    }

    private void tap(String id) {
        for (int i = 0; i < grid().getCount(); i++) {
            if (((EntryList.Entry) grid().getItemAtPosition(i)).id.equals(id)) {
                grid().getAdapter().getView(i, null, grid()).performClick();
            }
        }
    }

    /** The next screen that the user centre started for a result. */
    private ShadowActivity.IntentForResult next() throws InterruptedException {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        await(() -> (next[0] = shadowOf(uc).getNextStartedActivityForResult()) != null && next[0].requestCode >= 0);
        return next[0];
    }

    private String target(ShadowActivity.IntentForResult next) {
        return next.intent.getStringExtra("com.netease.mpay.target") + " " + next.requestCode;
    }

    /** The page runs (a placeholder answers at once), and its answer, or result, goes back to the user centre. */
    private String answer(ShadowActivity.IntentForResult next, IntentResult result) throws InterruptedException {
        Activity page = Robolectric.buildActivity(HostActivity.class, next.intent).setup().get();
        if (result != null) {
            result.deliver(page);
        }
        shadowOf(uc).receiveResult(next.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return target(next);
    }

    private void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithTheServersEntriesOrClosesWithoutALogin() throws Exception {
        open(false);
        assertTrue(uc.isFinishing());
        assertEquals("[finish]", heard.toString());

        login();
        open(true);
        assertEquals("3: forum mail deposit bind_mobile help", entries());
        assertEquals(player.account, ((TextView) uc.findViewById(R.id.netease_mpay__login_center_username)).getText().toString());
    }

    @Test
    public void depositAndQrCodeFollowTheirRulesAndLandscapeHasFourColumns() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        RuntimeEnvironment.setQualifiers("+land");
        login();
        Account limited = account();
        limited.depositLimited = true;
        limited.depositAllowed = true;
        store().accounts().updateAccount(limited.uid, limited.loginType, limited);
        open(true);
        assertEquals("4: forum mail qrcode bind_mobile help", entries());

        RuntimeEnvironment.setQualifiers("port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid().getNumColumns());
    }

    @Test
    public void aFailedLoadShowsCachedEntriesOrAnAlert() throws Exception {
        login();
        accounts.handle("user_center", request -> AccountServer.error(500, "down"));
        open(false);
        await(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals(0, grid().getCount());

        UserCenterHandlers.install(accounts);
        open(true);
        accounts.handle("user_center", request -> AccountServer.error(500, "down"));
        open(true);
        assertEquals("3: forum mail deposit bind_mobile help", entries());
    }

    @Test
    public void anExpiredLoginIsRemovedAndTheLoginScreenOpensUnlessTheGameHandlesIt() throws Exception {
        login();
        expire();
        open(false);
        await(() -> ShadowAlertDialog.getLatestDialog() != null);
        confirm();
        assertNull(account().token);
        assertEquals("[logout false]", heard.toString());
        assertEquals("LoginActivity 0", target(next()));
        assertTrue(uc.isFinishing());

        login();
        calls.logoutHandledByGame = true;
        open(true);
        expire();
        open(false);
        await(() -> ShadowAlertDialog.getLatestDialog() != null);
        confirm();
        assertEquals("[logout false, logout true]", heard.toString());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void webEntriesMailAndTheSwitchButton() throws Exception {
        login();
        open(true);
        tap("forum");
        assertEquals("WebLinksActivity 10", answer(next(), null));
        tap("help");
        assertEquals("WebLinksActivity 7", answer(next(), null));
        assertFalse(uc.isFinishing());
        tap("mail");
        assertEquals("UserMessageCenter2Activity 8", answer(next(), null));
        await(() -> accounts.requests.toString().contains("UPLOAD_STATE"));

        uc.findViewById(R.id.netease_mpay__switch_account).performClick();
        assertEquals(LoginIntentData.Action.SWITCH_ACCOUNT, ((LoginIntentData) IntentData.find(next().intent)).actionType);

        open(true);
        tap("help");
        ((WebLinksIntentData) IntentData.find(next().intent)).resultListener.onResult(1418, "");
        assertTrue(uc.isFinishing());
    }

    @Test
    public void guestBindOpensTheUrsPageAndQrCodeTheScanner() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        player.loginType = 2;
        login();
        open(true);
        tap("guest_bind");
        assertEquals("UrsLoginActivity 1", target(next()));
        assertTrue(uc.isFinishing());

        open(true);
        tap("qrcode");
        assertTrue(uc.isFinishing());
        assertEquals("QrCodeScannerActivity", shadowOf(uc).getNextStartedActivity().getStringExtra("com.netease.mpay.target"));
    }

    @Test
    public void depositChecksAMobileLoginAndLogsOutOnItsResult() throws Exception {
        player.loginType = 7;
        login();
        open(true);
        tap("deposit");
        await(() -> heard.contains("logout false"));

        player.mobileVerified = true;
        login();
        open(true);
        tap("deposit");
        assertEquals("SelectDepositAmountActivity 11", answer(next(), new DepositResult(3)));
        assertEquals("[logout false, logout false]", heard.toString());
    }

    @Test
    public void tapsOnTheAvatarAndTheUserNameAndBack() throws Exception {
        login();
        open(true);
        for (int i = 0; i < 5; i++) {
            uc.findViewById(R.id.netease_mpay__login_urs_avatar).performClick();
        }
        assertEquals("5.1.0(0_0)", ((TextView) uc.findViewById(R.id.netease_mpay__login_center_sdk_version)).getText().toString());
        TextView name = uc.findViewById(R.id.netease_mpay__login_center_username);
        for (int i = 0; i < 5; i++) {
            name.performClick();
        }
        assertEquals(player.uid, name.getText().toString());
        assertEquals(player.uid, ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        for (int i = 0; i < 5; i++) {
            name.performClick();
        }
        assertEquals(player.account, name.getText().toString());
        name.performLongClick();

        UserCenterFlags flags = new UserCenterFlags();
        flags.pending = true;
        store().userCenter().saveFlags(flags);
        UserState state = new UserState();
        state.pending = true;
        store().userStates().save(player.uid, state);
        uc.onBackPressed();
        assertEquals("[finish]", heard.toString());
        await(() -> AASProxy.getInstance().statuses.containsKey(player.uid));
        assertFalse(store().userStates().get(player.uid).pending || store().userCenter().getFlags().pending);
    }

    @Test
    public void bindMobileOpensTheStatusPageOrTheExpiredDialog() throws Exception {
        login();
        open(true);
        tap("bind_mobile");
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        screen = Robolectric.buildActivity(MobileLinkActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        awaitPage(BindPhoneTask.class);

        expire();
        tap("bind_mobile");
        await(() -> ShadowAlertDialog.getLatestDialog() != null);
    }

    private RelatedLoginHandler handler() {
        return LinkConfig.getInstance().relatedLoginHandler;
    }

    @Test
    public void theProxyAnswersThePhoneBindingLibrary() throws Exception {
        assertNull(handler());
        player.loginType = 31;
        login();
        assertTrue(MobileLinkProxy.getInstance().isEnabled());
        assertFalse(handler().getUserConfig().mGuideRelatedMobile);
        handler().syncUserRelatedLoginInfo();
        await(() -> handler().getUserConfig().mGuideRelatedMobile);

        Object[] answer = new Object[1];
        RelatedLoginCallback callback = new RelatedLoginCallback() {
            @Override
            public void onFailure(int code, String message) {
                answer[0] = code;
            }

            @Override
            public void onSuccess(Object data) {
                answer[0] = data;
            }
        };
        handler().checkGuideInLogin(callback);
        await(() -> answer[0] != null);
        CheckGuideResp guide = (CheckGuideResp) answer[0];
        assertEquals(guide.guideTimeStamp, MobileLinkProxy.getInstance().getGuideTimestamp(guide.id, false));

        answer[0] = null;
        handler().updateRelatedLoginStatus(true, "guide", game, callback);
        await(() -> answer[0] != null);
        assertTrue(account().relatedLoginOn);
        answer[0] = null;
        handler().updateRelatedLoginStatus(false, "user_center", game, callback);
        confirm();
        await(() -> answer[0] != null);
        assertFalse(account().relatedLoginOn);

        answer[0] = null;
        handler().openMobileDisabledPage(callback);
        Robolectric.buildActivity(HostActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        assertEquals(-1, answer[0]);

        MobileLinkProxy.getInstance().handleSnsapiMobile();
        MobileLinkProxy.getInstance().setSnsapiMobile("13900001111");
        MobileLinkProxy.getInstance().handleSnsapiMobile();
        await(() -> "13900001111".equals(player.mobile));
        assertTrue(accounts.requests.toString().contains("mobile/check"));
    }
}
