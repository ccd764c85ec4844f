package com.netease.mpay.server;

import java.io.Serializable;

/** An error reply of the server: {"code":N,"message":...,"verification":{...}}. */
public class ApiError implements Serializable {
    public int code;
    public String message;
    /** Present when the server asks the user to confirm the action in a dialog. */
    public Verification verification;

    public static class Verification implements Serializable {
        public String authId;
        public String title;
        public String message;
    }
}
