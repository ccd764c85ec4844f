/*
 * Records whether the app was opened through a Douyin team-play deeplink and starts the Douyin
 * team-play service. handleUri stores the result of passing the URI to TeamPlayService, and
 * isSupportTeamPlay reports it. startTeamPlay first replays the deeplink saved in
 * DEEP_LINK_WHOLE_URI so that flag is current, then starts the service only on the first call or
 * when a restart is requested.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.teamplay.api.callback.OnTeamPlayEventListener;
import com.bytedance.ttgame.tob.optional.teamplay.api.instance.TeamPlayService;
import com.bytedance.ttgame.tob.optional.teamplay.api.service.ITeamPlayService;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public class TeamPlay {

    private static final String TAG = "UniSDK NeteaseDouyinLink";

    /**
     * Names accepted by isSupportMethodId.
     */
    private static final String[] METHODS = new String[] {
            "startTeamPlay",
            "getBindRoomExtra",
            "reportCreateRoom",
            "reportUpdateRoom",
            "reportJoinRoom",
            "reportQuitRoom",
            "reportKickedOut",
            "reportGameStart",
            "reportGameOver"
    };

    private static volatile TeamPlay sInst = null;

    /**
     * Written only by handleUri; stays false until a URI is handled and is reset to false if
     * handling throws.
     */
    private boolean mIsSupportTeamPlay = false; // 是否支持TeamPlay
    /**
     * Set on the first start and never cleared, so later calls start again only when
     * restartIfNeeded is true.
     */
    private boolean hasStartTeamPlay = false; // 是否调用过 startTeamPlay 接口

    private TeamPlay() {}

    public static TeamPlay getInst() {
        if (sInst == null) {
            synchronized (TeamPlay.class) {
                if (sInst == null) {
                    sInst = new TeamPlay();
                }
            }
        }
        return sInst;
    }

    public void init(Activity activity) {
    }

    /**
     * 抖音 deeplink 跳转入口
     */
    public void handleUri(Uri uri) {
        try {
            // Any exception, including one from a null URI, leaves team play marked unsupported
            // instead of propagating.
            mIsSupportTeamPlay = TeamPlayService.getInstance().handleOpenURL(uri);
            UniSdkUtils.d(TAG, "handleUri: " + mIsSupportTeamPlay + " " + uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
            mIsSupportTeamPlay = false;
        }
    }

    public void startTeamPlay(boolean restartIfNeeded) {
        // 重新处理已保存的完整 deeplink uri
        String wholeUri = SdkMgr.getInst().getPropStr("DEEP_LINK_WHOLE_URI", "");
        if (!TextUtils.isEmpty(wholeUri)) {
            // Uses the same singleton as this, so the replay updates this instance's flag.
            getInst().handleUri(Uri.parse(wholeUri));
        }

        // 首次调用或要求重新开始时启动组队
        if (!hasStartTeamPlay || restartIfNeeded) {
            hasStartTeamPlay = true;
            startTeamPlay();
        }
    }

    private void startTeamPlay() {
        // The registered listener takes no action on join-room, create-room or error events.
        GBCommonSDK.getService(ITeamPlayService.class)
                .startTeamPlay(new OnTeamPlayEventListener() {
                    @Override
                    public void onRequestJoinRoom(String roomId, String extra) {
                    }

                    @Override
                    public void onRequestCreateRoom() {
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
    }

    public void extendFunc(String methodId, JSONObject param, Callback callback) {
        if ("sendCloudMessage".equals(methodId)) {
        } else if ("registerCloudListener".equals(methodId)) {
        } else if ("unregisterCloudListener".equals(methodId)) {
        } else if ("exitCloud".equals(methodId)) {
        }
    }

    /**
     * Linear scan of METHODS using exact, case-sensitive matching.
     */
    public boolean isSupportMethodId(String methodId) {
        for (String method : METHODS) {
            if (method.equals(methodId)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSupportTeamPlay() {
        return mIsSupportTeamPlay;
    }
}
