/*
 * Shared body of the two NativeADDataRef ad layouts. The constructor stores the layout and sizing
 * options and inflates the layout. setNativeAd fills it from an ad and reports the exposure.
 * loadAd finds an ad from a preloaded slot of the same style or else from the requested slot's
 * AdFeedView. Clicks go to the ad and, when tagged, to the ad log.
 */
package com.app.wantoutiao.ad.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.util.ScreenUtils;
import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * 广点通原生广告控件：左文右图（BaiduFeedStyleOneView）和上文下大图（BaiduFeedStyleTwoView）共用的部分
 */
public abstract class GdtFeedStyleView extends LinearLayout implements View.OnClickListener {

    private final int layoutId;
    private final boolean fixedSize;
    private int width;
    private int height;
    private NativeADDataRef ad;

    private CustomImageView logoView;
    private TextView nameView;
    private TextView descView;
    private boolean noPadding;
    private boolean hideDivider;

    /**
     * @param fixedSize   图片按固定尺寸（否则按屏宽比例）缩放
     * @param noPadding   是否不要内边距
     * @param hideDivider 是否隐藏分隔线
     */
    GdtFeedStyleView(Context context, AttributeSet attrs, int layoutId, boolean fixedSize, boolean noPadding,
                     boolean hideDivider, int width, int height) {
        super(context, attrs);
        this.layoutId = layoutId;
        this.fixedSize = fixedSize;
        this.width = width;
        this.height = height;
        this.noPadding = noPadding;
        this.hideDivider = hideDivider;
        // init reads the fields set above, so it must stay after them.
        init(context);
    }

    private void init(Context context) {
        inflate(context, layoutId, this);
        if (noPadding) {
            // Only the ad_content child loses its padding; the root keeps its own.
            findViewById(R.id.ad_content).setPadding(0, 0, 0, 0);
        }
        if (hideDivider) {
            // INVISIBLE keeps the divider's space in the layout, unlike GONE.
            findViewById(R.id.item_divider).setVisibility(View.INVISIBLE);
        }
        nameView = (TextView) findViewById(R.id.ad_name);
        logoView = (CustomImageView) findViewById(R.id.img_logo);
        descView = (TextView) findViewById(R.id.ad_desc);
        if (fixedSize) {
            ScreenUtils.setFixedSize(logoView, width, height);
        } else {
            ScreenUtils.setViewSize(logoView, width, height);
        }
        setOnClickListener(this);
    }

    public NativeADDataRef getAd() {
        return ad;
    }

    /**
     * Unlike the activity ad views, this does not change the view's own visibility.
     */
    public void setNativeAd(NativeADDataRef ad) {
        if (ad == null) {
            return;
        }
        if (!TextUtils.isEmpty(ad.getImgUrl())) {
            ImageLoader.getInstance().display(logoView, ad.getImgUrl());
            logoView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(ad.getIconUrl())) {
            ImageLoader.getInstance().display(logoView, ad.getIconUrl());
            logoView.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.GONE);
        }
        nameView.setText(ad.getTitle());
        descView.setText(ad.getDesc());
        ad.onExposured(this);
        setTag("suces");
        this.ad = ad;
    }

    /**
     * 先用同样式的预加载广告，没有时直接请求该广告位
     */
    public NativeADDataRef loadAd(String adId, String style) {
        NativeADDataRef response = null;
        String prepareAdId = "";
        if (AdUtils.cachedAds != null) {
            // When several preload entries match the style and ad type, the last one in the list
            // wins.
            for (NativeAd localAd : AdUtils.cachedAds) {
                if (localAd != null && TextUtils.equals(style, localAd.getStyle())
                        && AdUtils.TYPE_THIRTEEN.equals(localAd.getAdType())) {
                    prepareAdId = localAd.getAdId();
                }
            }
        }
        if (!TextUtils.isEmpty(prepareAdId)) {
            AdFeedView feed = AdFeedView.cache.get(prepareAdId);
            if (feed != null) {
                // getAd takes the ad out of that preloader's cache and may start a refill request.
                response = feed.getAd();
                if (response != null) {
                    setNativeAd(response);
                }
            }
        }
        // Falls back to the requested slot; nothing is requested if no AdFeedView is registered
        // for it.
        if (response == null) {
            AdFeedView feed = AdFeedView.cache.get(adId);
            if (feed != null) {
                // With a cached ad the callback runs before this method returns, so the view can
                // be filled even though null is returned.
                feed.loadAd(new AdFeedView.AdLoadCallback() {
                    @Override
                    public void onAdReady(NativeADDataRef ad) {
                        setNativeAd(ad);
                    }
                });
            }
        }
        // Non-null only when a preloaded ad was shown right away; an ad delivered through the
        // callback is not returned.
        return response;
    }

    @Override
    public void onClick(View v) {
        if (ad != null) {
            ad.onClicked(v);
        }
        Object tag = getTag(R.id.tag_first);
        if (tag != null && !TextUtils.isEmpty(tag.toString())) {
            AdUtils.sendAdLog(tag.toString(), "", "");
        }
    }
}
