/*
 * Changes the linked phone to the device's own number in one tap, sending the token to update
 * instead of bind. With no cached token, setup first runs the carrier check behind a loading
 * dialog and only then builds the one-tap page. A failed check shows a message and the other-phone
 * button, which opens CommonLoginTask.
 */
package com.netease.mobile.link.task.page;

import android.text.TextUtils;

import com.netease.mobile.link.R;
import com.netease.mobile.link.api.YdAuthTask;
import com.netease.mobile.link.api.base.ApiResponse;
import com.netease.mobile.link.api.base.ResponseCallback;
import com.netease.mobile.link.api.model.GuideCheckResult;
import com.netease.mobile.link.task.LinkTask;
import com.netease.mobile.link.widget.loading.LoadingDialog;

/**
 * Changes the linked phone to the device's number, which one-tap checks first.
 */
public class YdAuthPageTask extends OneTapPage {

    @Override
    protected String path() {
        return "update";
    }

    @Override
    protected LinkTask fallback() {
        return new LinkTask(task.scene, CommonLoginTask.class.getName(), "", task.callback);
    }

    @Override
    protected void setup() {
        // A token already in info() skips the carrier check.
        if (!TextUtils.isEmpty(info().ydToken)) {
            super.setup();
            return;
        }
        LoadingDialog.getInstance().show(requireActivity());
        new YdAuthTask(requireActivity(), new ResponseCallback<GuideCheckResult>() {
            @Override
            public void onResult(ApiResponse<GuideCheckResult> response) {
                LoadingDialog.getInstance().dismiss();
                // The page may have been removed while the check ran, so nothing is drawn after
                // that.
                if (!isAdded()) {
                    return;
                }
                if (response.success) {
                    // Calls OneTapPage.setup, not this class's own, which would start another
                    // check.
                    YdAuthPageTask.super.setup();
                } else {
                    show(R.id.mobile_link__text, R.string.mobile_link__one_tap_failed);
                    button(R.id.mobile_link__other, R.string.mobile_link__other_phone);
                }
            }
        }).execute();
    }
}
