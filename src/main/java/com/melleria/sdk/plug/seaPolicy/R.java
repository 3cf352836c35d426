package com.melleria.sdk.plug.seaPolicy;

/**
 * 欧盟合规隐私政策组件 - SDK 内部 R 文件
 */
public final class R {
    private R() {
        /*不允许实例化*/
    }
    
    public static final class layout {
        private layout() {
            /*不允许实例化*/
        }
        
        public static final int ltsea_privacy_dialog = 2131427388;
    }
    
    public static final class id {
        private id() {
            /*不允许实例化*/
        }
        
        // Logo 图标
        public static final int lt_iv_dialog_logo = 2131231029;
        // 弹窗内容滚动区域
        public static final int lt_sv_dialog_content = 2131231054;
        // 弹窗内容文本
        public static final int lt_tv_dialog_content = 2131231058;
        // 隐私协议点击区域
        public static final int lt_ll_privacy_click_area = 2131231050;
        // 隐私协议复选框图标
        public static final int lt_iv_privacy_check_icon = 2131231035;
        // 隐私协议点击文本
        public static final int lt_tv_privacy_click_text = 2131231063;
        // 用户协议点击文本
        public static final int lt_tv_protocol_click_text = 2131231064;
        // 按钮区域
        public static final int lt_ll_button_area = 2131231044;
        // 同意按钮
        public static final int lt_btn_confirm = 2131231020;
        // 拒绝按钮
        public static final int lt_btn_cancel = 2131231018;
    }
}
