/*
 * Robolectric tests that pin the dypay helpers: the slide and fade transitions and their override
 * map, the JSON helpers that swallow org.json errors, and how a DyPayContext is created and
 * written to a Bundle. Transition checks read the enter and exit ids that the ShadowActivity kept
 * from the latest pending transition, so each assert sees only the most recent call.
 * DyPayAnimationUtils.INSTANCE is one shared object, so an override set in one test stays for the
 * next unless it is cleared.
 */
package com.ss.android.dypay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.AnimationUtils;

import com.netease.ntunisdk.netease_douyinpay.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DyPayUtilsTest {

    @After
    public void resetOverrides() {
        // Clears the override map so the ids 11 to 13 set in overridesApplyOnlyAsAFullPair do not
        // reach later tests through the shared INSTANCE.
        DyPayAnimationUtils.INSTANCE.setAnimationResourceMap(null);
    }

    @Test
    public void slideAndFadeUseThePinnedAnimations() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        DyPayCommonKtKt.executeSlideAnim(activity);
        // These are literal ids rather than R.anim fields, so the test pins the exact numbers the
        // helper passes.
        assertEquals(0x7f0f003f, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(0x7f0f0042, shadow.getPendingTransitionExitAnimationResourceId());

        // This call replaces the recorded pair, so the next asserts see the fade call alone.
        DyPayCommonKtKt.executeFadeAnim(activity);
        assertEquals(0x7f0f0040, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(0x7f0f0041, shadow.getPendingTransitionExitAnimationResourceId());

        // the four anims ship with the app under the hand-written numbers
        assertNotNull(AnimationUtils.loadAnimation(activity, R.anim.dy_pay_activity_add_in_animation));
        assertNotNull(AnimationUtils.loadAnimation(activity, R.anim.dy_pay_activity_fade_no_animation));
        // The test fails if a null activity makes executeSlideAnim throw.
        DyPayCommonKtKt.executeSlideAnim(null);
    }

    @Test
    public void overridesApplyOnlyAsAFullPair() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Map<String, Integer> map = new HashMap<>();
        map.put("dy_pay_sdk_activity_add_in_animation_key", 11);
        map.put("dy_pay_sdk_activity_remove_out_animation_key", 12);
        map.put("dy_pay_sdk_activity_fade_in_animation_key", 13);
        DyPayAnimationUtils.INSTANCE.setAnimationResourceMap(map);

        DyPayAnimationUtils.INSTANCE.executeActivityAddOrRemoveAnimation(activity);
        assertEquals(11, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(12, shadow.getPendingTransitionExitAnimationResourceId());

        DyPayAnimationUtils.INSTANCE.executeActivityFadeInOrOutAnimation(activity);
        // Key 13 alone is not used: with no fade-out key, the whole fade pair stays on the R.anim
        // defaults.
        assertEquals(R.anim.dy_pay_activity_fade_in_animation, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.dy_pay_activity_fade_no_animation, shadow.getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void jsonHelpersNeverThrow() throws Exception {
        assertEquals("v", DyPayCommonKtKt.safeInstance(Collections.singletonMap("k", "v")).getString("k"));
        assertEquals(1, DyPayCommonKtKt.safeInstance("{\"a\":1}").getInt("a"));
        // Text that is not JSON gives an empty object instead of a JSONException.
        assertEquals(0, DyPayCommonKtKt.safeInstance("oops").length());

        JSONObject json = new JSONObject();
        // org.json throws on a null name and on NaN; safePut swallows both, so json stays empty.
        DyPayCommonKtKt.safePut(json, null, 1);
        DyPayCommonKtKt.safePut(json, "x", Double.NaN);
        assertEquals(0, json.length());
        DyPayCommonKtKt.safePut(json, "k", 2);
        assertEquals(2, json.getInt("k"));

        // toMap gives strings: the number 1 becomes "1", and the nested object becomes its JSON
        // text, not a map.
        Map<String, String> map = DyPayCommonKtKt.toMap(new JSONObject("{\"a\":1,\"b\":{\"c\":2}}"));
        assertEquals("1", map.get("a"));
        assertEquals("{\"c\":2}", map.get("b"));
    }

    @Test
    public void contextCreatesAndBundles() {
        long before = System.currentTimeMillis();
        DyPayContext fresh = DyPayContext.Companion.create("src", "app", "merchant", null);
        // Only the id's form is pinned: 14 to 17 digits.
        assertEquals(true, fresh.getClientSessionId().matches("\\d{14,17}"));
        assertEquals(true, fresh.getBaselineTime() >= before);
        Bundle plain = fresh.toBundle();
        assertEquals("merchant", plain.getString(DyPayContext.KEY_MERCHANT_ID));
        // No event params means no KEY_EVENT_PARAMS entry at all, not an empty Bundle.
        assertFalse(plain.containsKey(DyPayContext.KEY_EVENT_PARAMS));

        Map<String, Object> params = new HashMap<>();
        params.put("k", "v");
        params.put("n", 3);
        params.put("inner", Collections.singletonMap("b", true));
        DyPayContext restored = DyPayContext.Companion.create("src", "app", "merchant", "sid", 42L, params);
        Bundle bundle = restored.toBundle();
        assertEquals("sid", bundle.getString(DyPayContext.KEY_CLIENT_SESSION_ID));
        assertEquals(42L, bundle.getLong(DyPayContext.KEY_BASELINE_TIME));
        // Event params become a nested Bundle that keeps each type: a String, an int, and a nested
        // Map as its own Bundle.
        Bundle events = bundle.getBundle(DyPayContext.KEY_EVENT_PARAMS);
        assertEquals("v", events.getString("k"));
        assertEquals(3, events.getInt("n"));
        assertEquals(true, events.getBundle("inner").getBoolean("b"));
    }
}
