/*
 * Shared helpers for the payment utilities. Two null-tolerant activity extensions forward to
 * DyPayAnimationUtils. The JSONObject builders and accessors swallow exceptions instead of
 * throwing, returning an empty object or skipping the entry.
 */
package com.ss.android.dypay.utils

import android.app.Activity
import org.json.JSONObject

fun Activity?.executeSlideAnim() {
    DyPayAnimationUtils.executeActivityAddOrRemoveAnimation(this)
}

fun Activity?.executeFadeAnim() {
    DyPayAnimationUtils.executeActivityFadeInOrOutAnimation(this)
}

/**
 * Any construction failure yields an empty JSONObject, so a caller cannot tell malformed input
 * from empty input.
 */
fun safeInstance(map: Map<*, *>): JSONObject = try {
    JSONObject(map)
} catch (e: Exception) {
    JSONObject()
}

fun safeInstance(string: String): JSONObject = try {
    JSONObject(string)
} catch (e: Exception) {
    JSONObject()
}

fun JSONObject.safePut(key: String?, value: Any?) {
    // A null key is skipped silently, and a failing put is only printed.
    key ?: return
    try {
        this.put(key, value)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun JSONObject.toMap(): Map<String, String> {
    val map = mutableMapOf<String, String>()
    try {
        val keys = this.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // optString turns every value into text, so numbers and nested objects come out as
            // strings. An exception keeps the entries gathered so far.
            val value = this.optString(key)
            map[key] = value
        }
    } catch (e: Exception) {
    }
    return map
}
