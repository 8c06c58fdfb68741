/*
 * Adds a setNativeAd overload taking an ad configuration: it shows an ad cached by the slot's
 * AdBannerView when one exists and otherwise requests the slot through loadAd.
 */
package com.app.wantoutiao.ad.banner;

import android.content.Context;

import com.app.wantoutiao.ad.feed.AdBannerView;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.baidu.mobad.feeds.NativeResponse;

/**
 * 页面中显示的百度广告：按广告配置取预加载的广告，没有时请求
 */
public class ActivityNativeAdView extends ActivityBannerAdView {

    public ActivityNativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd nativeAd) {
        if (nativeAd == null) {
            return;
        }
        AdBannerView banner = AdBannerView.cache.get(nativeAd.getAdId());
        if (banner == null) {
            banner = new AdBannerView(getContext(), nativeAd.getAdId());
        }
        NativeResponse response = banner.getAdCount() > 0 ? banner.getAd() : null;
        if (response != null) {
            // response is a NativeResponse, so this resolves to the inherited setNativeAd, not
            // this overload.
            setNativeAd(response);
        } else {
            loadAd(nativeAd.getAdId(), nativeAd.getStyle());
        }
    }
}
