/*
 * Maps Android resource names to the int ids that resource calls such as getString,
 * getDimensionPixelSize or findViewById take, grouped by resource type in nested classes. The
 * values are fixed constants, so code that refers to them compiles them in directly. Most entries
 * carry the permissionkit prefix. The string class also re-exports the seven notificationkit
 * strings declared in com.netease.sdk.notification.R, so code in this package can reach them under
 * the same names, and both classes yield the same ids.
 */
package com.netease.sdk.notificationkit;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  /**
   * The private constructors here and in every nested class leave only the static fields usable,
   * and no instance is ever needed.
   */
  private R() {}

  /**
   * Color resource ids, to be resolved through a Context or Resources rather than used as colors
   * themselves; an id is not an ARGB value.
   */
  public static final class color {
    private color() {}

    public static final int netease_permissionkit_sdk__pe_1=0x7f030291;

    public static final int netease_permissionkit_sdk__pe_2=0x7f030292;

    public static final int netease_permissionkit_sdk__pe_3=0x7f030293;

    public static final int netease_permissionkit_sdk__pe_5=0x7f030294;
  }

  /**
   * Dimension resource ids; the actual size comes only from resolving the id against the current
   * Resources, so it follows the device configuration.
   */
  public static final class dimen {
    private dimen() {}

    public static final int netease_permissionkit_sdk__height_15=0x7f0404fa;

    public static final int netease_permissionkit_sdk__height_35=0x7f0404fb;

    public static final int netease_permissionkit_sdk__margin_15=0x7f0404fc;

    public static final int netease_permissionkit_sdk__margin_20=0x7f0404fd;

    public static final int netease_permissionkit_sdk__margin_minus_2=0x7f0404fe;

    public static final int netease_permissionkit_sdk__margin_minus_7=0x7f0404ff;

    public static final int netease_permissionkit_sdk__padding_5=0x7f040500;

    public static final int netease_permissionkit_sdk__text_12=0x7f040501;

    public static final int netease_permissionkit_sdk__text_15=0x7f040502;

    public static final int netease_permissionkit_sdk__width_1=0x7f040503;

    public static final int netease_permissionkit_sdk__width_280=0x7f040504;
  }

  /**
   * Drawable resource ids. The ids do not follow declaration order: permission_popup_bg ends in de
   * while toast_background, declared after it, ends in dd, so no code should derive one id from a
   * neighbour.
   */
  public static final class drawable {
    private drawable() {}

    public static final int netease_permissionkit_sdk__dialog_ui_left_btn=0x7f0505d6;

    public static final int netease_permissionkit_sdk__dialog_ui_right_btn=0x7f0505d7;

    public static final int netease_permissionkit_sdk__permission_btn_01_normal=0x7f0505d8;

    public static final int netease_permissionkit_sdk__permission_btn_01_pressed=0x7f0505d9;

    public static final int netease_permissionkit_sdk__permission_btn_02_normal=0x7f0505da;

    public static final int netease_permissionkit_sdk__permission_btn_02_pressed=0x7f0505db;

    public static final int netease_permissionkit_sdk__permission_line=0x7f0505dc;

    public static final int netease_permissionkit_sdk__permission_popup_bg=0x7f0505de;

    public static final int netease_permissionkit_sdk__toast_background=0x7f0505dd;
  }

  /**
   * View ids passed to lookups such as findViewById. A few entries, such as dialog_ui_btn_2 and
   * the permission_ names, lack the netease_permissionkit_sdk__ prefix, and lookups must use them
   * exactly as spelled.
   */
  public static final class id {
    private id() {}

    public static final int dialog_ui_btn_2=0x7f0606e2;

    public static final int netease_permissionkit_sdk__content=0x7f0606e3;

    public static final int netease_permissionkit_sdk__dialog_ui_btn_negative=0x7f0606e4;

    public static final int netease_permissionkit_sdk__dialog_ui_btn_positive=0x7f0606e5;

    public static final int netease_permissionkit_sdk__dialog_ui_button_bg=0x7f0606e6;

    public static final int netease_permissionkit_sdk__dialog_ui_button_rl=0x7f0606e7;

    public static final int netease_permissionkit_sdk__dialog_ui_cb=0x7f0606e8;

    public static final int netease_permissionkit_sdk__dialog_ui_cb_tv=0x7f0606e9;

    public static final int netease_permissionkit_sdk__dialog_ui_rl=0x7f0606ea;

    public static final int netease_permissionkit_sdk__dialog_ui_rootview=0x7f0606eb;

    public static final int netease_permissionkit_sdk__divide_line=0x7f0606ec;

    public static final int netease_permissionkit_sdk__toast_content=0x7f0606ed;

    public static final int permission_02_selector=0x7f0606ee;

    public static final int permission_btn_01_pressed=0x7f0606ef;

    public static final int permission_btn_02_normal=0x7f0606f0;

    public static final int permission_btn_02_pressed=0x7f0606f1;
  }

  /**
   * Layout ids, each naming a whole view tree to inflate, for example through
   * LayoutInflater.inflate.
   */
  public static final class layout {
    private layout() {}

    public static final int netease_permissionkit_sdk__dialog_ui=0x7f070243;

    public static final int netease_permissionkit_sdk__toast_layout=0x7f070244;
  }

  public static final class string {
    private string() {}

    public static final int netease_permissionkit_sdk__cancel=0x7f090599;

    public static final int netease_permissionkit_sdk__continue=0x7f09059a;

    public static final int netease_permissionkit_sdk__goto_settings=0x7f09059b;

    public static final int netease_permissionkit_sdk__goto_settings_tip=0x7f09059c;

    public static final int netease_permissionkit_sdk__refuse_tip=0x7f09059d;

    /**
     * Each alias copies a constant from com.netease.sdk.notification.R.string, so it is itself a
     * compile-time constant usable in switch labels, and a changed id there only reaches this
     * class once it is recompiled.
     */
    public static final int netease_notificationkit_sdk__download_describe = com.netease.sdk.notification.R.string.netease_notificationkit_sdk__download_describe;

    public static final int netease_notificationkit_sdk__download_finish = com.netease.sdk.notification.R.string.netease_notificationkit_sdk__download_finish;

    public static final int netease_notificationkit_sdk__download_prepare = com.netease.sdk.notification.R.string.netease_notificationkit_sdk__download_prepare;

    public static final int netease_notificationkit_sdk__download_stop = com.netease.sdk.notification.R.string.netease_notificationkit_sdk__download_stop;

    public static final int netease_notificationkit_sdk__first_text = com.netease.sdk.notification.R.string.netease_notificationkit_sdk__first_text;

    public static final int netease_notificationkit_sdk__goto_settings_reason = com.netease.sdk.notification.R.string.netease_notificationkit_sdk__goto_settings_reason;

    public static final int netease_notificationkit_sdk__refuse_tip = com.netease.sdk.notification.R.string.netease_notificationkit_sdk__refuse_tip;
  }
}
