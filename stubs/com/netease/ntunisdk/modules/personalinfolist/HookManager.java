/*
 * Stand-in for the UniSDK privacy module's hook manager (outside code), which wraps the calls that
 * privacy rules watch. Here it starts the activity.
 */
package com.netease.ntunisdk.modules.personalinfolist;

import android.content.Context;
import android.content.Intent;

public class HookManager {
    public static void startActivity(Context ctx, Intent intent) {
        ctx.startActivity(intent);
    }
}
