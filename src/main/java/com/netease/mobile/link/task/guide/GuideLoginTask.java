/*
 * Shows the login guide's offer to turn related login on, with a turn-on button and a later
 * button. Turning it on goes through the account SDK's handler and, on success, ends the flow as
 * linked with no phone; later or close cancels the flow.
 */
package com.netease.mobile.link.task.guide;

import com.netease.mobile.link.R;
import com.netease.mobile.link.config.LinkConfig;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.task.page.LinkTaskPage;

/**
 * The login guide's offer to switch related login on.
 */
public class GuideLoginTask extends LinkTaskPage {

    @Override
    protected void setup() {
        show(R.id.mobile_link__title, R.string.mobile_link__related_login);
        show(R.id.mobile_link__text, R.string.mobile_link__related_login_tip);
        button(R.id.mobile_link__confirm, R.string.mobile_link__turn_on);
        button(R.id.mobile_link__other, R.string.mobile_link__later);
    }

    @Override
    protected void onAction(int id) {
        if (id == R.id.mobile_link__confirm) {
            // The handler is used without a null check, so the account SDK must have installed it
            // before this page shows; the source "guide" tells it the switch came from the guide.
            LinkConfig.getInstance().relatedLoginHandler.updateRelatedLoginStatus(true, "guide", requireActivity(),
                    new RelatedLoginCallback() {
                        @Override
                        public void onFailure(int code, String message) {
                            toast(message);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            linked(null);
                        }
                    });
        } else if (id == R.id.mobile_link__other) {
            task.callback.onCancel();
        } else {
            super.onAction(id);
        }
    }
}
