/*
 * Detects whether the aweme package or its lite package is installed and handles a payment scheme,
 * and otherwise points the user to a store or download page. getAppStatus tries the full package
 * first, then the lite one. Each check needs the package installed and an activity resolving a
 * test scheme URI. openAppMarket opens a market details intent, and falls back to a browser
 * chooser on the download URL if nothing resolves it.
 */
package com.ss.android.dypay.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ss.android.dypay.R
import com.ss.android.dypay.activity.DyPayEntranceActivity

object DyPayDownloadUtil {

    enum class AppStatus {
        AWEME_AVAILABLE,
        AWEME_LITE_AVAILABLE,
        UNAVAILABLE
    }

    private const val marketScheme = "market://details?id="
    private const val awemePkgName = "com.ss.android.ugc.aweme"
    private const val awemeLitePkgName = "com.ss.android.ugc.aweme.lite"
    private const val apkUrl = "https://download.example/cashdesk/download"

    /**
     *  通用pay，由抖音客户端处理
     */
    const val awemeSchemePay = "ttcjpay://dypay/cashier"

    /**
     * 抖音签约协议页
     */
    const val awemeSchemeSign = "ttcjpay://dypay/sign"

    const val awemeScheme = "dypay://aweme"

    const val awemeLiteScheme = "ttcjpay://dypay/awemelite"

    /**
     * Returns true when an activity was started. It returns false only when neither the market
     * intent nor the browser fallback resolves.
     */
    fun openAppMarket(activity: Activity) = Intent(Intent.ACTION_VIEW).run {
        data = Uri.parse("$marketScheme$awemePkgName")
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        if (resolveActivity(activity.packageManager) != null) {
            activity.startActivity(this)
            true
        } else {
            openBrowser(activity)
        }
    }

    private fun openBrowser(context: Activity): Boolean {
        Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)).run {
            // Resolving first avoids startActivity throwing ActivityNotFoundException when no
            // handler exists.
            return if (resolveActivity(context.packageManager) != null) {
                context.startActivity(
                        Intent.createChooser(this, context.getString(R.string.dypay_download_with_browser)))
                true
            } else {
                false
            }
        }
    }

    fun getAppStatus(context: Context?): AppStatus {
        // When both packages qualify, the full package wins because it is checked first.
        return if (checkDyStatus(context)) {
            AppStatus.AWEME_AVAILABLE
        } else if (checkDyLiteStatus(context)) {
            AppStatus.AWEME_LITE_AVAILABLE
        } else {
            AppStatus.UNAVAILABLE
        }
    }

    // 检查是否安装抖音且支持指定的Scheme
    fun checkDyStatus(context: Context?, scheme: String? = null): Boolean {
        // A null or empty scheme falls back to DyPayEntranceActivity.awemeSchemeWithType as the
        // probe URI.
        return checkAppInstalled(context, awemePkgName) && isSupportVersion(context, scheme
                ?.takeIf { it.isNotEmpty() } ?: DyPayEntranceActivity.awemeSchemeWithType)
    }

    fun checkDyLiteStatus(context: Context?): Boolean {
        return checkAppInstalled(context, awemeLitePkgName) && isSupportVersion(context, awemeLiteScheme)
    }

    private fun checkAppInstalled(context: Context?, pkgName: String?): Boolean {
        if (context == null || pkgName == null) {
            return false
        }
        return try {
            // An absent package makes getApplicationInfo throw NameNotFoundException, which the
            // catch turns into false.
            val item = context.packageManager.getApplicationInfo(pkgName, 0)
            item != null
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Support is judged only by whether some activity resolves a VIEW intent for this URI.
     */
    private fun isSupportVersion(context: Context?, scheme: String): Boolean {
        context ?: return false
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(scheme)
        return intent.resolveActivity(context.packageManager) != null
    }
}
