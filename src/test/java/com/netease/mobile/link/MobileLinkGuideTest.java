package com.netease.mobile.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.netease.mobile.link.config.LinkConfig;
import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.relatelogin.UpdateRlStatusResp;
import com.netease.mobile.link.relatelogin.UserConfig;
import com.netease.mobile.link.task.guide.GuideLinkTask;
import com.netease.mobile.link.task.guide.GuideLoginTask;
import com.netease.mobile.link.task.page.StatusTask;
import com.netease.mobile.link.widget.AnalyticsHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MobileLinkGuideTest {

    /** The account SDK's side: a guide type, the user's config, and the calls it got. */
    static class Handler implements RelatedLoginHandler {
        int guideType;
        UserConfig config = new UserConfig(true, false, false);
        final ArrayList<String> calls = new ArrayList<>();

        @Override
        public void checkGuideInLogin(RelatedLoginCallback callback) {
            try {
                callback.onSuccess(CheckGuideResp.parse(new JSONObject().put("guide_type", guideType).put("skip_time", 30)));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public UserConfig getUserConfig() {
            return config;
        }

        @Override
        public void openMobileDisabledPage(RelatedLoginCallback callback) {
        }

        @Override
        public void syncUserRelatedLoginInfo() {
            calls.add("sync");
        }

        @Override
        public void updateRelatedLoginStatus(boolean on, String source, Activity activity, RelatedLoginCallback callback) {
            calls.add(on + " " + source);
            callback.onSuccess(new UpdateRlStatusResp(on ? 1 : 0));
        }
    }

    private LinkFlow flow;
    private final Handler handler = new Handler();
    private final Boolean[] canLogin = {null};

    @Before
    public void setUp() throws Exception {
        flow = new LinkFlow();
        MobileLink.getInst().setRelatedLoginHandler(handler);
    }

    @After
    public void tearDown() {
        flow.server.stop();
    }

    private void guide(int type) {
        handler.guideType = type;
        canLogin[0] = null;
        MobileLink.getInst().checkGuideInLogin(flow.user("u1", ""), result -> canLogin[0] = result);
    }

    @Test
    public void noScreenWithoutAGuide() throws Exception {
        handler.config = new UserConfig(false, false, false);
        guide(1);
        assertEquals(true, canLogin[0]);
        assertNull(shadowOf(flow.game).getNextStartedActivity());

        handler.config = new UserConfig(true, false, false);
        guide(0);
        flow.open();
        flow.await(() -> canLogin[0] != null);
        assertEquals(true, canLogin[0]);
    }

    @Test
    public void aForcedGuideLetsInOnlyWithALink() throws Exception {
        guide(1);
        flow.open();
        flow.awaitPage(GuideLinkTask.class);
        flow.tap(R.id.mobile_link__close);
        flow.await(() -> canLogin[0] != null);
        assertEquals(false, canLogin[0]);

        guide(1);
        flow.open();
        flow.awaitPage(GuideLinkTask.class);
        flow.type(R.id.mobile_link__phone, "13900002222");
        flow.enterCode();
        flow.tap(R.id.mobile_link__confirm);
        flow.await(() -> canLogin[0] != null);
        assertEquals(true, canLogin[0]);
        assertEquals("13900002222", flow.server.user("u1").linkMobile);
        assertEquals("[sync]", handler.calls.toString());
    }

    @Test
    public void aSkippableGuideIsSkipped() throws Exception {
        guide(2);
        flow.open();
        flow.awaitPage(GuideLinkTask.class);
        View skip = flow.screen.get().findViewById(R.id.tv_mobile_link__skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        flow.await(() -> canLogin[0] != null);
        assertEquals(true, canLogin[0]);
        Map<String, Object> event = AnalyticsHelper.getInstance().getCounter().events.get(
                AnalyticsHelper.getInstance().getCounter().events.size() - 1);
        assertEquals("click skip", event.get("event") + " " + event.get("name"));
    }

    @Test
    public void theSwitchGuideTurnsRelatedLoginOn() throws Exception {
        guide(3);
        flow.open();
        flow.awaitPage(GuideLoginTask.class);
        flow.tap(R.id.mobile_link__confirm);
        flow.await(() -> canLogin[0] != null);
        assertEquals(true, canLogin[0]);
        assertEquals("[true guide, sync]", handler.calls.toString());
    }

    @Test
    public void theUserCentreEndsWhenRelatedLoginIsSwitchedOff() throws Exception {
        handler.config = new UserConfig(true, true, true);
        flow.user("u9@accounts.example", "13800001111");
        int[] disabled = {0};
        MobileLink.getInst().showMobileLinkInUserCenter("u9", "token", true, flow.callback, () -> ++disabled[0] > 0);
        flow.open();
        flow.awaitPage(StatusTask.class);
        flow.tap(R.id.mobile_link__switch);
        assertEquals("1,0", flow.awaitResult());
        assertEquals(1, disabled[0]);
        assertEquals("[false user_center, sync]", handler.calls.toString());
        assertNull(LinkConfig.getInstance().relatedLoginDisabledCallback);
    }
}
