/*
 * Builds a circular Fresco avatar of a fixed square size in code and starts loading the given URL
 * into it through the shared ImageLoader.
 */
package com.app.wantoutiao.custom.view;

import android.content.Context;
import android.view.ViewGroup;

import com.app.utils.util.ScreenUtils;
import com.app.utils.util.image.ImageLoader;
import com.facebook.drawee.generic.RoundingParams;

/**
 * 圆形头像，用于点赞用户列表
 */
public class AvatarView extends CustomImageView {

    /**
     * @param url    头像地址
     * @param sizeDp 头像边长(dp)
     */
    public AvatarView(Context context, String url, int sizeDp) {
        super(context);
        // The dp size is converted to pixels for the current screen density before both sides of
        // the layout params are set.
        int size = ScreenUtils.dip2px(context, sizeDp);
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
        // The circle rounding is set on the hierarchy before loading starts, so the image is
        // clipped from its first frame.
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
        ImageLoader.getInstance().loadAvatar(this, url);
    }
}
