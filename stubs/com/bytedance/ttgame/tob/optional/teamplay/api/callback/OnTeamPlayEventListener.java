/* Stand-in for a type of ByteDance's game SDK (outside code), not this project's code. */
package com.bytedance.ttgame.tob.optional.teamplay.api.callback;

public interface OnTeamPlayEventListener {
    void onRequestJoinRoom(String roomId, String extra);

    void onRequestCreateRoom();

    void onError(int code, String message);
}
