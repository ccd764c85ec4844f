package com.netease.mobile.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.netease.mcount.MCounter;
import com.netease.mobile.link.config.LinkConfig;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.skin.SkinManager;
import com.netease.mobile.link.widget.AnalyticsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MobileLinkApiTest {

    @Test
    public void settingsReachTheConfigTheCounterAndTheSkin() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AnalyticsHelper analytics = AnalyticsHelper.getInstance();
        analytics.initialized = false;
        MobileLink link = MobileLink.getInst();
        assertSame(link, MobileLink.getInst());
        link.init(game, "g1", "ch1", "lc1", true);
        link.init(game, "g2", "ch2", "lc2");
        MCounter counter = analytics.getCounter();
        LinkConfig config = LinkConfig.getInstance();
        assertEquals("g1 ch1 lc1", counter.subAppKey + " " + counter.appChannel + " " + counter.loginChannel);
        assertEquals("g2 ch2 lc2", config.gameId + " " + config.appChannel + " " + config.loginChannel);
        assertEquals("g2", analytics.basicEventInfo.get("game_id"));
        assertFalse(config.debugMode || counter.debugMode);
        link.setDebug(true);
        assertTrue(config.debugMode && counter.debugMode);

        MobileLink.enableOnePass("key");
        assertEquals("key", config.onePassKey);
        MobileLink.setMobileLinkHost("link.example");
        MobileLink.setMobileLinkHost("");
        assertEquals("https://link.example", MobileLink.getMobileLinkHost());
        assertEquals("1.9.0", MobileLink.getVersion());

        int keys = counter.keyData.size();
        MobileLink.setMCountHost("host", "url", "sub", "busi", "name");
        MobileLink.setMCountHost("", "", "", "", "");
        assertEquals(keys + 2, counter.keyData.size());

        MobileLink.updateSkin(game, "night");
        TextView view = new TextView(game);
        SkinManager.getInstance(game).applyTextColor(view, R.color.mobile_link__font_h9);
        assertEquals(game.getColor(R.color.mobile_link__font_h9), view.getCurrentTextColor());
        MobileLink.setSkin("");
        MobileLink.updateSkin(game, "");

        RelatedLoginHandler handler = new MobileLinkGuideTest.Handler();
        link.setRelatedLoginHandler(handler);
        assertSame(handler, config.relatedLoginHandler);

        link.verifyMobileLink(new UserData("", "t", null, null), null);
        Map<String, Object> event = counter.events.get(counter.events.size() - 1);
        assertEquals("api_entry linkMobile", event.get("event") + " " + event.get("type"));
        assertNotNull(event.get("transaction_id"));
    }
}
