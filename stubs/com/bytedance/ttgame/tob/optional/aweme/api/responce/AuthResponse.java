/* Stand-in for a type of ByteDance's game SDK (outside code), not this project's code. */
package com.bytedance.ttgame.tob.optional.aweme.api.responce;

/** A Douyin authorization answer: a code when the user allowed it, none otherwise. */
public class AuthResponse {
    public String authCode;

    public boolean isSuccess() {
        return authCode != null;
    }

    public boolean isCancel() {
        return false;
    }

    @Override
    public String toString() {
        return "AuthResponse{success=" + isSuccess() + "}";
    }
}
