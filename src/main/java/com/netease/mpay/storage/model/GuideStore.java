/*
 * Keeps, in memory, the last-shown time of each related-login guide, by guide id, in two maps: one
 * for switch guides and one for non-force guides.
 */
package com.netease.mpay.storage.model;

import java.util.HashMap;

/** When each related-login guide was last shown, by guide id: switch guides and non-force guides. */
public class GuideStore {
    private HashMap<String, Long> switchTimestamps = new HashMap<>();
    private HashMap<String, Long> nonForceTimestamps = new HashMap<>();

    /**
     * An id never saved reads as 0 rather than null, so the unboxing cannot fail.
     */
    public long getSwitchTimestamp(String id) {
        Long value = switchTimestamps.get(id);
        return value == null ? 0 : value;
    }

    public long getNonForceTimestamp(String id) {
        Long value = nonForceTimestamps.get(id);
        return value == null ? 0 : value;
    }

    /**
     * Saving again for an id replaces its earlier time.
     */
    public void saveSwitchTimestamp(String id, long timestamp) {
        switchTimestamps.put(id, timestamp);
    }

    public void saveNonForceTimestamp(String id, long timestamp) {
        nonForceTimestamps.put(id, timestamp);
    }
}
