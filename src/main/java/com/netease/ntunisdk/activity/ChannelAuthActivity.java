package com.netease.ntunisdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.ntunisdk.IChannelAuthCallBack;
import com.netease.ntunisdk.SdkChannelAuth;

/**
 * The trading app's entry into the game. Started from outside, it begins the start-up flow and
 * brings the game forward; started by the plug-in (startByUniSDK=1, after finishJfSauth), it has
 * the plug-in get the channel-auth token and ends with the result ("token" and "code").
 */
public class ChannelAuthActivity extends Activity implements IChannelAuthCallBack {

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
            finish();
        } else if (plugin == null) {
            finish();
        } else {
            plugin.setAuthCallBack(this);
            plugin.showChannelAuthLoadingDialog();
        }
    }

    @Override
    public void authCallBack(String token, int code) {
        setResult(RESULT_OK, new Intent().putExtra("token", token).putExtra("code", code));
        finish();
    }
}
