/*
 * Bundle keys for permission state. Each KEY_ name holds the same string as its HAS_ name, so
 * either name addresses one argument.
 */
package com.app.wantoutiao.config;

/**
 * 权限相关的常量
 */
public class PermissionConstants {

    /**
     * 启动页传给权限弹窗的参数：各权限是否已授予
     */
    public static class PermissionArgs {

        /** 读取手机状态权限，启动页写入、弹窗读取的是同一个值 */
        public static final String HAS_PHONE_STATE = "phone_state";
        public static final String KEY_PHONE_STATE = HAS_PHONE_STATE;

        /** 存储权限，启动页写入、弹窗读取的是同一个值 */
        public static final String HAS_STORAGE = "storage";
        public static final String KEY_SD = HAS_STORAGE;
    }
}
