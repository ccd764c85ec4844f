package com.netease.ntunisdk;

import android.content.Context;

/** Finds the plug-in's resources by name in the app package. */
public class ResIdReader {
    public static int getStringId(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
    }
}
