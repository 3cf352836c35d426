package com.melleria.sdk.plug.googleanalytics;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int lt_ic_stat_notification = 0x7f0700a3;
    }
    public static final class string {
        private string() {
        }

        public static final int default_notification_channel_id = 0x7f0f004d;
    }
}
