/*
 * A Dialog that only passes the given theme to the platform Dialog; callers set its content
 * themselves.
 */
package com.app.wantoutiao.custom.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 使用指定主题的对话框，内容由调用方 setContentView 设置
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }
}
