/*
 * Delegates every Context call to base and overrides nothing.
 */
package com.app.wantoutiao.helper;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * 交给微信 SDK（WXAPIFactory.createWXAPI）的页面 Context。
 * 分享始终以本应用自己的包名发出，第二个参数（配置下发的 WX_SECRET）不改变这里的任何行为
 */
public class WXContextWrapper extends ContextWrapper {

    public WXContextWrapper(Context base, String secret) {
        super(base);
    }
}
