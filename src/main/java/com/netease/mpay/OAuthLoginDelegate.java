/*
 * Runs a login inside the web view. On creation it sets the page title, loads an OAuth URL built
 * by GetOAuthUrlTask for the game in the intent, and starts event reporting and the login timer.
 * onLoginSuccess and closeWindow both end that session. The loginSucceeded flag they share stops a
 * window closed after a success from also being reported as a cancel.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.UrsIntentData;
import com.netease.mpay.intent.WindowClosedEvent;
import com.netease.mpay.server.response.ChannelInfo;
import com.netease.mpay.server.response.LoginChannelConfig;
import com.netease.mpay.storage.type.LoginTypes;
import com.netease.mpay.task.GetOAuthUrlTask;
import com.netease.mpay.task.LinkTypes.LinkType;
import com.netease.mpay.widget.EventReporter;
import com.netease.mpay.widget.LoginTimer;
import com.netease.mpay.widget.webview.WebViewDelegate;

/**
 * Web-view OAuth login. It reports start, success and cancel to EventReporter and LoginTimer.
 */
public class OAuthLoginDelegate extends WebViewDelegate {

    private ChannelInfo oauthChannel;
    private Resources resources;
    private boolean loginSucceeded;
    private boolean closed;

    public OAuthLoginDelegate(FragmentActivity activityIn) {
        super(activityIn);
    }

    protected UrsIntentData parseIntentData(Intent intentIn) {
        return new UrsIntentData(intentIn);
    }

    @Override
    protected IntentData createIntentData(Intent intentIn) {
        return parseIntentData(intentIn);
    }

    @Override
    protected ClientConfig createWebViewClient() {
        // The web view configuration comes from the intent. This cast depends on createIntentData
        // having produced a UrsIntentData.
        return new ClientConfig(((UrsIntentData) intentData).getWebViewConfig());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        oauthChannel = LoginChannelConfig.get(this.activity, ((UrsIntentData) this.intentData).getGameId()).channelInfo(LoginTypes.OAUTH);
        // resources must be set before showOAuthTitle runs, because that method reads it.
        resources = activity.getResources();

        showOAuthTitle();
        startOAuthLogin();
        EventReporter.reportStart(activity, EventReporter.Event.URS_OAUTH);
        LoginTimer.start();
    }

    private void startOAuthLogin() {
        // Both flags are cleared before each load, so an earlier attempt cannot affect what
        // closeWindow reports.
        loginSucceeded = false;
        closed = false;
        // A guest-bind intent gets GUEST_BIND_URS_OAUTH; any other intent gets URS_OAUTH_LOGIN.
        GetOAuthUrlTask getUrlTask = new GetOAuthUrlTask(activity, ((UrsIntentData) intentData).getGameId(), ((UrsIntentData) intentData).getSdkConfig(), ((UrsIntentData) intentData).isGuestBind ? LinkType.GUEST_BIND_URS_OAUTH : LinkType.URS_OAUTH_LOGIN);
        load(getUrlTask.build(null, ((UrsIntentData) intentData).returnUrl, ((UrsIntentData) intentData).isGuestBind));
    }

    @Override
    protected void onLoginSuccess() {
        // The flag is set before the superclass handles success. A closeWindow call that follows
        // then sees it and skips the cancel report.
        loginSucceeded = true;
        super.onLoginSuccess();
        EventReporter.reportResult(this.activity, EventReporter.Event.URS_OAUTH, "success");
        LoginTimer.finish(0, 0);
    }

    @Override
    public void closeWindow() {
        new WindowClosedEvent().send(activity);
        // If closed is set, this reports success with timer code 0. Otherwise a window closed
        // before any success reports cancel with code 1. After a success nothing more is reported
        // here, since onLoginSuccess already reported it.
        if (closed) {
            EventReporter.reportResult(activity, EventReporter.Event.URS_OAUTH, "success");
            LoginTimer.finish(0, 0);
        } else if (!loginSucceeded) {
            EventReporter.reportResult(activity, EventReporter.Event.URS_OAUTH, "cancel");
            LoginTimer.finish(1, 0);
        }
    }

    private void showOAuthTitle() {
        super.setTitle(this.resources.getString(R.string.netease_mpay__login_channel_neteaseoauth));
    }
}
