/*
 * Drives the login screen end to end: each test signs accounts in through the AccountServer
 * started in setUp, opens the screen with LoginFlow.startLogin, builds HostActivity from the
 * intent the game activity started, then clicks views and checks toasts, started screens, the
 * account store and the callbacks. The test class is itself the MpayCallback and records each
 * callback as a string in said, so tests compare the exact order of callbacks. Work runs partly
 * off the main thread, so helpers drain the main looper after clicks and await polls conditions.
 * tearDown stops the server and turns the static SecurityConfig flag off again, since one test
 * turns it on.
 */
package com.netease.mpay;

import static android.os.Looper.getMainLooper;
import static com.netease.mpay.intent.LoginIntentData.Action.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.TextView;

import com.netease.mpay.intent.*;
import com.netease.mpay.server.ServerUtils;
import com.netease.mpay.server.response.AccountInfo;
import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.storage.model.Account;
import com.netease.mpay.stub.*;
import com.netease.mpay.task.*;
import com.netease.mpay.widget.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;
import java.util.function.BooleanSupplier;

/** The login screen's jobs, as a game and its user start them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginHandlerTest implements MpayCallback {
    private AccountServer server;
    private LoginHandlers calls;
    private Activity game;
    private HostActivity host;
    private final List<String> said = new ArrayList<>();

    public void onLoginSuccess(User user) {
        said.add("login " + user.uid);
    }

    public void onLoginCancel() {
        said.add("cancel");
    }

    public void onSwitchOtherLogin() {
        said.add("switch");
    }

    public void onLogout(String uid, boolean handled) {
        said.add("logout " + uid + " " + handled);
    }

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start();
        calls = LoginHandlers.install(server);
        // Static, so every login task in this test talks to this test's server.
        Config.serverUrl = server.url();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        SecurityConfig.enabled = false;
    }

    @Test
    public void storedAccountsBackSwitchAndExit() {
        signIn("a@x.com", 1);
        signIn("b@x.com", 1);
        open(DEFAULT, this);
        assertEquals(2, rows().getChildCount());
        // Back on the account list first switches to the mode view; a second back closes the
        // screen and reports cancel.
        host.onBackPressed();
        assertTrue(shows("modes"));
        host.onBackPressed();
        open(DEFAULT, this);
        click("switch_other");
        open(DEFAULT, this);
        click("exit");
        assertEquals(List.of("cancel", "switch", "cancel"), said);
        // With no callback, the host's result intent reads as a CancelResult as soon as the screen
        // is open.
        open(DEFAULT, null);
        assertTrue(IntentResult.fromIntent(shadowOf(host).getResultIntent()) instanceof CancelResult);
    }

    @Test
    public void switchAccountAndDirectRelogin() {
        open(DIRECT_RE_LOGIN, this);
        // No account is stored yet, so a direct relogin has nothing to use and only shows the
        // expiry toast.
        assertEquals("Your login has expired. Please log in again.", getTextOfLatestToast());
        String a = signIn("a@x.com", 1);
        open(SWITCH_ACCOUNT, this);
        // Switching account clears the current account of the "login" slot.
        assertNull(store().getCurrentAccount("login"));
        store().save(store().getAccount(a), "login", true);
        // With logout_on_switch set in the game's stored app config, the second switch reports the
        // logout as handled: the first switch gave false, this one true, and the screen finishes.
        game.getSharedPreferences("netease_mpay_game", 0).edit().putString("app_config", "{\"logout_on_switch\":true}").commit();
        open(SWITCH_ACCOUNT, this);
        assertEquals(List.of("logout " + a + " false", "logout " + a + " true"), said);
        assertTrue(host.isFinishing());
        open(DIRECT_RE_LOGIN, this);
        await(() -> said.contains("login " + a));
    }

    @Test
    public void accountLogin() {
        String a = server.register("a@x.com", "pw").uid;
        open(DEFAULT, this);
        // Checks run in this order: empty account, malformed account, empty password, then the
        // server's wrong-password answer.
        login("", "", "Please enter your account.");
        login("a", "", "This is not a valid NetEase account.");
        login("a@x.com", "", "Please enter your password.");
        login("a@x.com", "bad", "The account or the password is wrong.");
        // A rejected password is cleared from its field.
        assertEquals("", text("password"));
        login("a@x.com", "pw", null);
        await(() -> said.equals(List.of("login " + a)));
        assertEquals(a, store().getCurrentAccount("login").id);
    }

    @Test
    public void mobileCodesAgreementPrivacyAndRules() {
        open(DEFAULT, this);
        type("mobile", "123");
        click("mobile_code");
        assertEquals("Please enter a valid mobile number.", getTextOfLatestToast());
        type("mobile", "13800000000");
        click("mobile_code");
        agree();
        // After the agreement, the mobile screen starts with a code response saying the number is
        // not registered.
        assertFalse(((MobileLoginIntent) started("MobileLoginActivity")).codeResponse.registered);
        click("mobile_verify");
        agree();
        started("Mobile2LoginActivity");
        // Accepting the agreement is stored per game with status 1.
        assertEquals(1, new AccountDatabase(game, "game").settings().getAgreement().status);
        click("privacy_rule");
        assertEquals(server.url() + "rules/global_privacy_rule", ((WebLinksIntentData) started("WebLinksActivity")).url);
    }

    @Test
    public void oneKeyLogin() {
        // The user registered below is given this same number, so the one-key login can find that
        // user.
        calls.simMobile = "13800000001";
        AccountServer.User user = server.register("m@x.com", "pw");
        user.mobile = calls.simMobile;
        open(DEFAULT, this);
        click("one_key");
        // Only the masked number is shown, its middle four digits starred.
        await(() -> "138****0001".equals(text("one_pass_number")));
        click("one_pass_submit");
        // With the default login type, the number leads to a screen for the account related to it,
        // named by relatedInfo.
        assertEquals("m@x.com", ((MobileRelatedLoginIntent) started("MobileRelatedLoginActivity")).relatedInfo);
        user.loginType = 7;
        click("one_pass_submit"); // the token was spent: the carrier is asked again
        // A fresh token sits in the static OnePassTask.token once the carrier answers.
        await(() -> OnePassTask.token != null);
        click("one_pass_submit");
        await(() -> said.equals(List.of("login " + user.uid)));
        // the next login, with the number that the game hands over
        LoginIntentData.OnePassInfo number = new LoginIntentData.OnePassInfo();
        number.mobile = "138****0001";
        number.carrier = "CM";
        // Here the game supplies the masked number and carrier, so the screen goes to the one-key
        // submit without the one_key click.
        LoginFlow.getInstance().startLogin(game, new IntentData.CommonData("game", "login", null), DEFAULT, null, number, this, 0);
        host = Robolectric.buildActivity(HostActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        click("one_pass_submit");
        await(() -> OnePassTask.token != null);
        click("one_pass_submit");
        // Logging in while the same user is already logged in first reports that user's logout,
        // not handled, then the login.
        await(() -> said.equals(List.of("login " + user.uid, "logout " + user.uid + " false", "login " + user.uid)));
    }

    @Test
    public void authTokenLoginWithVerifyCode() {
        String uid = signIn("t@x.com", 26);
        AccountServer.User user = server.findUser("t@x.com");
        user.mobile = "13800000002";
        open(DEFAULT, this);
        // Choosing the stored account of login type 26 asks for an auth token, which the server
        // issues for the user.
        account("t@x.com").performClick();
        type("token_input", server.issueAuthToken(user));
        click("token_submit");
        agree();
        await(() -> shows("code"));
        click("code_send");
        await(() -> "Code sent".equals(getTextOfLatestToast()));
        // The ticket is cut from the last request body: the regex drops everything through
        // "ticket":" and everything from the next quote, so {"a":1,"ticket":"T1","b":2} gives T1.
        String ticket = server.requests.get(server.requests.size() - 1).replaceAll(".*\"ticket\":\"|\".*", "");
        type("code_input", "wrong");
        click("code_submit");
        // A wrong code keeps the code view showing so the user can retry.
        await(() -> "The code is wrong.".equals(getTextOfLatestToast()) && shows("code"));
        type("code_input", server.codeFor(ticket));
        click("code_submit");
        await(() -> said.contains("login " + uid));
    }

    @Test
    public void reloginRefreshesExpiredAndDeleted() {
        String a = signIn("a@x.com", 1);
        String b = signIn("b@x.com", 1);
        String c = signIn("c@x.com", 1);
        open(DEFAULT, this);
        // c was signed in last and is current, so choosing a first logs c out, not handled, and
        // then logs a in.
        account("a@x.com").performClick();
        await(() -> said.equals(List.of("logout " + c + " false", "login " + a)));
        Account stale = store().getAccount(b);
        stale.token = "stale";
        // b keeps a token the server will not accept and is saved without becoming current.
        store().save(stale, "login", false);
        server.findUser("c@x.com").deleted = true;
        open(DEFAULT, this);
        account("b@x.com").performClick();
        // The stale token sends b to the account-and-password page.
        started("UrsLoginActivity");
        account("c@x.com").performClick();
        await(() -> "The account has been deleted.".equals(getTextOfLatestToast()));
        // A deleted account leaves the store and the list, leaving a and b.
        assertNull(store().getAccount(c));
        assertEquals(2, rows().getChildCount());
    }

    @Test
    public void removeAccountsAndDeletionBroadcast() {
        String a = signIn("a@x.com", 1);
        String b = signIn("b@x.com", 1);
        signIn("c@x.com", 1);
        open(DEFAULT, this);
        remove("a@x.com");
        assertNull(store().getAccount(a));
        // The local removal is immediate; the server is told in the background, so its request log
        // is polled.
        await(() -> server.requests.toString().contains("account/remove"));
        store().remove(b);
        // b is removed from the store outside the screen; only this broadcast makes the list
        // reload, down to c.
        BroadcastHelper.sendDeletionStatus(game, false, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, rows().getChildCount());
        remove("c@x.com");
        // Removing the last account returns the screen to the login modes.
        assertTrue(shows("modes"));
    }

    /** The game's settings come with a login: its one direct mode opens at once when no account is left. */
    @Test
    public void quickLoginOfTheGamesSingleMode() throws Exception {
        // This config reaches the game with the next sign-in.
        server.game("game").appConfig.put("login_icon_mode", 2).put("login_modes", new JSONArray().put(new JSONObject().put("type", 1)));
        signIn("a@x.com", 1);
        open(DEFAULT, this);
        remove("a@x.com");
        // With no account left and one mode in the config, that mode's page opens at once, and
        // again on the later open.
        started("UrsLoginActivity");
        open(DEFAULT, this);
        started("UrsLoginActivity");
    }

    /** A mode's page answers through BindManager; a password check turned -1 shows the login again. */
    @Test
    public void loginModePageAndPasswordCheck() {
        signIn("a@x.com", 1);
        open(DEFAULT, this);
        ((ViewGroup) view("mode_list")).getChildAt(0).performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals("UrsLoginActivity", page.getStringExtra("com.netease.mpay.target"));
        AccountInfo info = new AccountInfo();
        info.uid = "b";
        info.passwordCheck = -1;
        // Saves a login of uid b whose password check is -1, and sets its LoginResult as the game
        // activity's result intent, which is handed to the host below.
        LoginTask.saveLogin(game, "game", "login", "token", info);
        new LoginResult("token", info).deliver(game);
        SecurityConfig.enabled = true;
        shadowOf(host).receiveResult(page, Activity.RESULT_OK, shadowOf(game).getResultIntent());
        assertTrue(said.isEmpty());
        // With the security flag on, the -1 check stops the login: no callback, and no current
        // account.
        assertNull(store().getCurrentAccount("login"));
    }

    private void open(LoginIntentData.Action action, MpayCallback callback) {
        LoginFlow.getInstance().startLogin(game, new IntentData.CommonData("game", "login", null), action, null, null, callback, 0);
        // getNextStartedActivity consumes the intent, so each open builds a new host from the one
        // the game just started.
        host = Robolectric.buildActivity(HostActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private String signIn(String name, int type) {
        AccountServer.User user = server.register(name, "pw");
        user.loginType = type;
        // Signs in with the MD5 of the password and ignores the task's callback; the await waits
        // until the account is stored.
        new AccountLoginTask(game, "game", "login", false, name, ServerUtils.md5("pw"), (token, info) -> {
        }).execute();
        await(() -> store().getAccount(user.uid) != null);
        return user.uid;
    }

    private void login(String account, String password, String toast) {
        type("account", account);
        type("password", password);
        click("submit");
        // A null toast means only the click is checked, since a success brings no toast.
        await(() -> toast == null || toast.equals(getTextOfLatestToast()));
    }

    private AccountDatabase.AccountStore store() {
        return new AccountDatabase(game, "game").accounts();
    }

    /** The data of the screen that the login screen started, which must be target. */
    private IntentData started(String target) {
        Intent[] next = new Intent[1];
        // Polls because the next screen may be started only after background work finishes.
        await(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(target, next[0].getStringExtra("com.netease.mpay.target"));
        return IntentData.find(next[0]);
    }

    private void agree() {
        await(() -> getLatestAlertDialog() != null && getLatestAlertDialog().isShowing());
        // Button -1 is DialogInterface.BUTTON_POSITIVE, the agree button.
        getLatestAlertDialog().getButton(-1).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private ViewGroup rows() {
        return view("account_list");
    }

    private View account(String name) {
        for (int i = 0; ; i++) {
            // Each row holds the account name as child 0 and, as remove shows, a remove control as
            // child 1; a name no row shows ends in an exception once i passes the last row.
            TextView view = (TextView) ((ViewGroup) rows().getChildAt(i)).getChildAt(0);
            if (view.getText().toString().equals(name)) {
                return view;
            }
        }
    }

    private void remove(String name) {
        ((ViewGroup) account(name).getParent()).getChildAt(1).performClick();
    }

    private <T extends View> T view(String name) {
        // Resolves the view by resource name, so names passed in are the suffix after
        // netease_mpay__login_.
        return host.findViewById(host.getResources().getIdentifier("netease_mpay__login_" + name, "id", "com.netease.mpay"));
    }

    private boolean shows(String name) {
        return view(name).getVisibility() == View.VISIBLE;
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    private void type(String name, String text) {
        ((TextView) view(name)).setText(text);
    }

    private void click(String name) {
        view(name).performClick();
        // Drains the main looper so work posted by the click runs before the next step.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Checks once first, then up to 500 rounds of a 10 ms sleep and a main-looper drain, about
     * five seconds, before the assertion fails.
     */
    private static void await(BooleanSupplier done) {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 500 && !ok; i++, ok = done.getAsBoolean()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(ok);
    }
}
