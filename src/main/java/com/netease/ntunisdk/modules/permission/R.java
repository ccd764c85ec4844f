package com.netease.ntunisdk.modules.permission;

/**
 * Kit 凡是有与常规库资源名称冲突可能性的资源，都采用带有kit前缀形式
 */
public final class R {
    private R() {
    }

    /**
     * string资源。
     */
    public static final class string {
        public static final int netease_permissionkit_sdk__cancel  = 0x7f0b05f9;
        public static final int netease_permissionkit_sdk__continue = 0x7f0b05fa;
        public static final int netease_permissionkit_sdk__goto_settings  = 0x7f0b05fb;
        public static final int netease_permissionkit_sdk__goto_settings_tip  = 0x7f0b05fc;
        public static final int netease_permissionkit_sdk__refuse_tip  = 0x7f0b05fd;

        private string() {
        }
    }

    /**
     * layout资源。
     */
    public static final class layout {
        public static final int netease_permissionkit_sdk__dialog_ui = 0x7f0902bc;
        public static final int netease_permissionkit_sdk__toast_layout = 0x7f0902bd;

        private layout() {
        }
    }

    /**
     * id资源。
     */
    public static final class id {
        public static final int netease_permissionkit_sdk__content = 0x7f0707bf;
        public static final int netease_permissionkit_sdk__dialog_ui_btn_negative = 0x7f0707c0;
        public static final int netease_permissionkit_sdk__dialog_ui_btn_positive = 0x7f0707c1;
        public static final int netease_permissionkit_sdk__dialog_ui_button_bg = 0x7f0707c2;
        public static final int netease_permissionkit_sdk__dialog_ui_button_rl = 0x7f0707c3;
        public static final int netease_permissionkit_sdk__dialog_ui_cb = 0x7f0707c4;
        public static final int netease_permissionkit_sdk__dialog_ui_cb_tv = 0x7f0707c5;
        public static final int netease_permissionkit_sdk__dialog_ui_rl = 0x7f0707c6;
        public static final int netease_permissionkit_sdk__dialog_ui_rootview = 0x7f0707c7;
        public static final int netease_permissionkit_sdk__divide_line = 0x7f0707c8;
        public static final int netease_permissionkit_sdk__toast_content = 0x7f0707c9;
        public static final int dialog_ui_btn_2 = 0x7f0707be;
        public static final int permission_02_selector = 0x7f0707ca;
        public static final int permission_btn_01_pressed = 0x7f0707cb;
        public static final int permission_btn_02_normal = 0x7f0707cc;
        public static final int permission_btn_02_pressed = 0x7f0707cd;

        private id() {
        }
    }

    /**
     * drawable资源。
     */
    public static final class drawable {
        public static final int netease_permissionkit_sdk__dialog_ui_left_btn = 0x7f060642;
        public static final int netease_permissionkit_sdk__dialog_ui_right_btn = 0x7f060643;
        public static final int netease_permissionkit_sdk__permission_btn_01_normal = 0x7f060644;
        public static final int netease_permissionkit_sdk__permission_btn_01_pressed = 0x7f060645;
        public static final int netease_permissionkit_sdk__permission_btn_02_normal = 0x7f060646;
        public static final int netease_permissionkit_sdk__permission_btn_02_pressed = 0x7f060647;
        public static final int netease_permissionkit_sdk__permission_line = 0x7f060648;
        public static final int netease_permissionkit_sdk__permission_popup_bg = 0x7f06064a;
        public static final int netease_permissionkit_sdk__toast_background = 0x7f060649;

        private drawable() {
        }
    }

    /**
     * dimen。
     */
    public static final class dimen {
        public static final int netease_permissionkit_sdk__height_15 = 0x7f0504c6;
        public static final int netease_permissionkit_sdk__height_35 = 0x7f0504c7;
        public static final int netease_permissionkit_sdk__margin_15 = 0x7f0504c8;
        public static final int netease_permissionkit_sdk__margin_20 = 0x7f0504c9;
        public static final int netease_permissionkit_sdk__margin_minus_2 = 0x7f0504ca;
        public static final int netease_permissionkit_sdk__margin_minus_7 = 0x7f0504cb;
        public static final int netease_permissionkit_sdk__padding_5 = 0x7f0504cc;
        public static final int netease_permissionkit_sdk__text_12 = 0x7f0504cd;
        public static final int netease_permissionkit_sdk__text_15 = 0x7f0504ce;
        public static final int netease_permissionkit_sdk__width_1 = 0x7f0504cf;
        public static final int netease_permissionkit_sdk__width_280 = 0x7f0504d0;

        private dimen() {
        }
    }

    /**
     * color。
     */
    public static final class color {
        public static final int netease_permissionkit_sdk__pe_1 = 0x7f0402a0;
        public static final int netease_permissionkit_sdk__pe_2 = 0x7f0402a1;
        public static final int netease_permissionkit_sdk__pe_3 = 0x7f0402a2;
        public static final int netease_permissionkit_sdk__pe_5 = 0x7f0402a3;

        private color() {
        }
    }

}
