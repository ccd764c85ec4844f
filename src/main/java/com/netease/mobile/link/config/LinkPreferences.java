/*
 * Wraps the app-private SharedPreferences file "mobile_link" for string values: a missing key
 * reads as "", and writes are applied in the background without waiting.
 */
package com.netease.mobile.link.config;

import android.content.Context;
import android.content.SharedPreferences;

public class LinkPreferences {

    private final SharedPreferences preferences;

    public LinkPreferences(Context context) {
        preferences = context.getSharedPreferences("mobile_link", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
