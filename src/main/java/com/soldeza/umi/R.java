package com.soldeza.umi;

public final class R {
    private R() {}

    public static final class id {
        private id() {}
        public static final int popup = 2131231166;
    }

    public static final class layout {
        private layout() {}
        public static final int popup = 2131427407;
    }
}
