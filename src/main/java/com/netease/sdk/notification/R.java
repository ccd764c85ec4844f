package com.netease.sdk.notification;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static final int netease_notificationkit_sdk__download_describe=0x7f090691;

    public static final int netease_notificationkit_sdk__download_finish=0x7f090692;

    public static final int netease_notificationkit_sdk__download_prepare=0x7f090693;

    public static final int netease_notificationkit_sdk__download_stop=0x7f090694;

    public static final int netease_notificationkit_sdk__first_text=0x7f090695;

    public static final int netease_notificationkit_sdk__goto_settings_reason=0x7f090696;

    public static final int netease_notificationkit_sdk__refuse_tip=0x7f090697;
  }
}
