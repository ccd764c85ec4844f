package com.netease.mobile.link.relatelogin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.netease.mobile.link.util.CommonUtils;

/**
 * The skip view of a skippable guide. A guide that is still loading after its skip time is skipped.
 */
public final class RelatedLoginManager {

    private static final RelatedLoginManager instance = new RelatedLoginManager();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Runnable autoSkip;

    private RelatedLoginManager() {
    }

    public static RelatedLoginManager getInstance() {
        return instance;
    }

    public void showGuide(final Activity activity, final View skipView, int skipTime, final View.OnClickListener listener) {
        dismissGuide();
        skipView.setVisibility(View.VISIBLE);
        skipView.setOnClickListener(listener);
        autoSkip = new Runnable() {
            @Override
            public void run() {
                if (!CommonUtils.isActivityFinished(activity)) {
                    listener.onClick(skipView);
                }
            }
        };
        if (skipTime > 0) {
            handler.postDelayed(autoSkip, skipTime * 1000L);
        }
    }

    /**
     * The guide's page is up: the user skips, or not.
     */
    public void dismissGuide() {
        if (autoSkip != null) {
            handler.removeCallbacks(autoSkip);
            autoSkip = null;
        }
    }

    public void release() {
        dismissGuide();
    }
}
