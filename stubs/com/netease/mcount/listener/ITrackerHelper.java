package com.netease.mcount.listener;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the analytics SDK's page tracking: an activity that names its page.
 */
public interface ITrackerHelper {

    String getAppKey();

    boolean isIgnored();

    String getLibTag();

    Map<String, Object> getTrackProperties(Context context);

    String getTrackName(Context context);
}
