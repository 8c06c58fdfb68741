/*
 * Buffers AdData from an AdClient for one ad id. The loader registers itself in the static cache
 * map when constructed and fetches AD_COUNT ads at a time. Callers either take a cached ad
 * directly with getAd or pass a callback to loadAd. A callback that finds the cache empty is
 * queued in waiting and served in order when the next batch arrives, and the leftover ads are
 * cached. Both lists are guarded by lock because listener deliveries and consumer calls
 * interleave.
 */
package com.app.wantoutiao.ad.sogou;

import android.content.Context;

import com.app.wantoutiao.bean.ad.NativeAd;
import com.sogou.feedads.api.AdClient;
import com.sogou.feedads.api.AdData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 搜狗信息流广告的预加载缓存，实例按广告位 id 保存在 cache 中
 */
public class NativeAdLoader {

    public static HashMap<String, NativeAdLoader> cache = new HashMap<String, NativeAdLoader>();

    private static final int AD_COUNT = 3;

    private AdClient adClient;
    private LinkedList<AdData> cachedAds = new LinkedList<AdData>();
    private LinkedList<AdLoadCallback> waiting = new LinkedList<AdLoadCallback>();
    private Object lock = new Object();

    /**
     * One listener is shared by every fetch. Errors and empty batches are dropped, so queued
     * callbacks wait for a later successful batch.
     */
    private AdClient.AdListener listener = new AdClient.AdListener() {
        @Override
        public void onAdLoad(List<AdData> list) {
            if (list == null || list.size() == 0) {
                return;
            }
            LinkedList<AdData> ads = new LinkedList<AdData>(list);
            synchronized (lock) {
                // 先交给等待中的控件，其余放入缓存
                while (!waiting.isEmpty() && !ads.isEmpty()) {
                    // With 2 waiting callbacks and a batch of 3, each callback gets one ad in
                    // queue order and the third ad is cached. The callbacks run while lock is
                    // held.
                    waiting.removeFirst().onAdReady(ads.removeFirst());
                }
                cachedAds.addAll(ads);
            }
        }

        @Override
        public void onAdError(int code, String message) {
        }
    };

    public NativeAdLoader(Context context, NativeAd ad) {
        cache.put(ad.getAdId(), this);
        adClient = new AdClient(context, ad.getAdId());
        adClient.fetchAd(AD_COUNT, listener);
    }

    public int getAdCount() {
        synchronized (lock) {
            return cachedAds.size();
        }
    }

    /**
     * 取出一个缓存的广告，缓存不足时继续请求；没有时返回 null
     */
    public AdData getAd() {
        synchronized (lock) {
            AdData ad = null;
            if (cachedAds.size() > 0) {
                ad = cachedAds.removeFirst();
            }
            // Fetches again when fewer than 2 remain after removal. With 3 cached it returns one
            // with no fetch; with 2 cached it returns one and fetches. An empty cache returns null
            // and fetches.
            if (cachedAds.size() < 2) {
                adClient.fetchAd(AD_COUNT, listener);
            }
            return ad;
        }
    }

    /**
     * 缓存中有广告时立即回调，否则请求广告，到达后回调
     */
    public void loadAd(AdLoadCallback callback) {
        if (callback == null) {
            return;
        }
        AdData ad;
        synchronized (lock) {
            // Taking an ad and queuing the callback happen in one locked step, so a batch cannot
            // arrive between the empty check and the enqueue.
            ad = cachedAds.isEmpty() ? null : cachedAds.removeFirst();
            if (ad == null) {
                waiting.add(callback);
            }
        }
        if (ad != null) {
            callback.onAdReady(ad);
        } else {
            // Each queued callback issues its own fetch, so several calls on an empty cache start
            // several fetches.
            adClient.fetchAd(AD_COUNT, listener);
        }
    }

    public interface AdLoadCallback {
        void onAdReady(AdData ad);
    }
}
