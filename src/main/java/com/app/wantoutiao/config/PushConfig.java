/*
 * Defines string constants named as keys for push registration values (Umeng token, Xiaomi regId
 * and one further token), plus two mutable static display settings shared process-wide.
 */
package com.app.wantoutiao.config;

public class PushConfig {
    /**
     * 友盟token key
     */
    public static final String UMENG_TOKEN_KEY = "umeng_token";
    /**
     * 小米regId
     */
    public static final String XIAOMI_REG_ID_KEY = "xiaomi_regid";

    /**
     * token
     */
    public static final String AIXIN_TOKEN_KEY = "aixin_token";

    public static boolean wifiOnlyImages = false;

    public static int textSize = 0;

}
