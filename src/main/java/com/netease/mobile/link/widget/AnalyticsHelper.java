/*
 * Holds one shared analytics counter and the settings used with it. The counter is made on first
 * use. trackClick logs a click event with the given name only once initialized is set, while the
 * user and transaction calls create the counter regardless.
 */
package com.netease.mobile.link.widget;

import android.app.Activity;

import com.netease.mcount.MCounter;

import java.util.HashMap;

/**
 * The library's analytics counter, set up by MobileLink.init.
 */
public final class AnalyticsHelper {

    private static final AnalyticsHelper instance = new AnalyticsHelper();

    public boolean initialized;
    public String appKey;
    public String productName;
    public final HashMap<String, String> basicEventInfo = new HashMap<String, String>();

    private MCounter counter;

    private AnalyticsHelper() {
    }

    public static AnalyticsHelper getInstance() {
        return instance;
    }

    /**
     * synchronized so two threads arriving on first use can't each make a counter and lose one of
     * them.
     */
    public synchronized MCounter getCounter() {
        if (counter == null) {
            counter = new MCounter();
        }
        return counter;
    }

    public String getTransactionId() {
        return getCounter().getCurrentTransactionId();
    }

    public void assignUserId(String uid) {
        getCounter().setUserId(uid);
    }

    public void trackClick(Activity activity, String name) {
        // Before init, clicks are dropped, not queued.
        if (initialized) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("name", name);
            getCounter().logEvent(activity, "click", params);
        }
    }
}
