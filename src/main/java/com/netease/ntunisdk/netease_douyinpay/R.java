package com.netease.ntunisdk.netease_douyinpay;

public final class R {

    public static final class id {

        public static final int cj_pay_common_dialog_cancel_btn_view = 2131166566;
        public static final int cj_pay_common_dialog_confirm_btn_view = 2131166567;
        public static final int cj_pay_common_dialog_content_view = 2131166568;
        public static final int cj_pay_common_dialog_divider = 2131166569;
        public static final int cj_pay_common_dialog_single_btn_view = 2131166570;
        public static final int cj_pay_common_dialog_sub_title_view = 2131166571;
        public static final int cj_pay_common_dialog_title_layout = 2131166572;
        public static final int cj_pay_common_dialog_title_view = 2131166573;
        public static final int cj_pay_common_dialog_vertical_divider = 2131166574;
        public static final int dy_brand_loading_dot_iv1 = 2131166575;
        public static final int dy_brand_loading_dot_iv2 = 2131166576;
        public static final int dy_brand_loading_dot_iv3 = 2131166577;
        public static final int dy_brand_loading_dots = 2131166578;
        public static final int dy_brand_loading_iv_logo = 2131166579;
        public static final int dy_brand_loading_message = 2131166580;
        public static final int dy_brand_loading_view_root_layout = 2131166581;
        public static final int dy_pay_back_view = 2131166582;
        public static final int dy_pay_right_text_view = 2131166583;
        public static final int dy_pay_right_view = 2131166584;
        public static final int dy_pay_title_view = 2131166585;
        public static final int dy_pay_titlebar_layout = 2131166586;
        public static final int ll_dy_brand_loading = 2131166587;
        public static final int tv_dypay_back = 2131166588;
        public static final int tv_goto_download = 2131166589;
        public static final int tv_goto_dypay = 2131166590;
        public static final int tv_guide_content = 2131166591;
    }


    public static final class anim {

        public static final int dy_pay_activity_add_in_animation = 2131689535;
        public static final int dy_pay_activity_fade_in_animation = 2131689536;
        public static final int dy_pay_activity_fade_no_animation = 2131689537;
        public static final int dy_pay_activity_remove_out_animation = 2131689538;
    }

    public static final class drawable {

        public static final int dypay_bg_loading_view = 2131101036;
        public static final int dypay_bg_round_corner_btn = 2131101037;
        public static final int dypay_bg_stroke_corner_btn = 2131101038;
        public static final int dypay_loading_dot = 2131101039;
        public static final int dypay_loading_dot_white = 2131101040;
        public static final int dypay_scroll_thumb = 2131101041;
        public static final int dypay_icon_aweme = 2131101042;
        public static final int dypay_icon_titlebar_left_arrow = 2131101043;
        public static final int dypay_loading_icon = 2131101044;
    }

    public static final class color {

        public static final int dypay_black_161823 = 2130969141;
        public static final int dypay_black_222222 = 2130969142;
        public static final int dypay_black_33161823 = 2130969143;
        public static final int dypay_blue_04498D = 2130969144;
        public static final int dypay_color_trans = 2130969145;
        public static final int dypay_color_white_34 = 2130969146;
        public static final int dypay_color_white_80 = 2130969147;
        public static final int dypay_red_fe2c55 = 2130969148;
        public static final int dypay_white = 2130969149;
    }

    public static final class layout {

        public static final int dypay_activity_entrance_layout = 2131296768;
        public static final int dypay_activity_install_guide_layout = 2131296769;
        public static final int dypay_activity_install_guide_layout_landscape = 2131296770;
        public static final int dypay_common_dialog_layout = 2131296771;
        public static final int dypay_loading_view_layout = 2131296772;
        public static final int dypay_view_standard_titlebar_layout = 2131296773;
    }


    public static final class string {

        public static final int dypay_cancel_pay = 2131428522;
        public static final int dypay_close_text = 2131428523;
        public static final int dypay_download_with_browser = 2131428524;
        public static final int dypay_goto_dy = 2131428525;
        public static final int dypay_goto_dypay = 2131428526;
        public static final int dypay_guide_btn = 2131428527;
        public static final int dypay_guide_btn_back = 2131428528;
        public static final int dypay_guide_btn_done = 2131428529;
        public static final int dypay_guide_content = 2131428530;
        public static final int dypay_guide_content_replace = 2131428531;
        public static final int dypay_guide_title = 2131428532;
        public static final int dypay_uninstall_douyin = 2131428533;
    }


    public static final class style {

        public static final int Dy_Pay_Dialog_Without_Layer = 2131493945;
        public static final int Theme_DyPay = 2131493946;
        public static final int Theme_DyPay_Translucent = 2131493947;
    }

}
