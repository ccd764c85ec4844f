package com.netease.mobile.link.task.guide;

import com.netease.mobile.link.task.page.PhoneCodePage;

/**
 * The login guide's page to link a new phone.
 */
public class GuideLinkTask extends PhoneCodePage {
}
