/*
 * Checks how the scanned-code handler routes login, pay and confirm codes, against a local
 * AccountServer with one player logged in through the real login screen. Each scan goes through
 * ExitActions.openScanner and the handler's HostActivity. The handler then either finishes with a
 * code passed to session.scanFinishCallback, starts a login or pay page for a result, or shows an
 * alert. Finish codes and the game callbacks both append to told, so each test asserts their whole
 * order in one string.
 */
package com.netease.mpay.codescanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Looper;
import android.widget.TextView;

import com.netease.mpay.*;
import com.netease.mpay.intent.*;
import com.netease.mpay.intent.ScanCodeIntentData.*;
import com.netease.mpay.server.ServerUtils;
import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.stub.*;
import com.netease.mpay.task.AccountLoginTask;
import com.netease.mpay.widget.ExitActions;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ScanCodeHandlerTest implements MpayCallback, OptionsCallback {
    /** The finish codes and the callbacks' calls. */
    private final List<String> told = new ArrayList<>();
    /**
     * The same instance the handler reads its scan options, launch data and finish callback from.
     */
    private final AppSession session = AppSession.getInstance();
    private AccountServer server;
    private ScanHandlers scans;
    private Activity game;
    private AccountServer.User user;
    /**
     * Token of the login slot, read back from storage after the setup login.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start();
        scans = ScanHandlers.install(server);
        Config.serverUrl = server.url();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        user = server.register("player@x.cn", "secret");
        user.mobileVerified = true;
        // the player logs in on the login screen
        LoginFlow.getInstance().startLogin(game, new IntentData.CommonData("game", "login", null),
                LoginIntentData.Action.DEFAULT, null, null, this, 0);
        HostActivity screen = Robolectric.buildActivity(HostActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        ((TextView) screen.findViewById(R.id.netease_mpay__login_account)).setText(user.account);
        ((TextView) screen.findViewById(R.id.netease_mpay__login_password)).setText("secret");
        screen.findViewById(R.id.netease_mpay__login_submit).performClick();
        await(screen::isFinishing);
        // Read from slot "login" of game "game", the same ids the login flow was started with.
        token = new AccountDatabase(game, "game").accounts().getCurrentAccount("login").token;
        told.clear();
        // Drains the starts made for a result, so the first scan's pageStarted sees only what the
        // scanner starts.
        while (shadowOf(game).getNextStartedActivityForResult() != null) {
            // the login screen's start
        }
        session.scanFinishCallback = code -> told.add("" + code);
        // Everything allowed, with callbacks; tests narrow this default as needed.
        options(true, true, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void noGameFinishes999() {
        // With no launch data the handler finishes with 999 at once.
        session.launchData = null;
        scan(scans.qrPayCode(600));
        assertTold("[999]");
    }

    @Test
    public void payCodeFetchesOrderWithLoginSlotToken() {
        // A pay code reads "mpay-pay:", then the uid, ":" and the order, so code.substring(9)
        // skips that 9-character prefix and gives "uid:order" in the form onFetchOrder prints.
        String code = scans.payCode(user.uid, 600);
        scan(code);
        // Without callbacks the same code finishes with 2 instead of handing the order to the
        // game.
        options(true, true, false);
        scan(code);
        assertTold("[order " + code.substring(9) + ":" + token + ", 2]");
    }

    @Test
    public void payPageResultFetchesOrderAndSlotChangeLogsOut() {
        AccountServer.User other = server.register("other", "secret");
        String code = scans.payCode(other.uid, 600);
        HostActivity host = scan(code);
        // Logging the other account into the login slot while the pay page is open makes the pay
        // result first log the original player out, then fetch the order with the other account's
        // token.
        String otherToken = login(other).token;
        answer(host, new PayResult());
        assertTold("[logout " + user.uid + ", order " + code.substring(9) + ":" + otherToken + "]");
    }

    @Test
    public void qrLoginCode() throws Exception {
        String code = scans.loginCode("pc");
        // A login result on a login code reports the user through onLoginSuccess. Disallowing
        // login, or dropping the options, finishes with 5, and the same answer without callbacks
        // finishes with 1.
        answer(scan(code), login(user));
        options(false, true, true);
        scan(code);
        session.scanOptions = null;
        scan(code);
        options(true, true, false);
        answer(scan(code), login(user));
        // the game's own key, which comes with a login, and a login without the real-name check
        server.game("game").appConfig.put("app_key", "own");
        login(user);
        scan(code, "own");
        clickOk();
        assertTold("[user " + user.uid + ", 5, 5, 1, 4]");
    }

    @Test
    public void qrPayCodeResults() {
        String code = scans.qrPayCode(600);
        // Cancel gives 8, a paid result gives 998, and an error gives 999 after its alert; pay
        // disallowed or no options give 6.
        answer(scan(code), new PaymentCancelResult());
        answer(scan(code), new PayResult());
        answer(scan(code), new ErrorResult("declined"));
        clickOk();
        options(true, false, true);
        scan(code);
        session.scanOptions = null;
        scan(code);
        assertTold("[8, 998, 999, 6, 6]");
    }

    @Test
    public void confirmOtherErrorBackAndCancel() {
        // A confirm code goes to the pay page, and answering it with home data finishes with 3. So
        // do a pay code with too few parts, back and the close button, while an unknown order
        // shows an alert and then 999.
        answer(scan("payconfirm:o-7:600"), new HomeIntentData());
        scan("mpay-pay:only-one-part");
        scan("mpay-pay:" + user.uid + ":no-order");
        assertEquals("There is no such order.", shadowOf(dialog()).getMessage());
        clickOk();
        scan(scans.qrPayCode(600)).onBackPressed();
        scan(scans.qrPayCode(600)).findViewById(R.id.netease_mpay__title_close).performClick();
        assertTold("[3, 3, 999, 3, 3]");
    }

    private void options(boolean allowLogin, boolean allowPay, boolean callbacks) {
        Options options = session.scanOptions = new Options(allowLogin, allowPay);
        // Login and pay callbacks are set or cleared together.
        options.loginCallback = options.payCallback = callbacks ? this : null;
    }

    @Override
    public void onLogout(String uid, boolean handled) {
        told.add("logout " + uid);
    }

    @Override
    public void onLoginSuccess(User user) {
        told.add("user " + user.uid);
    }

    @Override
    public void onFetchOrder(String uid, String orderId, String token) {
        told.add("order " + uid + ":" + orderId + ":" + token);
    }

    private void assertTold(String expected) {
        assertEquals(expected, told.toString());
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void clickOk() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private HostActivity scan(String content) {
        return scan(content, "");
    }

    private HostActivity scan(String content, String loginKey) {
        ExitActions.openScanner(game, content, loginKey);
        HostActivity host = Robolectric.buildActivity(HostActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        // Returns once the handler has finished, started a page for a result or shown an alert,
        // whichever the code leads to.
        await(() -> host.isFinishing() || pageStarted()
                || dialog() != null && dialog().isShowing());
        return host;
    }

    /** Whether a page was started for a result; plain starts (the handler's own) are dropped. */
    private boolean pageStarted() {
        // Starts with a negative request code are removed so that they don't hide a page start
        // queued behind them.
        while (shadowOf(game).peekNextStartedActivityForResult() != null
                && shadowOf(game).peekNextStartedActivityForResult().requestCode < 0) {
            shadowOf(game).getNextStartedActivityForResult();
        }
        return shadowOf(game).peekNextStartedActivityForResult() != null;
    }

    private void answer(HostActivity host, IntentResult result) {
        var page = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(result instanceof LoginResult ? "ScanCodeLoginActivity" : "ScanCodePayActivity",
                page.intent.getStringExtra("com.netease.mpay.target"));
        // The result goes to a plain activity only to build its result intent, which the handler
        // then receives as RESULT_OK.
        Activity finished = Robolectric.buildActivity(Activity.class).get();
        result.deliver(finished);
        shadowOf(host).receiveResult(page.intent, Activity.RESULT_OK, shadowOf(finished).getResultIntent());
    }

    private LoginResult login(AccountServer.User account) {
        LoginResult[] result = new LoginResult[1];
        // Always logs in to slot "login" with the password "secret", the one every account in
        // these tests is registered with.
        new AccountLoginTask(game, "game", "login", false, account.account, ServerUtils.md5("secret"),
                (token, info) -> result[0] = new LoginResult(token, info)).execute();
        await(() -> result[0] != null);
        return result[0];
    }

    private static void await(BooleanSupplier done) {
        // Runs at most 500 rounds of a 10 ms park and a main-looper idle, about five seconds, then
        // fails with "timed out".
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(10_000_000L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
