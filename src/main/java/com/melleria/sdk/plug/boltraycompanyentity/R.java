package com.melleria.sdk.plug.boltraycompanyentity;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int lt_ovsea_tv_bg_border_color = 0x7f05006a;
        public static final int lt_ovsea_year_text_color = 0x7f05006b;
        public static final int lt_sea_company_primary_color = 0x7f05006e;
    }
    public static final class drawable {
        private drawable() {
        }

        public static final int lt_bind_account_expand = 0x7f070095;
        public static final int lt_personalcenter_avatar = 0x7f0700a6;
        public static final int lt_personalcenter_bind = 0x7f0700a7;
        public static final int lt_personalcenter_bind_email = 0x7f0700a9;
        public static final int lt_personalcenter_bind_phone = 0x7f0700ad;
        public static final int lt_personalcenter_cancellation = 0x7f0700af;
        public static final int lt_personalcenter_cmp = 0x7f0700b0;
        public static final int lt_personalcenter_cs = 0x7f0700b1;
        public static final int lt_personalcenter_expand = 0x7f0700b2;
        public static final int lt_personalcenter_switch = 0x7f0700b3;
        public static final int lt_personalcenter_switch_account = 0x7f0700b4;
        public static final int lt_personalcenter_terms = 0x7f0700b5;
        public static final int lt_personalcenter_unbind = 0x7f0700b6;
        public static final int lt_popup_cs = 0x7f0700b7;
        public static final int lt_terms_img = 0x7f0700bc;
        public static final int lt_terms_radio_normal = 0x7f0700bd;
        public static final int lt_terms_radio_selected = 0x7f0700be;
        public static final int lt_webview_corporate = 0x7f0700c5;
        public static final int lt_welcome_gamelogo = 0x7f0700c6;
    }
}
