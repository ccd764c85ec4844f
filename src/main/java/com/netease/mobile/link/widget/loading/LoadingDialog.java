/*
 * Keeps at most one loading dialog in the process, tied to the activity that last asked for it. A
 * show from that same activity re-shows the existing dialog; a show from any other activity
 * dismisses the old dialog first and builds a new one. The dialog and owner fields are always set
 * and cleared together.
 */
package com.netease.mobile.link.widget.loading;

import android.app.Activity;

import com.netease.mobile.link.R;
import com.netease.mobile.link.util.CommonUtils;
import com.netease.mobile.link.widget.SafeDialog;

/**
 * The one loading spinner, over the activity that showed it last.
 */
public final class LoadingDialog {

    private static final LoadingDialog instance = new LoadingDialog();

    private SafeDialog dialog;

    private Activity owner;

    private LoadingDialog() {
    }

    public static LoadingDialog getInstance() {
        return instance;
    }

    public void show(Activity activity) {
        if (CommonUtils.isActivityFinished(activity)) {
            return;
        }
        // Same owner: the dialog already exists, so only show is needed again.
        if (dialog != null && owner == activity) {
            dialog.show();
            return;
        }
        dismiss();
        owner = activity;
        dialog = new SafeDialog(activity, R.style.MobileLink_Loading);
        dialog.setContentView(R.layout.mobile_link__loading);
        // The user cannot close the spinner with back; only dismiss closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            owner = null;
        }
    }
}
