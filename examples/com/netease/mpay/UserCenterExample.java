package com.netease.mpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.mobile.link.LinkFlow;
import com.netease.mobile.link.MobileLinkActivity;
import com.netease.mobile.link.task.page.BindPhoneTask;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginIntentData;
import com.netease.mpay.storage.model.EntryList;
import com.netease.mpay.stub.AccountServer;
import com.netease.mpay.stub.UserCenterHandlers;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The game's part for the user centre: it sets up the phone-binding library (LinkFlow, against the
 * local phone-binding server) and the account SDK (against the local account server), its player
 * logs in on the login screen, the game opens the user centre, and the player taps bind_mobile
 * and links a phone. It prints what the game's callback was told and what the servers keep.
 */
public class UserCenterExample extends LinkFlow {
    @Test
    public void bindAPhoneFromTheUserCentre() throws Exception {
        AccountServer accounts = AccountServer.start();
        UserCenterHandlers.install(accounts);
        Config.serverUrl = accounts.url();
        AccountServer.User player = accounts.register("player@example.com", "secret");
        IntentData.CommonData common = new IntentData.CommonData("example-game", "login", new MpayConfig());
        MpayCallback game = new MpayCallback() {
            @Override
            public void onLoginSuccess(User user) {
                System.out.println("game callback: logged in, uid " + user.uid + ", name " + user.displayName);
                LoginFlow.getInstance().openUserCenter(UserCenterExample.this.game, common, user.uid, this);
            }

            @Override
            public void onLogout(String uid, boolean handled) {
                System.out.println("game callback: logged out, uid " + uid);
            }

            @Override
            public void onDialogFinish() {
                System.out.println("game callback: the user centre closed");
            }
        };

        // The player logs in on the login screen; once logged in, the game opens the user centre.
        LoginFlow.getInstance().startLogin(this.game, common, LoginIntentData.Action.DEFAULT, null, null, game, 0);
        Activity login = Robolectric.buildActivity(HostActivity.class, shadowOf(this.game).getNextStartedActivity()).setup().get();
        ((TextView) login.findViewById(R.id.netease_mpay__login_account)).setText(player.account);
        ((TextView) login.findViewById(R.id.netease_mpay__login_password)).setText("secret");
        login.findViewById(R.id.netease_mpay__login_submit).performClick();
        await(() -> shadowOf(this.game).peekNextStartedActivity() != null);
        Activity centre = Robolectric.buildActivity(HostActivity.class, shadowOf(this.game).getNextStartedActivity()).setup().get();
        GridView grid = centre.findViewById(R.id.netease_mpay__entry_selector_options);
        await(() -> grid.getCount() > 0);

        // The player taps bind_mobile: the phone-binding library opens for the account, and the
        // player links a new phone with the code that the phone-binding server sent.
        for (int i = 0; i < grid.getCount(); i++) {
            if ("bind_mobile".equals(((EntryList.Entry) grid.getItemAtPosition(i)).id)) {
                grid.getAdapter().getView(i, null, grid).performClick();
            }
        }
        await(() -> shadowOf(this.game).peekNextStartedActivity() != null);
        screen = Robolectric.buildActivity(MobileLinkActivity.class, shadowOf(this.game).getNextStartedActivity()).setup();
        awaitPage(BindPhoneTask.class);
        newPhone("13800001111");
        await(() -> screen.get().isFinishing());
        centre.onBackPressed();

        System.out.println("phone-binding server: " + player.uid + "@accounts.example is linked to "
                + server.user(player.uid + "@accounts.example").linkMobile);
        System.out.println("account server saw: " + accounts.requests);
        accounts.stop();
    }
}
