/*
 * Checks that AccountLoginTask records each login in its slot of the account database, run against
 * a local AccountServer. The login helper runs the task and polls the main looper until the
 * callback gives the uid or the error type. The test then reads the slots back through
 * AccountDatabase for game "game".
 */
package com.netease.mpay.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netease.mpay.Config;
import com.netease.mpay.server.ServerUtils;
import com.netease.mpay.server.response.AccountInfo;
import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.stub.AccountServer;
import com.netease.mpay.task.base.TaskCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTaskTest {
    private AccountServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start();
        Config.serverUrl = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A login becomes its slot's current and last account; a failed one changes nothing; clearing keeps the last. */
    @Test
    public void loginKeepsCurrentAndLastAccountPerSlot() throws Exception {
        String first = server.register("first@example.com", "secret1").uid;
        String second = server.register("second@example.com", "secret2").uid;
        assertEquals(first, login("login", "first@example.com", "secret1"));
        assertEquals(second, login("webLogin", "second@example.com", "secret2"));
        // A wrong password fails with ERR_SERVER and leaves the login slot on the first account.
        assertEquals("ERR_SERVER", login("login", "second@example.com", "wrong"));

        AccountDatabase.AccountStore accounts = new AccountDatabase(activity, "game").accounts();
        assertEquals(first, accounts.getCurrentAccount("login").userId);
        assertEquals(second, accounts.findAccountByName("webLogin").id);
        // The list's last account is the most recent successful login, the second one, in
        // whichever slot it was made.
        assertEquals(second, accounts.getAccountList(0).lastAccountId);

        // The cleared record stays as the slot's last account with its userId removed, and the
        // other slot's current account is untouched.
        accounts.clearCurrent(first, "login");
        assertNull(accounts.getCurrentAccount("login"));
        assertEquals(first, accounts.getLastAccount("login").id);
        assertNull(accounts.getLastAccount("login").userId);
        assertEquals(second, accounts.getCurrentAccount("webLogin").id);
    }

    /** The uid of the login, or the error type. */
    private String login(String slot, String account, String password) throws InterruptedException {
        String[] outcome = new String[1];
        new AccountLoginTask(activity, "game", slot, false, account, ServerUtils.md5(password), new LoginTask.Callback() {
            @Override
            public void onSuccess(String token, AccountInfo info) {
                outcome[0] = info.uid;
            }

            @Override
            public void onError(TaskCallback.ErrorType type, String message) {
                outcome[0] = type.name();
            }
        }).execute();
        // Runs up to 1000 rounds of a 10 ms sleep and a looper idle; if no callback comes, null is
        // returned and the caller's assertion fails on it.
        for (int i = 0; i < 1000 && outcome[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome[0];
    }
}
