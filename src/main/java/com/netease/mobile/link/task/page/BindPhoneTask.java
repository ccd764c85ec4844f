package com.netease.mobile.link.task.page;

/**
 * Links a new phone.
 */
public class BindPhoneTask extends PhoneCodePage {
}
