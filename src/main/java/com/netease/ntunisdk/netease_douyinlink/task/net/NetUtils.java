/*
 * Turns the top-level pairs of a JSON object into a URL query string, with the character set
 * chosen by the caller.
 */
package com.netease.ntunisdk.netease_douyinlink.task.net;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

public class NetUtils {

    /**
     * "k1=v1&k2=v2" in the object's order, keys and values URL-encoded; "" for an empty object.
     */
    public static String encodeQs(JSONObject qs, String charset) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Iterator<String> keys = qs.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // The '&' goes before every pair but the first, so there is none at either end;
                // {"a":"1","b":"x y"} in UTF-8 gives "a=1&b=x+y".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // optString writes a non-string value as its text, so 5 becomes "5".
                sb.append(URLEncoder.encode(key, charset)).append('=')
                        .append(URLEncoder.encode(qs.optString(key), charset));
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name is rethrown unchecked, so callers need no catch.
            throw new IllegalArgumentException(e);
        }
        return sb.toString();
    }
}
