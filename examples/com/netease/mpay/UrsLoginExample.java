package com.netease.mpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.netease.mpay.intent.IntentData.CommonData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.storage.type.LoginTypes;
import com.netease.mpay.stub.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The login screen's part for the URS page: it asks BindManager for the password page of login
 * type 1, against the local account server; the user types an account and its password and logs
 * in; the login screen gets the page's LoginResult, and the store holds the account.
 */
@RunWith(RobolectricTestRunner.class)
public class UrsLoginExample {
    @Test
    public void logInOnTheUrsPage() throws Exception {
        AccountServer server = AccountServer.start();
        Config.serverUrl = server.url();
        server.register("player@example.com", "secret");
        Activity loginScreen = Robolectric.buildActivity(Activity.class).setup().get();
        CommonData common = new CommonData("example-game", CommonData.DEFAULT_USER_ID, new MpayConfig());
        BindManager.getInstance().startLogin(loginScreen, common, new BindManager.LoginParams(LoginTypes.URS, true, false), 6,
                (requestCode, resultCode, data, result) -> System.out.println("the login screen got "
                        + ((LoginResult) result).loginInfo.name + ", uid " + ((LoginResult) result).accountId));

        HostActivity page = Robolectric.buildActivity(HostActivity.class, shadowOf(loginScreen).getNextStartedActivity())
                .setup().get();
        System.out.println("page: " + ((TextView) page.findViewById(R.id.netease_mpay__title)).getText());
        ((TextView) page.findViewById(R.id.netease_mpay__urs_account)).setText("player@example.com");
        ((TextView) page.findViewById(R.id.netease_mpay__urs_password)).setText("secret");
        page.findViewById(R.id.netease_mpay__urs_login).performClick();
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(page.getMainLooper()).idle();
        }
        // what the login screen's onActivityResult does with the page's result (BaseLoginDelegate)
        BindManager.getInstance().dispatchResult(loginScreen, 6, shadowOf(page).getResultCode(),
                shadowOf(page).getResultIntent(), IntentResult.fromIntent(shadowOf(page).getResultIntent()));
        System.out.println("store: current account of slot \"login\" is "
                + new AccountDatabase(loginScreen, "example-game").accounts().getCurrentAccount("login").id);
        System.out.println("server saw " + server.requests);
        server.stop();
    }
}
