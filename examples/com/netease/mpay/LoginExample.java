package com.netease.mpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginIntentData;
import com.netease.mpay.stub.AccountServer;
import com.netease.mpay.stub.LoginHandlers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part for the account SDK's login screen: it points the SDK at the local account
 * server, which has a user registered for the run, opens the login screen with its callback, and
 * the player logs in with the account and password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {
    @Test
    public void logIn() throws Exception {
        AccountServer server = AccountServer.start();
        LoginHandlers.install(server);
        server.register("player@example.com", "secret");
        Config.serverUrl = server.url();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder outcome = new StringBuilder();
        MpayCallback callback = new MpayCallback() {
            @Override
            public void onLoginSuccess(User user) {
                outcome.append("logged in: uid ").append(user.uid).append(", name ").append(user.displayName)
                        .append(", token ").append(user.token);
            }

            @Override
            public void onLoginCancel() {
                outcome.append("cancelled");
            }
        };
        LoginFlow.getInstance().startLogin(game, new IntentData.CommonData("example-game",
                IntentData.CommonData.DEFAULT_USER_ID, new MpayConfig()), LoginIntentData.Action.DEFAULT, null, null,
                callback, 1);

        // The login screen comes up; the player types the account and password and taps "Log in".
        Activity screen = Robolectric.buildActivity(HostActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        ((TextView) screen.findViewById(R.id.netease_mpay__login_account)).setText("player@example.com");
        ((TextView) screen.findViewById(R.id.netease_mpay__login_password)).setText("secret");
        screen.findViewById(R.id.netease_mpay__login_submit).performClick();
        for (int i = 0; i < 500 && outcome.length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("game callback: " + outcome);
        System.out.println("server saw: " + server.requests);
        server.stop();
    }
}
