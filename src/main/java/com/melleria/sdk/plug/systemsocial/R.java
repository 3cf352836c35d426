package com.melleria.sdk.plug.systemsocial;

/**
 * System Social 插件 - SDK 内部 R 文件
 */
public final class R {
    
    private R() {
        /*不允许实例化*/
    }
    
    public static final class xml {
        private xml() {}
        
        public static final int lt_share_file_paths = 2131886084;
        
        public static final int file_paths_share_img = 2131886083;
    }
}
