/*
 * Keeps one instance per ad slot in the static cache and leaves counting and taking ads to that
 * slot's NativeAdManager, reusing one from NativeAdManager.instances when present.
 */
package com.app.wantoutiao.ad.feed;

import android.content.Context;

import com.baidu.mobad.feeds.NativeResponse;

import java.util.HashMap;

/**
 * 百度信息流广告的预加载缓存，实例按广告位 id 保存在 cache 中
 */
public class AdBannerView {

    public static HashMap<String, AdBannerView> cache = new HashMap<String, AdBannerView>();

    // 为 true 时用广告描述作标题
    public static boolean useDescriptionAsTitle = false;

    private NativeAdManager manager;

    public AdBannerView(Context context, String adId) {
        // A later instance for the same id replaces the earlier one in cache.
        cache.put(adId, this);
        manager = NativeAdManager.instances.get(adId);
        if (manager == null) {
            manager = new NativeAdManager(context, adId);
        }
    }

    public int getAdCount() {
        return manager.cachedCount();
    }

    /**
     * 取出一个缓存的广告，没有时返回 null（并继续请求）
     */
    public NativeResponse getAd() {
        return manager.takeAd();
    }
}
