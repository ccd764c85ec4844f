package com.netease.mpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.mpay.server.ApiError;

/** The user-facing side of the server's error replies. */
public class ErrorDialogHelper {
    public interface Callback {
        void onConfirm(Dialog dialog);
    }

    /** The server's verification dialog: confirm hands the open dialog over, and the callback dismisses it. */
    public static void show(Activity activity, ApiError.Verification verification, Callback callback) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(verification.title).setMessage(verification.message)
                .setPositiveButton(R.string.netease_mpay__ok, null).setNegativeButton(R.string.netease_mpay__cancel, null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> callback.onConfirm(dialog));
    }

    /** Shows the error's message, then runs next. */
    public static void handle(Context context, ApiError error, Runnable next) {
        if (error != null && !TextUtils.isEmpty(error.message)) {
            Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show();
        }
        if (next != null) {
            next.run();
        }
    }
}
