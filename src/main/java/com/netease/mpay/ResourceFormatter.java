/*
 * Reads string resources through the given context; format fills the resource's format
 * placeholders with args in order.
 */
package com.netease.mpay;

import android.content.Context;

public class ResourceFormatter {
    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String format(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }
}
