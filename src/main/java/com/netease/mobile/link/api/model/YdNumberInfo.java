package com.netease.mobile.link.api.model;

import org.json.JSONObject;

/**
 * What the server allows for this user and device: one-tap (the carrier's number check) for
 * updating and for linking, and the upgrade of a role's link to the account.
 */
public class YdNumberInfo {

    private final boolean supported;

    private final boolean available;

    public final boolean roleUpgradeEnabled;

    public YdNumberInfo(JSONObject data) {
        supported = data != null && data.optBoolean("yd_supported");
        available = data != null && data.optBoolean("yd_available");
        roleUpgradeEnabled = data != null && data.optBoolean("role_upgrade_enabled");
    }

    public boolean isSupported() {
        return supported;
    }

    public boolean isAvailable() {
        return available;
    }
}
