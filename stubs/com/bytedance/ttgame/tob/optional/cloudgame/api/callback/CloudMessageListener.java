/* Stand-in for a type of ByteDance's game SDK (outside code), not this project's code. */
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

/** Messages that the cloud side sends to the game. */
public interface CloudMessageListener {
    void onMessage(String message);
}
