/*
 * Text-beside-image ad view: passes the ad_feed_style_one layout and a 226 by 150 image size to
 * GdtFeedStyleView with fixedSize off, so the size goes to ScreenUtils.setViewSize.
 */
package com.app.wantoutiao.ad.feed;

import android.content.Context;
import android.util.AttributeSet;

import com.app.wantoutiao.R;

/**
 * 广点通原生广告控件：左文右图
 */
public class BaiduFeedStyleOneView extends GdtFeedStyleView {

    public BaiduFeedStyleOneView(Context context) {
        this(context, false, false, 226, 150);
    }

    public BaiduFeedStyleOneView(Context context, AttributeSet attrs) {
        // From XML, padding and divider are always kept.
        super(context, attrs, R.layout.ad_feed_style_one, false, false, false, 226, 150);
    }

    /**
     * @param noPadding   是否不要内边距
     * @param hideDivider 是否隐藏分隔线
     */
    public BaiduFeedStyleOneView(Context context, boolean noPadding, boolean hideDivider, int width, int height) {
        super(context, null, R.layout.ad_feed_style_one, false, noPadding, hideDivider, width, height);
    }
}
