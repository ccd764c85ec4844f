/*
 * Shows the linked phone, if any, with buttons to change it, unlink it or run the status check the
 * server asks for, plus a related-login switch when the handler's user config enables it. Confirm
 * either opens the handler's check page or starts the Update scene; the other button starts
 * LoginCheckTask in the Status scene. After a successful check, or on a later resume with
 * resumeFlag set, refresh requests the report and runs setup again to redraw the page.
 */
package com.netease.mobile.link.task.page;

import android.text.TextUtils;
import android.widget.CheckBox;

import com.netease.mobile.link.LinkScene;
import com.netease.mobile.link.LinkTaskFactory;
import com.netease.mobile.link.R;
import com.netease.mobile.link.api.PhoneBindTask;
import com.netease.mobile.link.api.base.ApiResponse;
import com.netease.mobile.link.api.base.ResponseCallback;
import com.netease.mobile.link.api.model.ReportResult;
import com.netease.mobile.link.config.LinkConfig;
import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.relatelogin.UpdateRlStatusResp;
import com.netease.mobile.link.relatelogin.UserConfig;
import com.netease.mobile.link.task.LinkTask;
import com.netease.mobile.link.widget.loading.LoadingDialog;

/**
 * The linked phone: change it, unlink it, check it when the server asks, and switch related login.
 */
public class StatusTask extends LinkTaskPage {

    /**
     * False until the first onResume, so the first showing, which setup has already drawn, does
     * not trigger a refresh.
     */
    private boolean resumed;

    @Override
    protected void setup() {
        String mobile = info().linkMobile;
        show(R.id.mobile_link__title, R.string.mobile_link__status_title);
        show(R.id.mobile_link__text, TextUtils.isEmpty(mobile) ? getString(R.string.mobile_link__status_none)
                : getString(R.string.mobile_link__status_linked, mobile));
        // One button with two meanings; onAction repeats the needsStatusCheck test to pick the
        // action that matches the label.
        button(R.id.mobile_link__confirm, info().needsStatusCheck() ? R.string.mobile_link__status_check : R.string.mobile_link__change);
        if (!TextUtils.isEmpty(mobile)) {
            button(R.id.mobile_link__other, R.string.mobile_link__unbind);
        }
        // With no handler, or no user config, the switch stays hidden; an enabled config shows it
        // checked by the user's current state.
        RelatedLoginHandler handler = LinkConfig.getInstance().relatedLoginHandler;
        UserConfig config = handler != null ? handler.getUserConfig() : null;
        if (config != null && config.mRelatedLoginEnabled) {
            ((CheckBox) button(R.id.mobile_link__switch, R.string.mobile_link__related_login)).setChecked(config.mRelatedLoginOn);
        }
    }

    /**
     * Back from another screen (the account SDK's check), the page shows the server's report again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // task is needed because the refresh and the setup it triggers both read it.
        if (resumed && task != null && LinkConfig.getInstance().resumeFlag) {
            refresh();
        }
        resumed = true;
    }

    private void refresh() {
        LoadingDialog.getInstance().show(requireActivity());
        // Only success triggers setup, so the redraw shows whatever info() holds at that point.
        new PhoneBindTask(info().getToken(), "", new ResponseCallback<ReportResult>() {
            @Override
            public void onResult(ApiResponse<ReportResult> response) {
                LoadingDialog.getInstance().dismiss();
                // isAdded skips drawing when the page has left its activity during the request; a
                // failure only closes the dialog and keeps the old view.
                if (isAdded() && response.success) {
                    setup();
                }
            }
        }).execute();
    }

    @Override
    protected void onAction(int id) {
        final RelatedLoginHandler handler = LinkConfig.getInstance().relatedLoginHandler;
        // Without a handler, the confirm button falls through to the Update scene even when a
        // check is needed.
        if (id == R.id.mobile_link__confirm && info().needsStatusCheck() && handler != null) {
            // A failed check does nothing; success refreshes, so the label and text follow the new
            // report.
            handler.openMobileDisabledPage(new RelatedLoginCallback() {
                @Override
                public void onFailure(int code, String message) {
                }

                @Override
                public void onSuccess(Object data) {
                    refresh();
                }
            });
        } else if (id == R.id.mobile_link__confirm) {
            next(LinkTaskFactory.createForScene(LinkScene.Update, "", task.callback));
        } else if (id == R.id.mobile_link__other) {
            // LoginCheckTask in the Status scene sends unbind with the verify ticket once its code
            // check passes.
            next(new LinkTask(LinkScene.Status, LoginCheckTask.class.getName(), "", task.callback));
        } else if (id == R.id.mobile_link__switch) {
            final CheckBox box = (CheckBox) root.findViewById(id);
            // The box has already toggled when the click arrives, so on is the state the user asks
            // for.
            final boolean on = box.isChecked();
            final OnRelatedLoginDisabledCallback disabledCallback = LinkConfig.getInstance().relatedLoginDisabledCallback;
            // The switch is only added in setup when a handler exists, so handler is set here. The
            // source is "user_center" when a disabled callback is registered and "status"
            // otherwise.
            handler.updateRelatedLoginStatus(on, disabledCallback != null ? "user_center" : "status", requireActivity(),
                    new RelatedLoginCallback() {
                        @Override
                        public void onFailure(int code, String message) {
                            // Puts the box back to the state it had before the tap.
                            box.setChecked(!on);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            // The server's answer decides, so a request to turn the switch on that
                            // returns a status other than 1 leaves the box unchecked.
                            boolean nowOn = ((UpdateRlStatusResp) data).status == 1;
                            box.setChecked(nowOn);
                            handler.syncUserRelatedLoginInfo();
                            // The flow is cancelled only after a switch to off, and only when the
                            // callback returns true.
                            if (!nowOn && disabledCallback != null && disabledCallback.onRelatedLoginDisabled()) {
                                task.callback.onCancel();
                            }
                        }
                    });
        } else {
            super.onAction(id);
        }
    }
}
