/*
 * Robolectric test of KeyboardUtil2 following a simulated keyboard: Root lets the test set the
 * visible display height, the test fires global-layout events by hand, and it checks the listener
 * counts and the web view's height after each one.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardUtil2Test {

    /** A root whose visible frame the test sets, as the keyboard would. */
    static class Root extends FrameLayout {
        /**
         * Starts at the full 2000 px the root is laid out to, so nothing is hidden.
         */
        int visible = 2000;

        Root(Context context) {
            super(context);
        }

        @Override
        public void getWindowVisibleDisplayFrame(Rect r) {
            r.set(0, 0, 1080, visible);
        }
    }

    /**
     * Fields, not locals, because the anonymous listener increments them.
     */
    int ups;
    int downs;

    @Test
    public void webViewFollowsTheKeyboardUntilReleased() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Root root = new Root(activity);
        WebView webView = new WebView(activity);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // An exact 1080 × 2000 layout gives the root a real height to compare the visible frame
        // against.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);

        KeyboardUtil2 util = KeyboardUtil2.assistActivity(activity, root, webView, false, 0,
                new NgWebviewProxy2.KeyboardListener() {
                    public void up() { ups++; }
                    public void down() { downs++; }
                });
        root.visible = 1000;
        root.getViewTreeObserver().dispatchOnGlobalLayout(); // first layout only records orientation
        assertEquals(0, ups);
        // 1000 of 2000 px visible counts as a keyboard: up is called once, and the web view is cut
        // to the visible 1000 px.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, ups);
        assertEquals(1000, webView.getLayoutParams().height);

        root.getViewTreeObserver().dispatchOnGlobalLayout(); // same height: nothing to do
        assertEquals(1, ups);

        root.visible = 1600; // a loss of less than a quarter is no keyboard
        // 1600 px hides 400 px, a fifth of 2000, so down is called and the height returns to
        // MATCH_PARENT.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, downs);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().height);

        util.release();
        // After release, even a drop to 900 px calls no listener and leaves the height alone.
        root.visible = 900;
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, ups);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().height);
    }
}
