package com.melleria.sdk.plug.integrate;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int btn_back = 0x7f080073;
        public static final int btn_close = 0x7f080074;
        public static final int btn_forward = 0x7f080075;
        public static final int progress_bar = 0x7f0801c5;
        public static final int toolbar = 0x7f080231;
        public static final int toolbar_title = 0x7f080232;
        public static final int webview = 0x7f080271;
    }
    public static final class layout {
        private layout() {
        }

        public static final int integrate_debug_h5_activity = 0x7f0b0026;
    }
    public static final class mipmap {
        private mipmap() {
        }

        public static final int integrate_backward = 0x7f0c0004;
        public static final int integrate_floating_view = 0x7f0c0005;
        public static final int integrate_forward = 0x7f0c0006;
        public static final int integreate_close = 0x7f0c0007;
    }
}
