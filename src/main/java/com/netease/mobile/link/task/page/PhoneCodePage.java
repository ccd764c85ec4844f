/*
 * Lets the user pick a zone, enter a new phone and the code sent to it, then sends both. setup
 * builds a zone selector into the phone block and then the code block; onAction either asks for a
 * code or calls submit, which subclasses can override, as they can title.
 */
package com.netease.mobile.link.task.page;

import com.netease.mobile.link.R;
import com.netease.mobile.link.config.LoginInfo;
import com.netease.mobile.link.e.CountryCodeStore;
import com.netease.mobile.link.model.CountryZone;
import com.netease.mobile.link.widget.editor.PhoneZoneSelector;

import java.util.ArrayList;

/**
 * A new phone, with its zone, and the code sent to it; confirming binds the phone.
 */
public abstract class PhoneCodePage extends LinkTaskPage {

    /**
     * Built in setup and read by onAction for both the code request and the submit, so onAction
     * relies on setup having run.
     */
    private PhoneZoneSelector phone;

    @Override
    protected void setup() {
        show(R.id.mobile_link__title, title());
        final LoginInfo info = info();
        // Starts from the number the user typed last, kept in info() so it survives the page being
        // built again; linkMobile only fills getInitialPhone.
        phone = new PhoneZoneSelector(requireActivity(), block(R.id.mobile_link__phone_block), info.inputedLinkMobile) {
            @Override
            public String getInitialPhone() {
                return info.linkMobile;
            }

            @Override
            public void onPhoneChanged(String number) {
                // Stores the zone-prefixed number and moves focus to the code field, so the code
                // is the next thing typed.
                info.inputedLinkMobile = getFullPhone();
                root.findViewById(R.id.mobile_link__sms).requestFocus();
            }

            @Override
            public ArrayList<CountryZone> loadZones() {
                return new CountryCodeStore().load();
            }
        };
        showCodeBlock();
    }

    protected int title() {
        return R.string.mobile_link__bind_title;
    }

    protected void submit(String number, String smsCode) {
        request("bind", "mobile", number, "code", smsCode);
    }

    @Override
    protected void onAction(int id) {
        if (id == R.id.mobile_link__get_sms) {
            request("send_sms", "mobile", phone.getFullPhone());
        } else if (id == R.id.mobile_link__confirm || id == R.id.mobile_link__sms) {
            // The code field's own action key submits just as the confirm button does; code comes
            // from the parent page.
            submit(phone.getFullPhone(), code.getText());
        } else {
            super.onAction(id);
        }
    }
}
