/*
 * Preloads ads for one slot through NativeAD, three per request. It hands them out from cachedAds,
 * or, when that is empty, to callbacks queued in waiting until the next load returns. Both lists
 * are only touched while holding lock.
 */
package com.app.wantoutiao.ad.feed;

import android.content.Context;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 广点通原生广告的预加载缓存，实例按广告位 id 保存在 cache 中
 */
public class AdFeedView {

    public static HashMap<String, AdFeedView> cache = new HashMap<String, AdFeedView>();

    private static final int AD_COUNT = 3;

    private NativeAD nativeAD;
    private LinkedList<NativeADDataRef> cachedAds = new LinkedList<NativeADDataRef>();
    private LinkedList<AdLoadCallback> waiting = new LinkedList<AdLoadCallback>();
    private Object lock = new Object();

    public AdFeedView(Context context, String adId) {
        // Registering before the first load lets lookups find this instance while its request is
        // still out.
        cache.put(adId, this);
        nativeAD = new NativeAD(context, "", adId, new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                // An empty result, like onNoAD, leaves waiting callbacks queued for a later load.
                if (list == null || list.size() == 0) {
                    return;
                }
                LinkedList<NativeADDataRef> ads = new LinkedList<NativeADDataRef>(list);
                synchronized (lock) {
                    // 先交给等待中的控件，其余放入缓存
                    while (!waiting.isEmpty() && !ads.isEmpty()) {
                        waiting.removeFirst().onAdReady(ads.removeFirst());
                    }
                    cachedAds.addAll(ads);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
            }
        });
        nativeAD.loadAD(AD_COUNT);
    }

    public int getAdCount() {
        synchronized (lock) {
            return cachedAds.size();
        }
    }

    /**
     * 取出一个缓存的广告，缓存不足时继续请求；没有时返回 null
     */
    public NativeADDataRef getAd() {
        synchronized (lock) {
            NativeADDataRef ad = null;
            if (cachedAds.size() > 0) {
                ad = cachedAds.removeFirst();
            }
            // Refills once fewer than two remain after taking: three cached leave two and send no
            // request, two cached leave one and request three more.
            if (cachedAds.size() < 2) {
                nativeAD.loadAD(AD_COUNT);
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
        NativeADDataRef ad;
        synchronized (lock) {
            ad = cachedAds.isEmpty() ? null : cachedAds.removeFirst();
            // Queued inside the lock so a load arriving meanwhile cannot miss this callback.
            if (ad == null) {
                waiting.add(callback);
            }
        }
        if (ad != null) {
            // Runs outside the lock; every queued callback also starts its own request for three
            // ads.
            callback.onAdReady(ad);
        } else {
            nativeAD.loadAD(AD_COUNT);
        }
    }

    public interface AdLoadCallback {
        void onAdReady(NativeADDataRef ad);
    }
}
