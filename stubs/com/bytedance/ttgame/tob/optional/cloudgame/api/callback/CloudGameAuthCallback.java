/* Stand-in for a type of ByteDance's game SDK (outside code), not this project's code. */
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

/** The Douyin user's answer to the game's authorization on the cloud. */
public interface CloudGameAuthCallback {
    void onResult(boolean isAgree, String extraJson);
}
