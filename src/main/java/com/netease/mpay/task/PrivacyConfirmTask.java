package com.netease.mpay.task;

import android.app.Activity;
import android.widget.CheckBox;

import com.netease.mpay.R;
import com.netease.mpay.widget.AlertDialogHelper;

/**
 * The privacy confirmation: a dialog. Agreeing ticks the login view's agreement, which the
 * login screen stores and sends with its logins, and then runs onConfirmed.
 */
public class PrivacyConfirmTask {
    private final Activity activity;
    private final Runnable onConfirmed;

    public PrivacyConfirmTask(Activity activity, Runnable onConfirmed) {
        this.activity = activity;
        this.onConfirmed = onConfirmed;
    }

    public void start() {
        new AlertDialogHelper(activity).show(activity.getString(R.string.netease_mpay__login_privacy_prompt),
                activity.getString(R.string.netease_mpay__login_agree), (dialog, which) -> {
                    CheckBox agreement = activity.findViewById(R.id.netease_mpay__login_agreement);
                    if (agreement != null) {
                        agreement.setChecked(true);
                    }
                    onConfirmed.run();
                }, activity.getString(R.string.netease_mpay__cancel), null, true);
    }
}
