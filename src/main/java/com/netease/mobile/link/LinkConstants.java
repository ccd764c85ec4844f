package com.netease.mobile.link;

import android.content.pm.ActivityInfo;

public final class LinkConstants {

    /**
     * Base URL of the phone-binding server (MobileLink.setMobileLinkHost).
     */
    public static String mobileLinkHost = "https://mobilelink.example.com";

    /**
     * This library's analytics app key.
     */
    public static String appKey = "mobile_link";

    public static String skin = "";

    /**
     * The game's orientation when the flow was opened; the flow's screen takes it.
     */
    public static int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
}
