/* Stand-in for a type of ByteDance's game SDK (outside code), not this project's code. */
package com.bytedance.ttgame.tob.optional.cloudgame.api.service;

import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameAuthCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameGetGPTokenCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGamePayCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudMessageListener;

public interface ICloudGameService {
    boolean isCloudRuntime();

    String getLaunchScene();

    String getEncryptedDeviceInfo();

    void log(String msg);

    void loginByGameAccountGPTokenBefore(CloudGameGetGPTokenCallback callback);

    /** Asks the Douyin user on the cloud to let the game use its game code. */
    void authorizeGameCode(String gameCode, CloudGameAuthCallback callback);

    void pay(CloudGamePayInfo info, CloudGamePayCallback callback);

    void sendMessage(String message);

    void setMessageListener(CloudMessageListener listener);

    void exitCloud();
}
