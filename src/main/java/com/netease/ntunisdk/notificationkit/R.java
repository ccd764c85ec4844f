package com.netease.ntunisdk.notificationkit;

public final class R {

    public static final class string {
        private string() {
        }

        public static final int netease_notificationkit_sdk__download_describe = 2131429107;
        public static final int netease_notificationkit_sdk__download_finish = 2131429108;
        public static final int netease_notificationkit_sdk__download_prepare = 2131429109;
        public static final int netease_notificationkit_sdk__download_stop = 2131429110;
        public static final int netease_notificationkit_sdk__first_text = 2131429111;
        public static final int netease_notificationkit_sdk__goto_settings_reason = 2131429112;
        public static final int netease_notificationkit_sdk__refuse_tip = 2131429113;
    }

    private R() {
    }
}
