/*
 * Fresco controller listener that resizes its drawee view once the final image is known, keeping
 * the image's aspect ratio.
 */
package com.app.wantoutiao.common;

import android.graphics.drawable.Animatable;
import android.view.ViewGroup;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * 图片加载完成后把视图调整为给定宽度（像素），高度按图片宽高比计算
 */
public class ImageResizeTransformer extends BaseControllerListener<ImageInfo> {

    private SimpleDraweeView view;
    private int width;

    public ImageResizeTransformer(SimpleDraweeView view, int width) {
        this.view = view;
        this.width = width;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        // Skips images with a zero or negative size, which also prevents a division by zero below.
        if (view == null || imageInfo == null || imageInfo.getWidth() <= 0 || imageInfo.getHeight() <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, 0);
        }
        params.width = width;
        // Multiplies before dividing so integer division loses less. For example, width 600 with
        // an 800x400 image gives 600*400/800 = 300.
        params.height = width * imageInfo.getHeight() / imageInfo.getWidth();
        view.setLayoutParams(params);
    }
}
