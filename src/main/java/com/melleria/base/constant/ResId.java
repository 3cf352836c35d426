package com.melleria.base.constant;

/**
 * Names of resources looked up through ResUtil.
 */
public final class ResId {
    private ResId() {
    }

    public static final class string {
        public static final String lt_wait_page_load_msg = "lt_wait_page_load_msg";

        private string() {
        }
    }
}
