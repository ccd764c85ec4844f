package com.netease.mpay;

import com.netease.mpay.storage.type.LoginTypes;

/** SDK-wide settings. */
public class Config {
    /** The account server's base URL, ending in '/': set by the game, and by a run to the local stand-in on 127.0.0.1. */
    public static String serverUrl;

    // login screen
    /** The modes that the login for a user ticket leaves out: a guest has no ticket to give. */
    public static final int[] OTHER_LOGIN_MODES = {LoginTypes.GUEST};

    /** The password check of the last login reply, and whether it differs from the one before. */
    public static class PasswordCheck {
        private static int value;
        private static boolean changed;

        public static void set(int check) {
            changed = check != value;
            value = check;
        }

        public static boolean isUnchanged() {
            return !changed;
        }

        public static int getValue() {
            return value;
        }
    }
}
