/*
 * Caches the server's country-code list and its hash in LinkPreferences reached through
 * LinkConfig, and rebuilds CountryZone objects from the stored JSON. Each method copes with
 * preferences not yet set: get returns "", save does nothing and load returns an empty list.
 */
package com.netease.mobile.link.e;

import com.netease.mobile.link.config.LinkConfig;
import com.netease.mobile.link.config.LinkPreferences;
import com.netease.mobile.link.model.CountryZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The country codes that the server sent last, and their hash, kept in the preferences.
 */
public class CountryCodeStore {

    private static final String KEY_HASH = "country_codes_hash_key";
    private static final String KEY_ZONES = "country_codes_key";

    public String get(String key) {
        LinkPreferences preferences = LinkConfig.getInstance().preferences;
        return preferences == null ? "" : preferences.getString(key);
    }

    /**
     * Keeps {hash, zones: [{name, code}]}; null (the list has not changed) keeps the stored one.
     */
    public void save(JSONObject codes) {
        LinkConfig config = LinkConfig.getInstance();
        if (codes == null || config.preferences == null) {
            return;
        }
        // The hash is kept both in LinkConfig and on disk, so the in-memory copy matches what was
        // stored.
        config.countryCodeHash = codes.optString("hash");
        config.preferences.putString(KEY_HASH, config.countryCodeHash);
        // An absent zones array is stored as the text "null", which load later reads back as an
        // empty list.
        config.preferences.putString(KEY_ZONES, String.valueOf(codes.optJSONArray("zones")));
    }

    public ArrayList<CountryZone> load() {
        ArrayList<CountryZone> zones = new ArrayList<CountryZone>();
        try {
            JSONArray array = new JSONArray(get(KEY_ZONES));
            // An element that is not an object stops the loop at that index; the zones read before
            // it are still returned.
            for (int i = 0; i < array.length(); i++) {
                CountryZone zone = new CountryZone();
                zone.name = array.getJSONObject(i).optString("name");
                zone.code = array.getJSONObject(i).optString("code");
                zones.add(zone);
            }
        } catch (JSONException e) {
            // nothing stored yet
        }
        return zones;
    }
}
