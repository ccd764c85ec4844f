package com.netease.mpay;

/** The login type being tried, whether it came from the stored-account list, and whether a login is in progress. */
public class LoginStatusManager {
    private static final LoginStatusManager INSTANCE = new LoginStatusManager();
    public int loginType;
    public boolean fromList;
    public boolean processing;

    public static LoginStatusManager getInstance() {
        return INSTANCE;
    }

    public void setStatus(int loginType, boolean fromList) {
        this.loginType = loginType;
        this.fromList = fromList;
    }

    public void setLoginState(int loginType, boolean fromList) {
        setStatus(loginType, fromList);
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }
}
