package com.melleria.sdk.plug.eupolicy;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int pb_eu_policy_loading = 0x7f0801a2;
        public static final int rl_eu_policy_layout = 0x7f0801d6;
        public static final int rl_eu_policy_loading = 0x7f0801d7;
        public static final int web_eu_policy = 0x7f08026e;
    }
    public static final class layout {
        private layout() {
        }

        public static final int ltsea_eu_policy_web_dialog = 0x7f0b0039;
    }
}
