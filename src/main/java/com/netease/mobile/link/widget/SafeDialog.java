/*
 * Dialog whose show and dismiss act only when the showing state allows it, and which log framework
 * exceptions instead of throwing them. Unless a subclass returns true from skipWindowAdjust, the
 * window is prepared through CommonUtils before show and passed to afterShowWindow once shown. It
 * is also re-adjusted each time the dialog regains focus.
 */
package com.netease.mobile.link.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.netease.mobile.link.log.LinkLogger;
import com.netease.mobile.link.util.CommonUtils;

public class SafeDialog extends Dialog {

    public SafeDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Subclasses override this to show the dialog with no CommonUtils window handling.
     */
    public boolean skipWindowAdjust() {
        return false;
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException e) {
                LinkLogger.logException(e);
            } catch (Exception e) {
                LinkLogger.logException(e);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !skipWindowAdjust()) {
            CommonUtils.adjustWindow(getContext(), getWindow());
        }
    }

    @Override
    public void show() {
        if (!isShowing()) {
            try {
                if (skipWindowAdjust()) {
                    super.show();
                    return;
                }
                // beforeShowWindow and adjustWindow act on the window before super.show displays
                // it, and afterShowWindow runs only once it is shown.
                Window window = getWindow();
                CommonUtils.beforeShowWindow(window);
                CommonUtils.adjustWindow(getContext(), window);
                super.show();
                CommonUtils.afterShowWindow(window);
            } catch (IllegalArgumentException e) {
                LinkLogger.logException(e);
            } catch (Exception e) {
                LinkLogger.logException(e);
            }
        }
    }
}
