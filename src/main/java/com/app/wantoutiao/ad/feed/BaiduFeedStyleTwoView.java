/*
 * Large-image ad view: passes the ad_feed_style_two layout and a 590 by 250 image size to
 * GdtFeedStyleView with fixedSize on, so the size goes to ScreenUtils.setFixedSize.
 */
package com.app.wantoutiao.ad.feed;

import android.content.Context;
import android.util.AttributeSet;

import com.app.wantoutiao.R;

/**
 * 广点通原生广告控件：上文下大图
 */
public class BaiduFeedStyleTwoView extends GdtFeedStyleView {

    public BaiduFeedStyleTwoView(Context context) {
        this(context, false, false, 590, 250);
    }

    public BaiduFeedStyleTwoView(Context context, AttributeSet attrs) {
        // From XML, padding and divider are always kept.
        super(context, attrs, R.layout.ad_feed_style_two, true, false, false, 590, 250);
    }

    /**
     * @param noPadding   是否不要内边距
     * @param hideDivider 是否隐藏分隔线
     */
    public BaiduFeedStyleTwoView(Context context, boolean noPadding, boolean hideDivider, int width, int height) {
        super(context, null, R.layout.ad_feed_style_two, true, noPadding, hideDivider, width, height);
    }
}
