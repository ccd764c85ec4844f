/*
 * Builds a MiniAppLog InitConfig from two fixed strings and switches on each collection flag set
 * in the apply block. It then initializes MiniAppLog with that config when a context is given.
 */
package com.ss.android.dypay.utils

import android.content.Context
import com.bytedance.miniapplog.InitConfig
import com.bytedance.miniapplog.MiniAppLog

object DyPayInitUtil {

    /**
     *  初始化miniAppLog
     */
    fun initMiniAppLog(context: Context?) {
        val initConfig = InitConfig(
            "YOUR_APP_ID",
            "outer_pay"
        ).apply {
            setImeiEnable(true)
            setSerialEnable(true)
            setAndroidIdEnable(true)
            setNetworkTypeEnable(true)
            setPackageInfoEnable(true)
            setSimEnable(true)
            setNetworkOperatorEnable(true)
            setOaidEnable(true)
            setMacEnable(true)
            setRuntimeExecEnable(true)
        }
        // A null context skips init, although the config has already been built.
        context?.apply {
            MiniAppLog.init(this, initConfig)
        }
    }
}
