/*
 * Reports tracking events. reportEvent enriches each JSONObject with business params, session
 * fields from DyPayContext.instances and SDK constants. It passes the object to the registered
 * DyPayCallbackCenter callback if one exists, and always to MiniAppLog. While no callback is
 * registered, events are also cached in a bounded list. That list exists only after initEventList
 * and is read back as JSON through getEventListString. Params given to setBizParams apply to every
 * later event.
 */
package com.ss.android.dypay.utils

import com.bytedance.miniapplog.MiniAppLog
import com.ss.android.dypay.api.DyPay
import com.ss.android.dypay.core.DyPayCallbackCenter
import org.json.JSONObject

object DyPayEventUtil {

    const val WALLET_CASHIER_OUTERPAY_TRACK_EVENT = "wallet_cashier_outerpay_track_event"
    const val OUT_WALLET_CASHIER_CLIENT_ENTRANCE_IN = "out_wallet_cashier_client_entrance_in"
    const val OUT_WALLET_CASHIER_OUT_TO_IN = "out_wallet_cashier_out_to_in"
    const val OUT_WALLET_CASHIER_POP_CANCEL = "out_wallet_cashier_pop_cancel"

    // 抖音行为事件
    const val EVENT_WALLET_CASHIER_USEDOUYIN_IMP = "wallet_cashier_usedouyin_imp" // 跳转页 埋点事件1("展示页")
    const val EVENT_WALLET_CASHIER_USEDOUYIN_CLICK = "wallet_cashier_usedouyin_click" // 跳转页 埋点事件2("按钮点击")

    const val CODE_OPEN_TO_PAY = 0 // 拉起外跳js支付
    const val CODE_SELECT_ANOTHER_STYLE = 1 // 切换支付方式
    const val CODE_FINISH_PAY = 2 // 支付完成
    const val CODE_CLICK_DOWNLOAD = 3 // 点击下载抖音
    const val CODE_CLOSE = 4 // 关闭收银台

    /**
     * Stays null until initEventList is called, so events are cached only after that call.
     */
    private var eventList: ArrayList<String>? = null
    private var bizParams: Map<String, String>? = null

    /**
     * 统计入口
     */
    fun reportEvent(event: String, params: JSONObject, occurrenceTime: Long = -1L) {
        // A negative value means no time was supplied, as with the -1 default, and the current
        // time is used instead.
        val currentTimestamp = if (occurrenceTime < 0L) System.currentTimeMillis() else occurrenceTime
        if (DyPayCallbackCenter.dyPayEventCallback == null) {
            // 此处逻辑用于 callback 上报之前的时机所进行的事件缓存
            eventList?.run {
                // Trimming happens before adding, which caps the list at 21 entries. At size 21
                // one entry is removed and one added, while at size 20 the list grows to 21.
                if (this.size > 20) {
                    this.removeAt(0)
                }
                // The cached copy is serialized before biz and common params are added. The
                // "event" key also stays in params sent on to the callback and MiniAppLog.
                params.safePut("event", event)
                this.add(params.toString())
            }
        }
        // params is mutated in place and later puts overwrite earlier ones. SDK fields therefore
        // override context fields, which in turn override biz params of the same name.
        appendBizParams(params)
        appendCommonParams(params, currentTimestamp)
        DyPayCallbackCenter.dyPayEventCallback?.onEvent(event, params)
        // miniappLog
        MiniAppLog.onEventV3(event, params)
    }

    /**
     * 事件监控
     */
    fun reportTrackEvent(params: JSONObject, occurrenceTime: Long = -1L) {
        val currentTimestamp = if (occurrenceTime < 0L) System.currentTimeMillis() else occurrenceTime
        reportEvent(WALLET_CASHIER_OUTERPAY_TRACK_EVENT, params, currentTimestamp)
    }

    fun initEventList() {
        eventList = eventList ?: arrayListOf()
        eventList?.apply {
            clear()
        }
    }

    fun getEventListString(): String {
        val rstList = JSONObject()
        // Entries are keyed by their position as strings, such as {"0": ..., "1": ...}. A list
        // that was never initialized gives "{}".
        eventList?.forEachIndexed { index, eventContent ->
            rstList.safePut("$index", eventContent)
        }
        return rstList.toString()
    }

    fun setBizParams(params: Map<String, String>?) {
        bizParams = params
    }

    private fun appendBizParams(params: JSONObject) {
        bizParams?.apply {
            for (entry in this) {
                params.safePut(entry.key, entry.value)
            }
        }
    }

    /**
     * 补齐公共打点参数
     */
    private fun appendCommonParams(params: JSONObject, occurrenceTime: Long): JSONObject {
        try {
            appendDyPayContext(params, occurrenceTime)
            // sdk基础信息
            params.safePut("outer_aid", DyPayCallbackCenter.appId)
            params.safePut("os_name", "android")
            params.safePut("app_platform", "native")
            params.safePut("sdk_verison", DyPay.sdkVersion)
            params.safePut("params_for_special", "tppp")

            params.safePut("is_chaselight", 1)

            // A non-numeric appId makes toInt throw. The catch below swallows it, so aid is
            // skipped while fields already put remain.
            val aid = DyPayCallbackCenter.appId?.takeIf { it.isNotBlank() }?.toInt()
            params.safePut("aid", aid)

        } catch (e: Exception) {
            // do nothing
        }
        return params
    }

    /**
     * 埋点流追踪
     * */
    private fun appendDyPayContext(params: JSONObject, occurrenceTime: Long) {
        // Plain put throws on failure, for example on a non-finite Double, and the catch then
        // drops the remaining context fields.
        try {
            DyPayContext.instances?.apply {
                params.put("merchant_id", this.merchantId)
                params.put("app_id", this.cjAppId)
                params.put("cj_source", this.cjSource)
                params.put("client_session_id", this.clientSessionId)
                params.put("client_base_time", this.baselineTime)
                // Elapsed milliseconds since the session baseline. For example, occurrence 5000
                // with baseline 2000 gives 3000.
                params.put("client_duration", occurrenceTime - this.baselineTime)
                // 特殊埋点参数处理
                this.eventParams?.apply {
                    for (entry in this) {
                        params.put(entry.key, entry.value)
                    }
                }
            }
        } catch (e: Exception) {
            // do nothing
        }
    }
}
