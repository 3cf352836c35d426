package com.melleria.config;

public final class R {
    private R() {}

    public static final class string {
        public static final int eos_login_protocol_scheme = 2131689551;
        public static final int facebook_app_id = 2131689553;
        public static final int facebook_client_token = 2131689554;
        public static final int facebook_content_authority = 2131689555;
        public static final int facebook_login_protocol_scheme = 2131689556;
        public static final int google_cloud_project_number = 2131689562;
        public static final int google_game_app_id = 2131689564;
        public static final int google_sign_client_id = 2131689565;
        public static final int melleria_channel = 2131689567;
        public static final int melleria_channels = 2131689568;
        public static final int melleria_default_language = 2131689569;
        public static final int melleria_game = 2131689570;
        public static final int melleria_game_name = 2131689571;
        public static final int melleria_screenorientation = 2131689572;
        public static final int melleria_version = 2131689573;
        public static final int obb_download_public_key = 2131689762;
        public static final int play_game_services_project_id = 2131689763;

        private string() {}
    }
}
