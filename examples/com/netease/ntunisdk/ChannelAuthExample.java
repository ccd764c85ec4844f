package com.netease.ntunisdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.ntunisdk.activity.ChannelAuthActivity;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.localserver.ClientSauthServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The host's part for the channel-auth plug-in: it loads the plug-in, starts the local
 * client_sauth server, and lets the trading app's start-up flow fetch a token in mode 1.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelAuthExample {
    @Test
    public void fetchAToken() throws Exception {
        ClientSauthServer server = new ClientSauthServer("example key");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr host = SdkMgr.init(game, "huawei");
        host.setExtendFuncListener(json -> System.out.println("game got " + json));
        host.addPlugin("com.netease.ntunisdk.SdkChannelAuth");
        host.init(code -> System.out.println("init code " + code));
        host.setPropInt("CHANNEL_AUTH_MODE", 1);
        host.setPropStr("UNISDK_JF_GAS3_URL", server.start());
        host.setPropStr("JF_LOG_KEY", "example key");
        host.setPropStr("SAUTH_JSON", "{\"gameid\":\"example\"}");
        host.setPropStr("DEVICE_ID", "example-device");
        host.setPropStr("HW_DISPLAY_NAME", "Player One");

        // The trading app opens the game through its entry, which waits for the token; the game
        // finishes its sauth.
        Activity start = Robolectric.buildActivity(ChannelAuthActivity.class).setup().get();
        host.sdkOnResume();
        host.extendFunc("{\"channel\":\"channel_auth\",\"methodId\":\"finishJfSauth\",\"isJfSauth\":true}");
        Intent next = shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(ChannelAuthActivity.class, next).setup();
        for (int i = 0; i < 500 && !start.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Intent result = shadowOf(start).getResultIntent();
        System.out.println("client_sauth got " + server.lastRequest);
        System.out.println("the trading app gets token " + result.getStringExtra("token") + ", code " + result.getIntExtra("code", -1));
        server.stop();
    }
}
