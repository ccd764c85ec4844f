package com.netease.ntunisdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.ntunisdk.IChannelAuthCallBack;
import com.netease.ntunisdk.SdkChannelAuth;

/**
 * The trading app's entry into the game. Started from outside, it begins the start-up flow, brings
 * the game forward and waits; started by the plug-in (startByUniSDK=1, after finishJfSauth), it
 * has the plug-in get the channel-auth token and closes. The waiting start ends with the result
 * ("token" and "code") for the trading app.
 */
public class ChannelAuthActivity extends Activity implements IChannelAuthCallBack {
    private static ChannelAuthActivity sWaiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkChannelAuth plugin = SdkChannelAuth.getInst();
        if (getIntent().getIntExtra("startByUniSDK", 0) != 1) {
            SdkChannelAuth.isCbgStartUp = true;
            Intent game = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (game != null) {
                startActivity(game);
            }
            sWaiting = this;
        } else if (plugin == null) {
            finish();
        } else {
            plugin.setAuthCallBack(sWaiting != null ? sWaiting : this);
            plugin.showChannelAuthLoadingDialog();
            finish();
        }
    }

    @Override
    public void authCallBack(String token, int code) {
        setResult(RESULT_OK, new Intent().putExtra("token", token).putExtra("code", code));
        finish();
        if (sWaiting == this) {
            sWaiting = null;
        }
    }
}
