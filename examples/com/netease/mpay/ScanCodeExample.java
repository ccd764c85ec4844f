package com.netease.mpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LoginIntentData;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.intent.PaymentCancelResult;
import com.netease.mpay.intent.ScanCodeIntentData;
import com.netease.mpay.server.ServerUtils;
import com.netease.mpay.stub.AccountServer;
import com.netease.mpay.stub.ScanHandlers;
import com.netease.mpay.task.AccountLoginTask;
import com.netease.mpay.widget.ExitActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part for the scan-code handler: a player logs in on the login screen against the
 * stand-in account server, the game gives its scan options and scans a QR-login code, a pay code
 * of the player's order and a QR pay code. The scan-login and scan-pay pages are not in this code
 * base: the example gives their answers (the login, a cancelled payment).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeExample {
    private Activity game;

    @Test
    public void scanCodes() throws Exception {
        AccountServer server = AccountServer.start();
        ScanHandlers scans = ScanHandlers.install(server);
        Config.serverUrl = server.url();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        AccountServer.User player = server.register("player@example.com", "secret");
        // The player logs in on the login screen; LoginFlow keeps the game's launch data and callback.
        LoginFlow.getInstance().startLogin(game, new IntentData.CommonData("game", "login", new MpayConfig()),
                LoginIntentData.Action.DEFAULT, null, null, new MpayCallback() {
                    @Override
                    public void onLoginSuccess(User user) {
                        System.out.println("logged in " + user.uid);
                    }
                }, 1);
        Activity screen = Robolectric.buildActivity(HostActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        ((TextView) screen.findViewById(R.id.netease_mpay__login_account)).setText(player.account);
        ((TextView) screen.findViewById(R.id.netease_mpay__login_password)).setText("secret");
        screen.findViewById(R.id.netease_mpay__login_submit).performClick();
        waitFor(screen::isFinishing);
        // The scan-login page (not held here) logs the player in on the computer that shows the code.
        LoginResult[] login = new LoginResult[1];
        new AccountLoginTask(game, "game", "webLogin", false, player.account, ServerUtils.md5("secret"),
                (token, info) -> login[0] = new LoginResult(token, info)).execute();
        waitFor(() -> login[0] != null);
        AppSession session = AppSession.getInstance();
        session.scanFinishCallback = code -> System.out.println("finish code " + code);
        session.scanOptions = new ScanCodeIntentData.Options(true, true);
        session.scanOptions.loginCallback = session.scanOptions.payCallback = new ScanCodeIntentData.OptionsCallback() {
            @Override
            public void onLoginSuccess(User user) {
                System.out.println("QR login done for " + user.uid);
            }

            @Override
            public void onFetchOrder(String uid, String orderId, String token) {
                System.out.println("fetch order " + orderId + " of " + uid + " with token " + token);
            }
        };

        answer(scan(scans.loginCode("pc-client")), login[0]);
        scan(scans.payCode(player.uid, 600));
        answer(scan(scans.qrPayCode(1200)), new PaymentCancelResult());
        server.stop();
    }

    /** Opens the handler as the game does, and waits until it asks for a page or has finished. */
    private HostActivity scan(String content) {
        System.out.println("scan " + content);
        ExitActions.openScanner(game, content, "");
        HostActivity host = Robolectric.buildActivity(HostActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        waitFor(() -> host.isFinishing() || shadowOf(host).peekNextStartedActivityForResult() != null);
        return host;
    }

    /** The page that the handler asked for finishes with result. */
    private void answer(HostActivity host, IntentResult result) {
        Activity page = Robolectric.buildActivity(Activity.class).get();
        result.deliver(page);
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(page).getResultIntent());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            java.util.concurrent.locks.LockSupport.parkNanos(10_000_000L);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
