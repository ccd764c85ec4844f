/*
 * Opens the login pages through BindManager.startLogin or LoginFlow.startGuestBind and drives them
 * as a user would. The HostActivity is kept as an ActivityController so a test can rotate or
 * destroy it. Callbacks to this class are recorded in told, and Tracker's singleton event list,
 * cleared in setUp, shows which pages were logged and which cancels were reported. tap resets the
 * toast and dialog shadows, clicks, and returns the toast, so each check sees only what that click
 * brought.
 */
package com.netease.mpay;

import static com.netease.mpay.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.mpay.intent.*;
import com.netease.mpay.stub.AccountServer;
import com.netease.mpay.stub.UrsHandlers;
import com.netease.mpay.widget.Tracker;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.net.*;
import java.util.*;
import java.util.function.BooleanSupplier;

/** The pages as the login screen and the user centre open them. */
@RunWith(RobolectricTestRunner.class)
public class UrsPagesTest implements MpayCallback {
    private final IntentData.CommonData common = new IntentData.CommonData("game", "login", new MpayConfig());
    private final List<String> told = new ArrayList<>();
    /**
     * Shared singleton list, hence the clear in setUp.
     */
    private final List<String> events = Tracker.getInstance().events;
    private AccountServer server;
    private UrsHandlers urs;
    private Activity caller;
    private ActivityController<HostActivity> host;

    @Override
    public void onLoginSuccess(User user) {
        told.add(user.uid);
    }

    @Override
    public void onLoginCancel() {
        told.add("cancel");
    }

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start();
        urs = UrsHandlers.install(server);
        Config.serverUrl = server.url();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        events.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void ursPageChecksLogsInAndOpensAgainForTheStoredAccount() throws Exception {
        String uid = server.register("a@x.cn", "pw").uid;
        open(1, null);
        assertEquals("Please enter your account.", login("", "pw"));
        assertTrue(login("a", "pw").startsWith("This is not a valid"));
        assertEquals("Please enter your password.", login("a@x.cn", ""));
        login("a@x.cn", "wrong");
        // The wrong password is cleared after the failed login.
        assertEquals("", text(netease_mpay__urs_password));
        view(netease_mpay__urs_register).performClick();
        assertTrue(shadowOf(host.get()).getNextStartedActivity().toUri(0).contains("RegistrationActivity"));
        login("a@x.cn", "pw");
        assertEquals(uid, ((LoginResult) result()).accountId);

        // Opened again with the stored current account, the page prefills it and hides the
        // register link.
        open(1, new com.netease.mpay.storage.AccountDatabase(caller, "game").accounts().getCurrentAccount("login"));
        assertEquals("a@x.cn", text(netease_mpay__urs_account));
        assertEquals(View.GONE, view(netease_mpay__urs_register).getVisibility());
        tap(view(netease_mpay__title_close));
        assertTrue(result() instanceof CancelResult);
    }

    @Test
    public void guestBindOpensTheUrsPageOrTheOAuthPageAndTellsTheGame() throws Exception {
        String uid = server.register("a@x.cn", "pw").uid;
        server.register("guest@x.cn", "pw").loginType = 2;
        open(1, null);
        login("guest@x.cn", "pw"); // the slot's guest
        // The guest bind uses the guest stored as current by the login above; false here opens the
        // account page and true below opens the OAuth page.
        LoginFlow.getInstance().startGuestBind(caller, common, false, this, null, 1);
        page();
        assertTrue(text(netease_mpay__title).startsWith("Bind the guest account"));
        RuntimeEnvironment.setQualifiers("+land");
        host.configurationChange();
        // Rotation recreates the page, which logs its page event again: 2 in total.
        assertEquals(2, events.stream().filter("page guest_bind_urs"::equals).count());
        login("a@x.cn", "pw");

        LoginFlow.getInstance().startGuestBind(caller, common, true, this, null, 1);
        page();
        assertTrue(shadowOf(web()).getLastLoadedUrl().contains("type=GUEST_BIND_URS_OAUTH&return_url="));
        host.get().onBackPressed();
        host.destroy();
        // The first guest login gave no callback object, so told holds only the bind's uid and the
        // OAuth page's cancel.
        assertEquals(List.of(uid, "cancel"), told);
        assertTrue(events.contains("report URS_OAUTH cancel"));
    }

    @Test
    public void smsPageFindsTheMobileSendsTheCodeOrAsksToConfirmAndLogsIn() throws Exception {
        AccountServer.User bob = server.register("b@x.cn", "pw");
        open(30, null);
        assertTrue(send("").startsWith("Please enter"));
        assertTrue(send("b").startsWith("This is not a valid"));
        assertEquals("No mobile is linked to this account.", send("b@x.cn"));
        bob.mobile = "13800000000";
        bob.inDeletion = true;
        // An account in confirmInstead gets a confirmation dialog instead of a code; the positive
        // button only dismisses it.
        urs.confirmInstead.add("b@x.cn");
        send("b@x.cn");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        bob.inDeletion = false;
        urs.confirmInstead.clear();
        assertEquals("The code has been sent by SMS.", send("b@x.cn"));
        view(netease_mpay__urs_sms_code).setText("wrong");
        assertEquals("The code is wrong.", tap(view(netease_mpay__urs_login)));
        // Unlike a wrong password, a wrong code stays in its field.
        assertEquals("wrong", text(netease_mpay__urs_sms_code));
        // The server's code for the mobile logs the user in.
        view(netease_mpay__urs_sms_code).setText(server.codeFor(bob.mobile));
        tap(view(netease_mpay__urs_login));
        assertEquals(bob.uid, ((LoginResult) result()).accountId);
    }

    @Test
    public void oauthPageLogsInWithTheStandInsPageAndReportsOnlySuccess() throws Exception {
        String uid = server.register("e@x.cn", "pw").uid;
        open(25, null);
        assertEquals(host.get().getString(R.string.netease_mpay__login_channel_neteaseoauth), text(netease_mpay__title));
        HttpURLConnection form = (HttpURLConnection) new URL(server.url() + "oauth/authorize").openConnection();
        // Redirects are not followed so the Location header can be handed to the web view's
        // client.
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        // Posts the form the OAuth page would send; %40 is the form encoding of @, and return_url
        // is taken from the URL the web view loaded.
        form.getOutputStream().write(("account=e%40x.cn&password=pw&return_url="
                + Uri.encode(Uri.parse(shadowOf(web()).getLastLoadedUrl()).getQueryParameter("return_url"))).getBytes());
        // The client intercepts the redirect, returns true, and finishes the page with the login.
        assertTrue(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), form.getHeaderField("Location")));
        assertEquals(uid, ((LoginResult) result()).accountId);
        host.destroy();
        // A finished login reports no cancel when the page is destroyed.
        assertFalse(events.contains("report URS_OAUTH cancel"));
    }

    private void open(int type, com.netease.mpay.storage.model.Account account) {
        // No callback object is given here, so logins opened by this helper leave told untouched.
        BindManager.getInstance().startLogin(caller, common, new BindManager.LoginParams(type, true, false).withAccount(account), 6, null);
        page();
    }

    private void page() {
        host = Robolectric.buildActivity(HostActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
    }

    private IntentResult result() throws InterruptedException {
        // Waits for the page to finish before reading its result intent.
        await(host.get()::isFinishing);
        return IntentResult.fromIntent(shadowOf(host.get()).getResultIntent());
    }

    private TextView view(int id) {
        return host.get().findViewById(id);
    }

    private WebView web() {
        return host.get().findViewById(netease_mpay__web_view);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private String login(String account, String password) throws InterruptedException {
        view(netease_mpay__urs_account).setText(account);
        view(netease_mpay__urs_password).setText(password);
        return tap(view(netease_mpay__urs_login));
    }

    private String send(String email) throws InterruptedException {
        view(netease_mpay__urs_account).setText(email);
        return tap(view(netease_mpay__urs_send_code));
    }

    /** The toast that a click brings, once it brought a toast, a dialog or the page's end. */
    private String tap(View button) throws InterruptedException {
        // Resets first so a toast or dialog from an earlier tap does not end the wait; returns
        // null when the click ended in a dialog or a finish.
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        button.performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null
                || host.get().isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about five seconds, without failing; the caller's
        // next assertion decides.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
