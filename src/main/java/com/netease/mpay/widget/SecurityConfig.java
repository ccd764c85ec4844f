package com.netease.mpay.widget;

/** Whether the SDK's security checks (the password check of a login) apply: off unless the game turns them on. */
public class SecurityConfig {
    public static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }
}
