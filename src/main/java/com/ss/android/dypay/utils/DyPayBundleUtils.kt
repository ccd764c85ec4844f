package com.ss.android.dypay.utils

import android.os.Bundle

object DyPayBundleUtils {

    /**
     * Each value goes in by its type; a nested map becomes a nested bundle, and any other value
     * goes in as its text.
     */
    @Suppress("UNCHECKED_CAST")
    fun mapToBundle(map: Map<String, Any>): Bundle {
        val bundle = Bundle()
        for ((key, value) in map) {
            when (value) {
                is String -> bundle.putString(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                is Double -> bundle.putDouble(key, value)
                is Map<*, *> -> bundle.putBundle(key, mapToBundle(value as Map<String, Any>))
                else -> bundle.putString(key, value.toString())
            }
        }
        return bundle
    }
}
