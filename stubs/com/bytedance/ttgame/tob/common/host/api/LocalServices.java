/*
 * Stand-in for the Douyin account, game-role and cloud-game services of ByteDance's game SDK
 * (outside code), not this project's code. It keeps what it is told and answers from it: an
 * authorization gives a code that the local douyin-link server issued, a role report is recorded,
 * a pay answers with the order it got and stays unpaid unless a test sets paid. running and
 * launchScene are the device's facts; receive() is a message from the cloud side.
 */
package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;
import android.os.Build;
import android.util.Base64;

import com.bytedance.ttgame.tob.optional.aweme.api.GameAccountRole;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.IGameRoleService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IDouYinAuthInfoDelegate;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IGameRoleReportResult;
import com.bytedance.ttgame.tob.optional.aweme.api.responce.AuthResponse;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayResult;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameAuthCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameGetGPTokenCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGamePayCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudMessageListener;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;
import com.netease.ntunisdk.netease_douyinlink.server.DouyinLinkServer;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalServices implements IAwemeService, IGameRoleService, ICloudGameService {
    public IDouYinAuthInfoDelegate delegate;
    public int clears;
    public final List<String> roleReports = new CopyOnWriteArrayList<>();
    public boolean running;
    public String launchScene = "";
    public boolean userAgrees = true;
    public boolean paid;
    public final List<String> logs = new CopyOnWriteArrayList<>();
    public final List<String> sent = new CopyOnWriteArrayList<>();
    private CloudMessageListener listener;

    @Override
    public void setDouYinAuthInfoDelegate(IDouYinAuthInfoDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void clearDouYinAuthInfo() {
        clears++;
    }

    @Override
    public int authorize(Activity activity, String scopes, AwemeAuthCallback callback) {
        AuthResponse response = new AuthResponse();
        response.authCode = DouyinLinkServer.issueCode(scopes);
        callback.onResponse(response);
        return 0;
    }

    @Override
    public void reportGameRole(String accountId, GameAccountRole role, IGameRoleReportResult result) {
        if (role.roleId == null || role.roleId.isEmpty()) {
            result.onFailed(-1, "role id is empty");
            return;
        }
        roleReports.add(accountId + "/" + role.roleId + "/" + role.roleName);
        result.onSuccess();
    }

    @Override
    public boolean isCloudRuntime() {
        return running;
    }

    @Override
    public String getLaunchScene() {
        return launchScene;
    }

    @Override
    public String getEncryptedDeviceInfo() {
        String info = Build.MODEL + "/" + Build.VERSION.RELEASE;
        return Base64.encodeToString(info.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Override
    public void log(String msg) {
        logs.add(msg);
    }

    @Override
    public void loginByGameAccountGPTokenBefore(CloudGameGetGPTokenCallback callback) {
        if (!running) {
            callback.onFailed(-1, "not in cloud");
            return;
        }
        callback.onSuccess(UUID.randomUUID().toString(), Collections.<String, Object>singletonMap("launch_scene", launchScene));
    }

    @Override
    public void authorizeGameCode(String gameCode, CloudGameAuthCallback callback) {
        callback.onResult(userAgrees && !gameCode.isEmpty(), "{\"game_code\":\"" + gameCode + "\"}");
    }

    @Override
    public void pay(CloudGamePayInfo info, CloudGamePayCallback callback) {
        callback.onResult(paid ? new CloudGamePayResult(0, "paid", info.getCpOrderId())
                : new CloudGamePayResult(-2, "unpaid", info.getCpOrderId()));
    }

    @Override
    public void sendMessage(String message) {
        sent.add(message);
    }

    @Override
    public void setMessageListener(CloudMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void exitCloud() {
        running = false;
    }

    public void receive(String message) {
        if (listener != null) {
            listener.onMessage(message);
        }
    }
}
