package com.netease.mpay;

/** QR-code login, whose screen this code base does not hold. */
public class QrCodeLogin {
    /** What the login view hands to the QR-code login screen: nothing yet, the screen scans the code itself. */
    public static class Info {
    }
}
