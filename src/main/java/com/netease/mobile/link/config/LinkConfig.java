package com.netease.mobile.link.config;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mobile.link.UserData;
import com.netease.mobile.link.api.model.YdNumberInfo;
import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;

/**
 * The process-wide state of the library and of the running flow.
 */
public final class LinkConfig {

    private static final LinkConfig instance = new LinkConfig();

    public Context context;
    public LinkPreferences preferences;
    public String gameId;
    public String appChannel;
    public String loginChannel;
    public String countryCodeHash;
    public boolean debugMode;

    /**
     * The one-tap key (MobileLink.enableOnePass) and the server's business id for it.
     */
    public String onePassKey;
    public String ydBusinessId;

    public RelatedLoginHandler relatedLoginHandler;
    public OnRelatedLoginDisabledCallback relatedLoginDisabledCallback;
    public CheckGuideResp guideResp;

    /**
     * The flow's user, filled by setUserData and by the server's report.
     */
    public LoginInfo loginInfo;
    public boolean linkEnabled;
    public boolean skipStatusVerify;

    /**
     * The status page reports again when the screen comes back to the front.
     */
    public boolean resumeFlag;

    public boolean ydInfoFetched;
    public YdNumberInfo ydNumberInfo;

    private LinkConfig() {
    }

    public static LinkConfig getInstance() {
        return instance;
    }

    public void setUserData(UserData user) {
        LoginInfo info = new LoginInfo();
        info.uid = user.uid;
        info.ticket = user.ticket;
        info.mpayTicket = user.mpayTicket;
        info.updateTicket = user.forceUpdateTicket;
        info.roleId = user.roleId;
        info.hostId = user.hostId;
        loginInfo = info;
        guideResp = null;
        linkEnabled = false;
        skipStatusVerify = false;
    }

    /**
     * @return the inner code of a flow that ended without a result
     */
    public int getResultCode() {
        return 100;
    }

    /**
     * @return true when the user logged in with the mobile itself, so closing the flow is no loss
     */
    public boolean isLoginOnly() {
        return loginInfo != null && loginInfo.loginType == LoginInfo.LOGIN_TYPE_MOBILE;
    }

    public boolean isLinkPending() {
        return loginInfo.bindStatus == LoginInfo.BIND_NONE;
    }

    public boolean isYdAvailable() {
        return !TextUtils.isEmpty(onePassKey) && !TextUtils.isEmpty(ydBusinessId);
    }

    public YdNumberInfo getYdNumberInfo() {
        return ydNumberInfo != null ? ydNumberInfo : new YdNumberInfo(null);
    }

    public void setResumeFlag(boolean resumeFlag) {
        this.resumeFlag = resumeFlag;
    }

    public void setRelatedLoginDisabledCallback(OnRelatedLoginDisabledCallback callback) {
        relatedLoginDisabledCallback = callback;
    }

    public void resetRelatedLogin() {
        relatedLoginDisabledCallback = null;
    }
}
