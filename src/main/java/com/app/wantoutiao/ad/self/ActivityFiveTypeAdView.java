/*
 * Same binding and click behavior as FiveTypeAdView, inflated from the large-image layout
 * ad_feed_style_two instead.
 */
package com.app.wantoutiao.ad.self;

import android.content.Context;

import com.app.wantoutiao.R;

/**
 * 页面中（任务页、详情页）显示的自营广告：大图样式
 */
public class ActivityFiveTypeAdView extends FiveTypeAdView {

    public ActivityFiveTypeAdView(Context context) {
        super(context, R.layout.ad_feed_style_two);
    }
}
