package com.netease.mobile.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.TextView;

import com.netease.mobile.link.config.LinkConfig;
import com.netease.mobile.link.config.LoginInfo;
import com.netease.mobile.link.task.page.BindPhoneTask;
import com.netease.mobile.link.task.page.CommonLoginTask;
import com.netease.mobile.link.task.page.LoginCheckTask;
import com.netease.mobile.link.task.page.LoginPageTask;
import com.netease.mobile.link.task.page.StatusTask;
import com.netease.mobile.link.task.page.TextTask;
import com.netease.mobile.link.task.page.VerifyTask;
import com.netease.mobile.link.task.page.YdAuthPageTask;
import com.netease.mobile.link.task.role.RoleUpgradeTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MobileLinkFlowTest {

    private LinkFlow flow;

    private final MobileLink link = MobileLink.getInst();

    @Before
    public void setUp() throws Exception {
        flow = new LinkFlow();
    }

    @After
    public void tearDown() {
        flow.server.stop();
    }

    private void newPhone(String phone) throws InterruptedException {
        flow.type(R.id.mobile_link__phone, phone);
        flow.enterCode();
        flow.tap(R.id.mobile_link__confirm);
    }

    @Test
    public void verifyRefusesAWrongCodeThenPasses() throws Exception {
        flow.verify(flow.user("u1", "13800001111"), LoginCheckTask.class);
        flow.enterCode();
        String code = flow.server.lastSmsCode();
        flow.type(R.id.mobile_link__sms, code.equals("000000") ? "111111" : "000000");
        flow.tap(R.id.mobile_link__confirm);
        flow.await(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, flow.result[0]);

        flow.type(R.id.mobile_link__sms, code);
        flow.tap(R.id.mobile_link__confirm);
        assertEquals("0,1", flow.awaitResult());
        assertTrue(flow.screen.get().isFinishing());
    }

    @Test
    public void updateLinksANewPhone() throws Exception {
        link.updateMobileLink(flow.user("u1", "13800001111"), flow.callback);
        flow.open();
        flow.awaitPage(CommonLoginTask.class);
        newPhone("13900002222");
        assertEquals("0,1", flow.awaitResult());
        assertEquals("13900002222", flow.server.user("u1").linkMobile);
        assertEquals("13800001111", flow.server.user("u1").historyMobile);
    }

    @Test
    public void updateTakesTheDeviceNumberWithOneTap() throws Exception {
        flow.server.ydSupported = true;
        flow.server.deviceNumber = "13700003333";
        MobileLink.enableOnePass("one-pass-key");
        link.updateMobileLink(flow.user("u1", "13800001111"), flow.callback);
        flow.open();
        flow.awaitPage(YdAuthPageTask.class);
        flow.await(() -> flow.screen.get().findViewById(R.id.mobile_link__confirm).isShown());
        flow.tap(R.id.mobile_link__confirm);
        assertEquals("0,1", flow.awaitResult());
        assertEquals("13700003333", flow.server.user("u1").linkMobile);
    }

    @Test
    public void statusPageClosesChangesAndUnlinks() throws Exception {
        UserData user = flow.user("u1", "13800001111");
        link.showMobileLink(user, flow.callback);
        flow.open();
        flow.awaitPage(StatusTask.class);
        flow.tap(R.id.mobile_link__close);
        assertEquals("1,0", flow.awaitResult());

        link.showMobileLink(user, flow.callback);
        flow.open();
        flow.awaitPage(StatusTask.class);
        flow.tap(R.id.mobile_link__confirm);
        flow.awaitPage(CommonLoginTask.class);
        newPhone("13900002222");
        assertEquals("0,1", flow.awaitResult());

        link.showMobileLink(user, flow.callback);
        flow.open();
        flow.awaitPage(StatusTask.class);
        flow.tap(R.id.mobile_link__other);
        flow.awaitPage(LoginCheckTask.class);
        flow.enterCode();
        flow.tap(R.id.mobile_link__confirm);
        assertEquals("0,1", flow.awaitResult());
        assertEquals("", flow.server.user("u1").linkMobile);
    }

    @Test
    public void statusAsksForTheCodeFirstWhenTheServerDoes() throws Exception {
        UserData user = flow.user("u1", "13800001111");
        flow.server.user("u1").needReverify = true;
        link.showMobileLink(user, flow.callback);
        flow.open();
        flow.awaitPage(LoginCheckTask.class);
        flow.enterCode();
        flow.tap(R.id.mobile_link__confirm);
        flow.awaitPage(StatusTask.class);
        assertEquals(false, flow.server.user("u1").needReverify);
    }

    @Test
    public void forceUpdateNeedsTheServersTicket() throws Exception {
        UserData user = flow.user("u1", "13800001111");
        flow.server.user("u1").updateTicket = "update-1";
        user.forceUpdateTicket = "update-2";
        link.forceUpdateMobileLink(user, flow.callback);
        flow.open();
        flow.awaitPage(CommonLoginTask.class);
        newPhone("13900002222");
        flow.await(() -> "The update ticket is not valid".equals(ShadowToast.getTextOfLatestToast()));

        user.forceUpdateTicket = "update-1";
        link.forceUpdateMobileLink(user, flow.callback);
        flow.open();
        flow.awaitPage(CommonLoginTask.class);
        newPhone("13900002222");
        assertEquals("0,1", flow.awaitResult());
        assertEquals("13900002222", flow.server.user("u1").linkMobile);
    }

    @Test
    public void aCallWithoutUserTicketOrForceTicketGives999WithNoScreen() {
        UserData[] users = {new UserData("", "t", null, null), new UserData("u1", null, null, null)};
        for (UserData user : users) {
            flow.result[0] = -1;
            link.verifyMobileLink(user, flow.callback);
            assertEquals(999, flow.result[0]);
        }
        link.forceUpdateMobileLink(flow.user("u1", ""), flow.callback);
        assertEquals(999, flow.result[0]);
        assertNull(shadowOf(flow.game).getNextStartedActivity());
    }

    @Test
    public void serverCodesEndTheFlow() throws Exception {
        flow.server.failNext(4006, "Your login has expired");
        flow.verify(flow.user("u1", "13800001111"), LoginPageTask.class);
        assertEquals("Your login has expired", ((TextView) flow.screen.get().findViewById(R.id.mobile_link__text)).getText().toString());
        flow.tap(R.id.mobile_link__confirm);
        assertEquals("2,0", flow.awaitResult());

        flow.server.failNext(3, "Refused");
        link.verifyMobileLink(flow.user("u1", "13800001111"), flow.callback);
        flow.open();
        assertEquals("3,0", flow.awaitResult());

        flow.server.failNext(500, "Broken");
        link.verifyMobileLink(flow.user("u1", "13800001111"), flow.callback);
        flow.open();
        assertEquals("999,0", flow.awaitResult());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backGoesToThePageBeforeThenCloses() throws Exception {
        link.showMobileLink(flow.user("u1", "13800001111"), flow.callback);
        flow.open();
        flow.awaitPage(StatusTask.class);
        flow.tap(R.id.mobile_link__confirm);
        flow.awaitPage(CommonLoginTask.class);
        flow.screen.get().onBackPressed();
        flow.awaitPage(StatusTask.class);
        flow.screen.get().onBackPressed();
        assertEquals("1,0", flow.awaitResult());
    }

    @Test
    public void pagesFollowTheServersReport() throws Exception {
        flow.verify(flow.user("u1", ""), BindPhoneTask.class);
        flow.screen.get().onBackPressed();

        UserData history = flow.user("u2", "");
        flow.server.user("u2").historyMobile = "13600004444";
        flow.verify(history, VerifyTask.class);
        flow.enterCode();
        flow.tap(R.id.mobile_link__confirm);
        assertEquals("0,1", flow.awaitResult());
        assertEquals("13600004444", flow.server.user("u2").linkMobile);

        UserData role = flow.user("u3", "");
        flow.server.user("u3").bindStatus = LoginInfo.BIND_ROLE;
        flow.server.user("u3").roleMobile = "13500005555";
        flow.server.roleUpgradeEnabled = true;
        flow.verify(role, RoleUpgradeTask.class);
        flow.tap(R.id.mobile_link__confirm);
        assertEquals("0,1", flow.awaitResult());
        assertEquals("13500005555", flow.server.user("u3").linkMobile);

        UserData check = flow.user("u4", "13800001111");
        flow.server.user("u4").bindStatus = LoginInfo.BIND_CHECK;
        flow.verify(check, StatusTask.class);
        flow.screen.get().onBackPressed();

        flow.server.ydSupported = flow.server.ydAvailable = true;
        flow.server.deviceNumber = "13700003333";
        MobileLink.enableOnePass("one-pass-key");
        flow.verify(flow.user("u5", ""), TextTask.class);
        flow.tap(R.id.mobile_link__confirm);
        assertEquals("0,1", flow.awaitResult());
        assertEquals("13700003333", flow.server.user("u5").linkMobile);
    }

    @Test
    public void recreationKeepsTheConfig() throws Exception {
        flow.verify(flow.user("u1", "13800001111"), LoginCheckTask.class);
        Bundle state = new Bundle();
        flow.screen.saveInstanceState(state);
        LinkConfig config = LinkConfig.getInstance();
        config.gameId = null;
        config.loginInfo = new LoginInfo();
        Robolectric.buildActivity(MobileLinkActivity.class, flow.screen.getIntent()).setup(state);
        assertEquals("g1", config.gameId);
        assertEquals("u1", config.loginInfo.uid);
        assertEquals("138****1111", config.loginInfo.linkMobile);
    }
}
