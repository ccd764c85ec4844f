package com.netease.mpay.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mpay.R;

/** The SDK's message dialogs, toasts and tips. */
public class AlertDialogHelper {
    private final Activity activity;

    public AlertDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void show(String message) {
        show(message, activity.getString(R.string.netease_mpay__ok));
    }

    public void show(String message, String okLabel) {
        showAlert(message, okLabel, null);
    }

    /** A dialog that cannot be dismissed by back or outside, with one button. */
    public void showAlert(String message, String okLabel, DialogInterface.OnClickListener onOk) {
        show(message, okLabel, onOk, null, null, false);
    }

    /** A dialog with an OK button and, when cancelLabel is given, a cancel button. */
    public void show(String message, String okLabel, DialogInterface.OnClickListener onOk, String cancelLabel,
                     DialogInterface.OnClickListener onCancel, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(okLabel, onOk).setCancelable(cancelable);
        if (cancelLabel != null) {
            builder.setNegativeButton(cancelLabel, onCancel);
        }
        builder.show();
    }

    public void showMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /** A tip over the screen, x and y from its top centre; a touch outside closes it. */
    public void showTip(String tip, int x, int y) {
        TextView text = new TextView(activity);
        text.setText(tip);
        text.setPadding(16, 8, 16, 8);
        text.setBackgroundColor(0xEE333333);
        text.setTextColor(0xFFFFFFFF);
        PopupWindow window = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, x, y);
    }
}
