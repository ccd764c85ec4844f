/*
 * Checks that DouYinQueryBindWillTask turns every unusable server reply into failure -5, and that
 * each method id is claimed by the right service. A local HttpServer answers each request with the
 * next queued reply and records its raw query; Consts.SERVER_URL is pointed at it.
 */
package com.netease.ntunisdk.netease_douyinlink;

import static org.junit.Assert.*;

import android.app.Activity;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.netease_douyinlink.task.DouYinQueryBindWillTask;
import com.netease.ntunisdk.netease_douyinlink.task.ServerApiCallback;
import com.netease.ntunisdk.netease_douyinlink.ttgame.CloudGame;
import com.netease.ntunisdk.netease_douyinlink.ttgame.GameRoleService;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DouyinLinkRulesTest {

    @Test
    public void everyBadReplyIsTheMinusFiveFailure() throws Exception {
        SdkMgr.init(Robolectric.buildActivity(Activity.class).setup().get(), "netease")
                .addPlugin("com.netease.ntunisdk.SdkDouyinLink");
        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        BlockingQueue<String> queries = new LinkedBlockingQueue<>();
        // Port 0 lets the system choose a free port, which is read back when SERVER_URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            // remove() throws if no reply is queued, so one reply is queued before each execute.
            byte[] body = replies.remove().getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, which is how the empty reply
            // is sent.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // A static field; it carries its own query a=1 to check how the request's parameters are
        // joined to it.
        Consts.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/x?a=1";
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        ServerApiCallback<Boolean> callback = new ServerApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean agree) {
                results.add(agree);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                results.add(code);
            }
        };
        try {
            // An empty body, text that is not JSON, a non-zero code, and code 0 without data each
            // give -5.
            for (String reply : new String[]{"", "not json", "{\"code\":1}", "{\"code\":0}"}) {
                replies.add(reply);
                // The space and ampersand in the open id check URL encoding: "o &1" becomes
                // "o+%261".
                new DouYinQueryBindWillTask(callback).addData("o &1").execute();
                // The reply is passed as the message so a failure names the case.
                assertEquals(reply, -5, results.poll(5, TimeUnit.SECONDS));
            }
            replies.add("{\"code\":0,\"data\":{\"is_agree\":true}}");
            new DouYinQueryBindWillTask(callback).addData("o &1").execute();
            assertEquals(true, results.poll(5, TimeUnit.SECONDS));
            // SERVER_URL's own query stays first; the request's, URL-encoded, follows it
            assertTrue(queries.poll().startsWith("a=1&open_id=o+%261&game_id="));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void methodIdsGoToTheirService() {
        CloudGame cloud = CloudGame.getInst();
        // reportGameRole belongs only to GameRoleService, while exitCloud and startTeamPlay belong
        // to CloudGame.
        assertFalse(cloud.isSupportMethodId("reportGameRole"));
        assertTrue(GameRoleService.getInst().isSupportMethodId("reportGameRole"));
        assertTrue(cloud.isSupportMethodId("exitCloud"));
        assertTrue(cloud.isSupportMethodId("startTeamPlay"));
        assertFalse(GameRoleService.getInst().isSupportMethodId("startTeamPlay"));
    }
}
