/*
 * Robolectric tests that drive the Douyin-link plugin through the SdkMgr host and a local
 * DouyinLinkServer, reading each answer back from three blocking queues. start() must run first:
 * it builds an Activity, sends extend-func replies (and logout codes as "logout N" strings) to
 * game, module messages to web, and login and init codes to codes. It then sets the props and the
 * fields of GBCommonSDK.SERVICES before it adds and initialises the plugin. Requests are JSON
 * strings built by call(). next() and take() wait up to five seconds, so asynchronous replies are
 * caught. tearDown stops any server still running and clears the stored Douyin auth info, so no
 * test inherits another's login.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.*;

import android.app.Activity;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.LocalServices;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.DouYinAuthInfo;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IGetDouYinAuthCallback;
import com.bytedance.ttgame.tob.optional.teamplay.api.instance.TeamPlayService;
import com.netease.mpay.plugin.CloudCallBack;
import com.netease.mpay.plugin.CloudGame;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.netease_douyinlink.server.DouyinLinkServer;
import com.netease.ntunisdk.netease_douyinlink.ttgame.GameRoleService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SdkDouyinLinkTest {
    /**
     * Gets extend-func replies as JSON strings and also the "logout N" strings, so a logout entry
     * must be read with poll, because next would try to parse it as JSON.
     */
    private final BlockingQueue<Object> game = new LinkedBlockingQueue<>();
    /**
     * Gets module messages such as NGWebViewOpenURL and NGWebViewCallbackToWeb; bindRole reads its
     * callback from here.
     */
    private final BlockingQueue<Object> web = new LinkedBlockingQueue<>();
    /**
     * Holds mixed types: Integer init, login and failure codes, open-id strings and JSONObject
     * results, so an assertEquals against an int literal compares boxed Integers.
     */
    private final BlockingQueue<Object> codes = new LinkedBlockingQueue<>();
    /**
     * A static, shared object whose fields the tests set (running, launchScene, paid) and whose
     * records they read back (roleReports, logs, sent, clears, delegate).
     */
    private final LocalServices bd = GBCommonSDK.SERVICES;
    private Activity activity;
    private SdkMgr host;
    private DouyinLinkServer server;

    /**
     * cloud is written to bd.running before the plugin is added; initAndApkAttribution then
     * expects IS_RUNNING_CLOUD to be 1.
     */
    private void start(String channel, boolean cloud) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = SdkMgr.init(activity, channel);
        host.setExtendFuncListener(game::add);
        host.setModuleListener(web::add);
        host.setLoginListener(codes::add);
        host.setLogoutListener(code -> game.add("logout " + code));
        server = DouyinLinkServer.start();
        // Flat key/value pairs, read two at a time by the loop; the server URL comes from the
        // server just started, so the plugin's requests reach it.
        String[] props = {"DOUYIN_LINK_SERVER_URL", server.url(), "JF_GAMEID", "g1", "SAUTH_JSON", "u1",
                "USERINFO_UID", "r1", "USERINFO_NAME", "n1", "USERINFO_AID", "a1"};
        for (int i = 0; i < props.length; i += 2) {
            host.setPropStr(props[i], props[i + 1]);
        }
        // Marks the player as logged in; with 0, douyinOpenBindManager answers errorCode 1.
        host.setPropInt("LOGIN_STAT", 1);
        bd.running = cloud;
        bd.launchScene = "feed";
        bd.paid = false;
        host.addPlugin("com.netease.ntunisdk.SdkDouyinLink");
        // poll() does not wait, so the init code 0 must already be queued when init returns;
        // otherwise it yields null and the assertion fails.
        host.init(codes::add);
        assertEquals(0, codes.poll());
    }

    @After
    public void tearDown() {
        activity.finish();
        if (server != null) {
            server.stop();
        }
        GameRoleService.getInst().clearLocalDouYinAuthInfo();
    }

    /**
     * The JSON is built by concatenation, so more must be empty or start with a comma, and
     * methodId is inserted without escaping.
     */
    private void call(String methodId, String more) {
        host.extendFunc("{\"channel\":\"netease_douyin_link\",\"methodId\":\"" + methodId + "\"" + more + "}");
    }

    private void notifyNative(String methodId) {
        // Sends a message as the web view would; the fixed callback_id "cb7" must come back in the
        // reply, which bindRole checks.
        call("ngwebview_notify_native", ",\"callback_id\":\"cb7\",\"reqData\":{\"methodId\":\"" + methodId + "\"}");
    }

    /**
     * Sets the external login props; after this the delegate's getDouYinAuthInfo answers the
     * account id "ext1".
     */
    private void douyinLogin() {
        host.setPropInt("EXT_LOGIN_TYPE", GameRoleService.DOUYIN);
        host.setPropStr("EXT_ACCOUNT_ID", "ext1");
        host.setPropStr("EXT_ACCESS_TOKEN", "tok1");
    }

    /**
     * Returns null after five seconds, so a missing answer fails the assertion instead of hanging
     * the test.
     */
    private Object take() throws InterruptedException {
        return codes.poll(5, TimeUnit.SECONDS);
    }

    private static JSONObject next(BlockingQueue<Object> queue) throws Exception {
        return new JSONObject((String) queue.poll(5, TimeUnit.SECONDS));
    }

    private void assertReply(String methodId, int errorCode) throws Exception {
        JSONObject reply = next(game);
        assertEquals(methodId, reply.getString("methodId"));
        assertEquals(errorCode, reply.getInt("errorCode"));
    }

    /**
     * Returns the code the web receives; the tests expect 2 before any open id, 1 when the user
     * has not agreed, 0 on the cloud after login, and 100 when USERINFO_UID is empty.
     */
    private int bindRole() throws Exception {
        notifyNative("DouyinBindRole");
        JSONObject reply = next(web);
        assertEquals("NGWebViewCallbackToWeb", reply.getString("methodId"));
        assertEquals("cb7", reply.getString("callback_id"));
        return reply.getInt("code");
    }

    @Test
    public void initAndApkAttribution() throws Exception {
        start("netease", true);
        assertEquals(2, host.getPropInt("LOGIN_PLUGIN_PRIORITY", 0));
        assertEquals(1, host.getPropInt("IS_RUNNING_CLOUD", -1));
        assertEquals("feed", host.getPropStr("LAUNCH_SCENE"));
        assertNotNull(bd.delegate);
        // The attribution is read from the zip comment of the file at sourceDir, so an empty zip
        // carrying only the comment "aid=7" is enough.
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.setComment("aid=7");
        }
        activity.getApplicationInfo().sourceDir = apk.getPath();
        call("getApkAttribution", "");
        assertEquals("aid=7", next(game).getJSONObject("result").getString("apk_attribution"));
        assertEquals("aid=7", host.getPropStr("DOUYIN_APK_ATTRIBUTION"));
        // A second init on the same host still reports 0.
        host.init(codes::add);
        assertEquals(0, codes.poll());
        activity.finish(); // the SDK cannot start on a finishing Activity
        // A new host on the finished Activity reports init code 1.
        host = SdkMgr.init(activity, "netease");
        host.addPlugin("com.netease.ntunisdk.SdkDouyinLink");
        host.init(codes::add);
        assertEquals(1, codes.poll());
    }

    @Test
    public void bindManagerOpensTheWebViewAndTheWebBindsWithoutWill() throws Exception {
        start("netease", false);
        host.setPropInt("LOGIN_STAT", 0);
        call("douyinOpenBindManager", "");
        // With LOGIN_STAT 0 the request is refused with errorCode 1 on the game queue.
        assertReply("douyinOpenBindManager", 1);
        host.setPropInt("LOGIN_STAT", 1);
        assertEquals(2, bindRole()); // no open id yet: the server refuses
        call("douyinOpenBindManager", "");
        // The open request is read off the web queue, and its URL has to start with the local
        // server's address.
        JSONObject open = next(web);
        assertEquals("NGWebViewOpenURL", open.getString("methodId"));
        assertTrue(open.getString("URLString").startsWith(server.url()));
        assertEquals(1, bindRole()); // the user never agreed
        notifyNative("closeWebView");
        // Closing the web view is reported to the game with errorCode 0 and the message "webview
        // close".
        JSONObject close = next(game);
        assertEquals(0, close.getInt("errorCode"));
        assertEquals("webview close", close.getString("errorMsg"));
    }

    @Test
    public void bindManagerReportsAuthAndNetworkFailures() throws Exception {
        start("netease", false);
        server.stop();
        // Set to null so tearDown does not stop the server a second time.
        server = null;
        call("douyinOpenBindManager", "");
        // Without a server and without a Douyin login the answer is 2; after douyinLogin() it
        // becomes 3.
        assertReply("douyinOpenBindManager", 2);
        douyinLogin();
        call("douyinOpenBindManager", "");
        assertReply("douyinOpenBindManager", 3);
    }

    @Test
    public void loginPluginAndTheWebBindOnTheCloud() throws Exception {
        start("netease", true);
        call("loginPlugin", ",\"loginDoneCode\":0");
        assertEquals(0, take());
        call("douyinOpenBindManager", "");
        next(web);
        assertEquals(0, bindRole());
        // The reported role is built from USERINFO_AID, USERINFO_UID and USERINFO_NAME as
        // "a1/r1/n1".
        assertTrue(bd.roleReports.contains("a1/r1/n1"));
        host.setPropStr("USERINFO_UID", "");
        assertEquals(100, bindRole());
        call("loginPlugin", ",\"loginDoneCode\":4"); // a plain code passes back as it is
        assertEquals(4, take());
        server.stop();
        server = null;
        call("loginPlugin", ",\"loginDoneCode\":0");
        // With the server gone, a successful login code 0 becomes 10.
        assertEquals(10, take());
    }

    @Test
    public void rolesAreReportedByTheGameAndAfterACloudLogin() throws Exception {
        start("netease", true);
        call("reportGameRole", ",\"roleID\":\"r2\",\"roleName\":\"n2\"");
        // The role comes from the request, while the aid still comes from the props, giving
        // "a1/r2/n2".
        assertEquals(0, next(game).getJSONObject("result").getInt("code"));
        assertTrue(bd.roleReports.contains("a1/r2/n2"));
        call("reportGameRole", ",\"roleID\":\"\"");
        assertReply("reportGameRole", -1);
        // Cleared so that the next contains check proves gameLoginSuccess made a new report.
        bd.roleReports.clear();
        host.gameLoginSuccess();
        assertTrue(bd.roleReports.contains("a1/r1/n1"));
        assertTrue(bd.logs.get(bd.logs.size() - 1).startsWith("[reportGameRoleOnCloud]"));
    }

    @Test
    public void delegateAnswersAndLogoutClearsWhileTheGameHearsIt() throws Exception {
        start("netease", false);
        douyinLogin();
        bd.delegate.getDouYinAuthInfo(new Answers());
        assertEquals("ext1", take());
        bd.delegate.updateDouYinAuthInfo(new Answers());
        // An update answers the open id that the local server hands out.
        assertEquals(server.openId(), take());
        int clears = bd.clears;
        host.logout();
        assertTrue(bd.clears > clears);
        // The logout listener must have run before logout() returns, since poll does not wait.
        assertEquals("logout 0", game.poll());
    }

    @Test
    public void cloudMethodsAndTeamPlay() throws Exception {
        start("netease", true);
        call("registerCloudListener", "");
        assertReply("registerCloudListener", 0);
        bd.receive("hi");
        // A message pushed through bd after the listener is registered reaches the game as
        // result.message.
        assertEquals("hi", next(game).getJSONObject("result").getString("message"));
        call("sendCloudMessage", ",\"message\":\"yo\"");
        assertReply("sendCloudMessage", 0);
        assertTrue(bd.sent.contains("yo"));
        call("exitCloud", "");
        assertReply("exitCloud", 0);
        assertFalse(bd.running);

        host.setPropStr("DEEP_LINK_WHOLE_URI", "game://open?room_id=9");
        TeamPlayService teamPlay = TeamPlayService.getInstance();
        call("startTeamPlay", "");
        assertTrue(next(game).getJSONObject("result").getBoolean("isSupportTeamPlay"));
        // Read after the first call, so only the two later calls are compared: a plain repeat
        // leaves the count unchanged, and restartIfNeeded adds one.
        int starts = teamPlay.starts;
        call("startTeamPlay", "");
        assertEquals(starts, teamPlay.starts);
        call("startTeamPlay", ",\"restartIfNeeded\":true");
        assertEquals(starts + 1, teamPlay.starts);
    }

    @Test
    public void cloudPluginForTheAccountSdk() throws Exception {
        start("netease", false);
        // Loaded by name through reflection and used only through the CloudGame interface.
        Class<?> pluginClass = Class.forName("com.netease.ntunisdk.netease_douyinlink.mpay.DouYinCloudGame2");
        CloudGame plugin = (CloudGame) pluginClass.newInstance();
        Answers answers = new Answers();
        assertEquals("tiktok", plugin.getKey());
        plugin.init(activity, answers);
        // Initialising while bd.running is false answers -100.
        assertEquals(-100, codes.poll());
        bd.running = true;
        // A fresh instance is made for the running case instead of reusing the one that failed.
        plugin = (CloudGame) pluginClass.newInstance();
        plugin.init(activity, answers);
        assertEquals("init", ((JSONObject) codes.poll()).getString("methodId"));
        // game_id is taken from the JF_GAMEID prop set in start.
        assertEquals("g1", new JSONObject(plugin.getDeviceInfo()).getString("game_id"));
        plugin.execute(activity, 0, new JSONObject(), answers);
        assertNotNull(((JSONObject) codes.poll()).getJSONObject("login_info").getString("token"));
        JSONObject order = new JSONObject("{\"orderId\":\"o1\",\"amount\":600}");
        plugin.execute(activity, 1, order, answers);
        // Paying with bd.paid false fails with -2; once it is true, the same order gives
        // onSendPay.
        assertEquals(-2, codes.poll());
        bd.paid = true;
        plugin.execute(activity, 1, order, answers);
        assertEquals("onSendPay", ((JSONObject) codes.poll()).getString("methodId"));
    }

    /**
     * Implements both callback interfaces so every answer lands in codes: results and open ids as
     * objects, failures as their Integer code.
     */
    private class Answers implements CloudCallBack, IGetDouYinAuthCallback {
        @Override
        public void onSuccess(JSONObject result) {
            codes.add(result);
        }

        @Override
        public void onSuccess(DouYinAuthInfo info) {
            codes.add(info.getDouYinOpenId());
        }

        @Override
        public void onFailed(int code, String msg) {
            codes.add(code);
        }

        @Override
        public void onFailed(int code, String msg, JSONObject data) {
            codes.add(code);
        }
    }
}
