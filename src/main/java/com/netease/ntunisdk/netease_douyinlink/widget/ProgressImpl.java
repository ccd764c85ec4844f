/*
 * Shows and hides one shared loading dialog. Both calls are posted to the main looper in call
 * order, so a dismiss made right after a show still closes the dialog once it is up.
 */
package com.netease.ntunisdk.netease_douyinlink.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * A modal loading dialog; both calls may come from any thread and run on the main thread.
 */
public class ProgressImpl {

    private static final ProgressImpl sInst = new ProgressImpl();

    private ProgressDialog mDialog;

    public static ProgressImpl getInstance() {
        return sInst;
    }

    public void showProgress(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A second show while a dialog is up is ignored, so one dismiss closes it; mDialog
                // is touched only on the main thread, so it needs no lock.
                if (mDialog == null) {
                    // Indeterminate and not cancelable, so the back key does not close it.
                    mDialog = ProgressDialog.show(activity, null, null, true, false);
                }
            }
        });
    }

    public void dismissProgress() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.dismiss();
                    // Cleared so the next showProgress builds a new dialog.
                    mDialog = null;
                }
            }
        });
    }
}
