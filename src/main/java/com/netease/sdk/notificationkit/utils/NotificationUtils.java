package com.netease.sdk.notificationkit.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

public class NotificationUtils {
    private static final String[] UNITS = {"KB", "MB", "GB"};

    private static volatile String languageCode;

    /** The language of the kit's texts, such as "en" or "zh_CN"; null or empty follows the system. */
    public static void setLanguageCode(String code) {
        languageCode = code;
    }

    public static String getString(Context context, int resId) {
        String code = languageCode;
        if (TextUtils.isEmpty(code)) {
            return context.getString(resId);
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(code.replace('_', '-')));
        return context.createConfigurationContext(config).getString(resId);
    }

    /** Average speed: the bytes loaded since startMillis, per second. */
    public static String getInternetSpeed(long bytes, long startMillis) {
        long elapsed = System.currentTimeMillis() - startMillis;
        return getTransformSize(elapsed > 0 ? bytes * 1000 / elapsed : 0);
    }

    /** Instant speed: the bytes loaded in the last interval, per second. */
    public static String getInternetSpeed(long preBytes, long bytes, long intervalMillis) {
        return getTransformSize((bytes - preBytes) * 1000 / intervalMillis);
    }

    /** A size in bytes as "1023B", "1.50KB", "2.25MB" or "1.00GB". */
    public static String getTransformSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, UNITS[unit]);
    }
}
