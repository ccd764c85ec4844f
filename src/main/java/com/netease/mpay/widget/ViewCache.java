package com.netease.mpay.widget;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The images that the screens loaded (UrlImage), by URL, kept until cleared. */
public class ViewCache {
    public static final Map<String, Bitmap> BITMAPS = new ConcurrentHashMap<>();

    public static void clear() {
        BITMAPS.clear();
    }
}
