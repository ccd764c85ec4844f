/*
 * Chooses an enter and exit transition pair for an activity and applies it with
 * overridePendingTransition. Each of the two private getters starts from built-in anim resources.
 * It swaps in values from animationResourceMap only when the map holds both keys of its pair. A
 * host can therefore change transitions by setting the map before either execute method is called.
 */
package com.ss.android.dypay.utils

import android.app.Activity
import com.netease.ntunisdk.netease_douyinpay.R

object DyPayAnimationUtils {

    /**
     * Optional overrides from key string to anim resource id. Both getters read it again on every
     * call, so a change applies to the next transition.
     */
    var animationResourceMap: Map<String, Int>? = null

    private val addOrRemoveAnimRes: IntArray
        get() {
            var activityAddOrRemoveInAnimRes = R.anim.dy_pay_activity_add_in_animation
            var activityAddOrRemoveOutAnimRes = R.anim.dy_pay_activity_remove_out_animation

            // A pair is replaced only as a whole. If either key is missing, return@apply keeps
            // both defaults, so a map holding only the add-in key still yields both built-in
            // resources.
            animationResourceMap?.apply {
                if (!containsKey("dy_pay_sdk_activity_add_in_animation_key")
                    || !containsKey("dy_pay_sdk_activity_remove_out_animation_key")
                )
                    return@apply

                // These !! cannot fail, because the map's values are non-null and both keys were
                // checked above.
                activityAddOrRemoveInAnimRes = get("dy_pay_sdk_activity_add_in_animation_key")!!
                activityAddOrRemoveOutAnimRes = get("dy_pay_sdk_activity_remove_out_animation_key")!!
            }

            return intArrayOf(activityAddOrRemoveInAnimRes, activityAddOrRemoveOutAnimRes)
        }

    private val fadeInOrOutAnimRes: IntArray
        get() {
            var activityFadeInAnimRes = R.anim.dy_pay_activity_fade_in_animation
            var activityFadeOutAnimRes = R.anim.dy_pay_activity_fade_no_animation

            animationResourceMap?.apply {
                if (!containsKey("dy_pay_sdk_activity_fade_in_animation_key")
                    || !containsKey("dy_pay_sdk_activity_fade_out_animation_key")
                )
                    return@apply

                activityFadeInAnimRes = get("dy_pay_sdk_activity_fade_in_animation_key")!!
                activityFadeOutAnimRes = get("dy_pay_sdk_activity_fade_out_animation_key")!!
            }

            return intArrayOf(activityFadeInAnimRes, activityFadeOutAnimRes)
        }

    /**
     * A null activity is ignored, so callers can pass a nullable reference directly.
     */
    fun executeActivityAddOrRemoveAnimation(activity: Activity?) {
        activity ?: return

        val (addInAnimationRes, removeOutAnimationRes) = addOrRemoveAnimRes
        activity.overridePendingTransition(addInAnimationRes, removeOutAnimationRes)
    }

    fun executeActivityFadeInOrOutAnimation(activity: Activity?) {
        activity ?: return

        val (fadeInAnimationRes, fadeOutAnimationRes) = fadeInOrOutAnimRes
        activity.overridePendingTransition(fadeInAnimationRes, fadeOutAnimationRes)
    }
}
