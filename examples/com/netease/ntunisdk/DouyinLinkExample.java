package com.netease.ntunisdk;

import android.app.Activity;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.netease_douyinlink.server.DouyinLinkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The host's part for the douyin-link plug-in: a game on the NetEase account channel, running on
 * the Douyin cloud, logs in, opens the Douyin bind manager, and its web page binds the role.
 */
@RunWith(RobolectricTestRunner.class)
public class DouyinLinkExample {
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

    private void print(String who, Object what) {
        System.out.println(who + ": " + what);
        replies.add(who);
    }

    private void await(String what) throws InterruptedException {
        if (replies.poll(10, TimeUnit.SECONDS) == null) {
            throw new AssertionError("no reply to " + what);
        }
    }

    @Test
    public void bindTheRoleToDouyin() throws Exception {
        DouyinLinkServer server = DouyinLinkServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr host = SdkMgr.init(activity, "netease");
        host.setPropStr("DOUYIN_LINK_SERVER_URL", server.url());
        host.setPropStr("JF_GAMEID", "g1");
        host.setPropStr("SAUTH_JSON", "{\"uid\":\"u1\"}");
        GBCommonSDK.SERVICES.running = true; // the device is a Douyin cloud machine
        host.setExtendFuncListener(json -> print("game gets", json));
        host.setModuleListener(json -> print("web view gets", json));
        host.setLoginListener(code -> print("game login done", code));
        host.addPlugin("com.netease.ntunisdk.SdkDouyinLink");
        host.init(code -> print("init", code));
        await("init");

        // the NetEase login finished: the host hands it to the login plug-in
        host.setPropInt("LOGIN_STAT", 1);
        host.setPropStr("USERINFO_UID", "role1");
        host.setPropStr("USERINFO_NAME", "Hero");
        host.setPropStr("USERINFO_AID", "acc1");
        host.extendFunc("{\"channel\":\"netease_douyin_link\",\"methodId\":\"loginPlugin\",\"loginDoneCode\":0}");
        await("loginPlugin");

        host.extendFunc("{\"channel\":\"netease_douyin_link\",\"methodId\":\"douyinOpenBindManager\"}");
        await("douyinOpenBindManager");
        // the manager page asks to bind, then closes
        host.extendFunc("{\"channel\":\"netease_douyin_link\",\"methodId\":\"ngwebview_notify_native\","
                + "\"callback_id\":\"1\",\"reqData\":{\"methodId\":\"DouyinBindRole\"}}");
        await("DouyinBindRole");
        host.extendFunc("{\"channel\":\"netease_douyin_link\",\"methodId\":\"ngwebview_notify_native\","
                + "\"reqData\":{\"methodId\":\"closeWebView\"}}");
        await("closeWebView");
        System.out.println("Douyin reported roles: " + GBCommonSDK.SERVICES.roleReports);
        activity.finish();
        server.stop();
    }
}
