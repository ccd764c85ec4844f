/* Stand-in for a type of ByteDance's game SDK (outside code), not this project's code. */
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

import java.util.Map;

public interface CloudGameGetGPTokenCallback {
    void onSuccess(String token, Map<String, Object> extra);

    void onFailed(int code, String msg);
}
