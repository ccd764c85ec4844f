package com.netease.ntunisdk.netease_douyinlink;

import android.content.Context;

import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

/**
 * Base of a second-channel plug-in: it has no login, manager or pay of its own, so these do
 * nothing and the login uid and session are empty.
 */
public abstract class StubSdkBase extends SdkBase {

    public StubSdkBase(Context context) {
        super(context);
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public String getLoginUid() {
        return "";
    }

    @Override
    public String getLoginSession() {
        return "";
    }

    @Override
    public void upLoadUserInfo() {
    }
}
