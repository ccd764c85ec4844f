/*
 * Static helpers for the Douyin link module that read their settings from the host SdkMgr. They
 * set the server address, read the APK's zip comment, detect the login channel and optional
 * libraries, and fill the common fields of a request body. The library checks load a class by name
 * and report whether it exists.
 */
package com.netease.ntunisdk.netease_douyinlink;

import com.netease.ntunisdk.SdkDouyinLink;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.netease_douyinlink.ttgame.GameRoleService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.zip.ZipFile;

public final class DouyinLinkUtils {

    /** Host property with the douyin-link server's address; the production server when unset. */
    public static final String SERVER_URL_PROP = "DOUYIN_LINK_SERVER_URL";

    // body key -> host property
    private static final String[][] COMMON_PROPS = new String[][]{
            {Consts.GAME_ID, "JF_GAMEID"},
            {Consts.UDID, "DEVICE_ID"},
            {Consts.APP_CHANNEL, "APP_CHANNEL"},
            {Consts.GAS_ENV, "GAS_ENV"},
            {Consts.CHL_SDK_JSON, "SAUTH_JSON"},
            {Consts.CHL_VERIFY_STR, "SAUTH_STR"}
    };

    private DouyinLinkUtils() {
    }

    public static void applyServerUrl() {
        // Writes the shared static Consts.SERVER_URL; only code that reads it after this call sees
        // the new value.
        Consts.SERVER_URL = SdkMgr.getInst().getPropStr(SERVER_URL_PROP, Consts.PROD_URL_PREFIX);
    }

    /**
     * The attribution that the distribution of a Douyin quick-game package writes into the APK's
     * zip comment; "" when there is none.
     */
    public static String getApkAttributionEx() {
        // The APK is opened from the app's sourceDir. Any failure, such as an unreadable file,
        // returns "" just like a missing comment.
        try (ZipFile apk = new ZipFile(SdkDouyinLink.getInst().getCtx().getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null ? "" : comment;
        } catch (Exception e) {
            return "";
        }
    }

    /** The host's login channel is the NetEase account. */
    public static boolean isNeteaseChannel() {
        return "netease".equals(SdkMgr.getInst().getChannel());
    }

    /** The NetEase account login was made with Douyin. */
    public static boolean isNeteaseDouYinLogin() {
        // With -1 as the default, an unset EXT_LOGIN_TYPE never matches the Douyin type.
        return isNeteaseChannel() && SdkMgr.getInst().getPropInt("EXT_LOGIN_TYPE", -1) == GameRoleService.DOUYIN;
    }

    public static boolean isNeteaseDepsInstalled() {
        return hasClass("com.netease.mpay.plugin.CloudGame");
    }

    public static boolean isDouyinCloudDepsInstalled() {
        return hasClass("com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService");
    }

    private static boolean hasClass(String name) {
        try {
            // When the class is found, Class.forName also initialises it; only
            // ClassNotFoundException is caught here.
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void addCommonBodyParams(JSONObject body) throws JSONException {
        SdkMgr host = SdkMgr.getInst();
        for (String[] prop : COMMON_PROPS) {
            // Each listed host property is stored under its body key, or "" when unset, so the
            // body always gets all six keys.
            body.put(prop[0], host.getPropStr(prop[1], ""));
        }
        body.put(Consts.PLATFORM, Consts.PLATFORM_AD);
        body.put(Consts.PACKAGE_NAME, SdkDouyinLink.getInst().getCtx().getPackageName());
        // The channel comes straight from the host, the same value that isNeteaseChannel compares
        // with "netease".
        body.put(Consts.LOGIN_CHANNEL, host.getChannel());
    }
}
