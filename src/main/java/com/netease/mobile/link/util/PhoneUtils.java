package com.netease.mobile.link.util;

import android.text.TextUtils;

/**
 * A full phone number is the number alone in the home zone (86, or none given), and
 * "+zone-number" in any other.
 */
public final class PhoneUtils {

    private static final String HOME_ZONE = "86";

    public static class ZoneInfo {
        public String zoneCode = "";
        public String phone = "";
    }

    public static ZoneInfo parse(String fullNumber) {
        ZoneInfo info = new ZoneInfo();
        if (TextUtils.isEmpty(fullNumber)) {
            return info;
        }
        int dash = fullNumber.indexOf('-');
        if (fullNumber.startsWith("+") && dash > 1) {
            info.zoneCode = fullNumber.substring(1, dash);
            info.phone = fullNumber.substring(dash + 1);
        } else {
            info.phone = fullNumber;
        }
        return info;
    }

    /**
     * @return "+code"; the home zone for none
     */
    public static String formatZone(String zoneCode) {
        return "+" + (TextUtils.isEmpty(zoneCode) ? HOME_ZONE : zoneCode.replace("+", ""));
    }

    public static String fullNumber(String zoneCode, String phone) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(zoneCode) || HOME_ZONE.equals(zoneCode)) {
            return phone == null ? "" : phone;
        }
        return formatZone(zoneCode) + "-" + phone;
    }
}
