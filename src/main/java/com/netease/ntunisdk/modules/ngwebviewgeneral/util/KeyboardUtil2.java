/*
 * Resizes a web view when the soft keyboard opens or closes over it. assistActivity builds an
 * instance that registers a global layout listener on the root view. On each layout pass it
 * compares the window's visible height with the root view's full height. A large gap shrinks the
 * web view to the visible height and calls up(); otherwise the height goes back to MATCH_PARENT
 * and down() is called. A rotation only records the new orientation, and release() detaches the
 * listener and drops the held objects.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;

public class KeyboardUtil2 {
    private static final String TAG = "KeyboardUtil";
    private NgWebviewProxy2.KeyboardListener mKeyboardListener;
    private WebView mUniWv;
    private FrameLayout mUniWvRootView;
    private boolean mIsFullScreen;
    private int mFullScreenHeight;
    private Activity mGameActivity;
    /**
     * Visible height from the last handled pass; work happens only when this changes, and 0 forces
     * the next pass to recompute.
     */
    private int usableHeightPrevious;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    /**
     * Starts at 0, which differs from the portrait and landscape configuration values, so the
     * first layout pass usually just records the orientation and returns.
     */
    private int mLastOrientation = 0;

    private KeyboardUtil2(Activity gameActivity, FrameLayout uniWvRootView, WebView uniWv, boolean isFullScreen, int fullScreenHeight, NgWebviewProxy2.KeyboardListener keyboardListener) {
        mKeyboardListener = keyboardListener;
        mUniWv = uniWv;
        mUniWvRootView = uniWvRootView;
        mIsFullScreen = isFullScreen;
        mFullScreenHeight = fullScreenHeight;
        mGameActivity = gameActivity;
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        };

        // Registers only when the root view exists and its observer is alive; otherwise this
        // instance never resizes anything.
        if (mUniWvRootView != null && mUniWvRootView.getViewTreeObserver().isAlive()) {
            mUniWvRootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    public static KeyboardUtil2 assistActivity(Activity gameActivity, FrameLayout uniWvRootView, WebView uniWv, boolean isFullScreen, int FullScreenHeight, NgWebviewProxy2.KeyboardListener keyboardListener) {
        NgWebviewLog.d(TAG, "assistActivity...");
        return new KeyboardUtil2(gameActivity, uniWvRootView, uniWv, isFullScreen, FullScreenHeight, keyboardListener);
    }

    private void possiblyResizeChildOfContent() {
        if (mGameActivity == null || mUniWvRootView == null) {
            NgWebviewLog.e(TAG, "possiblyResizeChildOfContent mGameActivity or mUniWvRootView is null");
            return;
        }
        int currentOrientation = mGameActivity.getResources().getConfiguration().orientation;
        // After a rotation the old height no longer applies, so this pass is skipped and the reset
        // baseline makes the next pass measure afresh.
        if (currentOrientation != mLastOrientation) {
            mLastOrientation = currentOrientation;
            usableHeightPrevious = 0;
            return;
        }
        int usableHeightNow = computeUsableHeight();
        NgWebviewLog.d(TAG, "usableHeightNow: " + usableHeightNow);
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mUniWvRootView.getRootView().getHeight();
            NgWebviewLog.d(TAG, "usableHeightSansKeyboard: " + usableHeightSansKeyboard);
            // Example: a root height of 2400 and a visible height of 1400 give 1000, above 600, so
            // the web view gets 1400 and up() fires; a visible height of 2300 gives 100, so
            // MATCH_PARENT and down().
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            NgWebviewLog.d(TAG, "heightDifference: " + heightDifference);
            // a difference of more than a quarter of the root height means the keyboard is shown
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                setWebViewHeight(usableHeightSansKeyboard - heightDifference, false);
                mKeyboardListener.up();
            } else {
                setWebViewHeight(usableHeightNow, true);
                mKeyboardListener.down();
            }
            mUniWvRootView.requestLayout();
            // The baseline is updated only after a change, so later passes with the same visible
            // height do nothing.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        // The visible frame shrinks by the area the keyboard covers, so its height drops when the
        // keyboard opens.
        mUniWvRootView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    private void setWebViewHeight(int newHeight, boolean isMatchParentHeight) {
        NgWebviewLog.d(TAG, "setWebViewHeight...");
        NgWebviewLog.d(TAG, "Device Model： " + android.os.Build.MODEL);
        NgWebviewLog.d(TAG, "mFullScreenHeight： " + mFullScreenHeight);
        NgWebviewLog.d(TAG, "mIsFullScreen： " + mIsFullScreen);
        NgWebviewLog.d(TAG, "newHeight： " + newHeight);

        if (mUniWv == null) {
            NgWebviewLog.e(TAG, "setWebViewHeight mUniWv is null...");
            return;
        }
        ViewGroup.LayoutParams layoutParams = mUniWv.getLayoutParams();
        if (isMatchParentHeight) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // Full-screen views on one specific device model snap heights above 80% of
            // mFullScreenHeight up to the full height: with 2000, a height of 1700 becomes 2000,
            // while 1200 stays 1200.
            if (mIsFullScreen && "24018RPACC".equals(android.os.Build.MODEL)) {
                if (newHeight > mFullScreenHeight * 0.8) {
                    layoutParams.height = mFullScreenHeight;
                } else {
                    layoutParams.height = newHeight;
                }
            } else {
                layoutParams.height = newHeight;
            }
        }
        mUniWv.setLayoutParams(layoutParams);
        mUniWv.requestLayout();
    }

    public void release() {
        if (mUniWvRootView != null && onGlobalLayoutListener != null) {
            ViewTreeObserver viewTreeObserver = mUniWvRootView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // removeOnGlobalLayoutListener exists from API 16; older versions use the earlier
                // removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener);
                } else {
                    viewTreeObserver.removeGlobalOnLayoutListener(onGlobalLayoutListener);
                }
            }
        }
        // Dropping these references ends this helper's hold on the activity and views, so an
        // instance is not reusable after release.
        mKeyboardListener = null;
        mUniWvRootView = null;
        mUniWv = null;
        onGlobalLayoutListener = null;
        mGameActivity = null;
    }
}
