/*
 * Shared Fresco SimpleDraweeView base that adds no behaviour of its own; it only forwards the
 * three standard view constructors, so subclasses and layouts have one common image type.
 */
package com.app.wantoutiao.custom.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 应用内统一使用的图片控件(Fresco)，图片由 ImageLoader 加载
 */
public class CustomImageView extends SimpleDraweeView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
