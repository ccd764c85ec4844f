/*
 * Holds the identifiers of one payment session and its start time, used to tag tracking events and
 * to pass between components. The constructor is private, so instances come from the two create
 * overloads. One overload generates a session id and takes the current time as baseline, while the
 * other takes both as given. toBundle writes each field under the KEY_ constants.
 */
package com.ss.android.dypay.utils

import android.os.Bundle
import java.lang.Math.random
import java.lang.System.currentTimeMillis

class DyPayContext private constructor(
        val clientSessionId: String,
        var merchantId: String,
        var cjAppId: String,
        var cjSource: String,
        val baselineTime: Long,
        var eventParams: Map<String, Any>? = null
) {

    companion object {
        const val KEY_CLIENT_SESSION_ID = "clientSessionId"
        const val KEY_CJ_APP_ID = "cjAppId"
        const val KEY_CJ_SOURCE = "cjSource"
        const val KEY_MERCHANT_ID = "merchantId"
        const val KEY_BASELINE_TIME = "baselineTime"
        const val KEY_EVENT_PARAMS = "eventParams"

        /**
         * Shared current session read by DyPayEventUtil when it appends session fields. Nothing
         * here assigns it, so until a caller does, events carry no session fields.
         */
        var instances: DyPayContext? = null

        private fun genUniqueId(): String {
            // Concatenates the millisecond time with an unpadded random number in 0..9999. For
            // example, time 1000 and random 42 give "100042", so ids vary in length.
            return "" + currentTimeMillis() + (random() * 10000).toInt()
        }

        fun create(
                cjSource: String,
                cjAppId: String,
                merchantId: String,
                eventParams: Map<String, Any>? = null
        ): DyPayContext {
            // Arguments are reordered for the constructor, which takes merchantId before cjAppId
            // and cjSource.
            return DyPayContext(genUniqueId(), merchantId, cjAppId,
                    cjSource, currentTimeMillis(), eventParams)
        }

        fun create(
                cjSource: String,
                cjAppId: String,
                merchantId: String,
                clientSessionId: String,
                baselineTime: Long,
                eventParams: Map<String, Any>? = null
        ): DyPayContext {
            return DyPayContext(clientSessionId, merchantId, cjAppId,
                    cjSource, baselineTime, eventParams)
        }
    }

    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString(KEY_CLIENT_SESSION_ID, clientSessionId)
        bundle.putString(KEY_CJ_APP_ID, cjAppId)
        bundle.putString(KEY_CJ_SOURCE, cjSource)
        bundle.putString(KEY_MERCHANT_ID, merchantId)
        bundle.putLong(KEY_BASELINE_TIME, baselineTime)
        // eventParams is nested as a sub-bundle built by DyPayBundleUtils.mapToBundle, and is left
        // out when null.
        eventParams?.apply {
            bundle.putBundle(KEY_EVENT_PARAMS, DyPayBundleUtils.mapToBundle(this))
        }
        return bundle
    }
}
