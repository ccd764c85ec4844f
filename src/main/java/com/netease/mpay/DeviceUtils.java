package com.netease.mpay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

public class DeviceUtils {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Needs no init: the mobile-link proxy asks before anything is set up. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Two keys are the same when both are set and equal. */
    public static boolean isSame(String a, String b) {
        return !TextUtils.isEmpty(a) && a.equals(b);
    }

    /** A code can be scanned when the device, as known since init, has a camera. */
    public static boolean isSupportQRCodeScanner() {
        return appContext != null && appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
