/*
 * Caches TTFeedAd objects for one ad id and registers each instance in the static cache map.
 * Loading is handed to FeedAdPreloader objects that fill the shared feedAds list. Each preloader
 * is also kept in a static map keyed by its hashCode, so refillPreloader can trigger another load
 * while that preloader holds three or fewer ads. getAd takes ads from the front of the list and
 * starts a new preloader when the cache drops low. loadFeedAd makes a direct request whose first
 * ad goes to the callback while the rest join the cache.
 */
package com.app.wantoutiao.ad.feed2;

import android.content.Context;
import android.text.TextUtils;

import com.app.wantoutiao.bean.ad.NativeAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 为一个 adId 预加载并缓存信息流广告，实例按 adId 保存在 cache 中。
 */

public class TouTiaoAdLoader {
    public static boolean loadInProgress = false;

    /**
     * Maps adId to loader. A later loader for the same id replaces the entry.
     */
    public static HashMap<String, TouTiaoAdLoader> cache = new HashMap<String, TouTiaoAdLoader>();

    public static boolean useDescriptionAsTitle = false;

    public interface FeedAdLoadCallback {
        // 广告通过网络请求新获得了
        void onResult(TTFeedAd feedAd, boolean newloaded);
    }

    /**
     * Keyed by hashCode, so lookups depend on each preloader's hashCode staying stable.
     * Registration, refill and removal all synchronize on this map.
     */
    private static HashMap<Integer,FeedAdPreloader> preloaderById = new HashMap<>();

    public static void refillPreloader(Integer hash) {
        synchronized (preloaderById) {
            FeedAdPreloader fap = preloaderById.get(hash);
            if (fap != null) {
                // Refills only when the preloader reports three or fewer ads, so a preloader with
                // 4 queued ads is left alone.
                if ( fap.getAdCount() <= 3) {
                    fap.load();
                }
            }
        }
    }

    public static void registerPreloader(FeedAdPreloader preloader) {
        synchronized (preloaderById) {
            preloaderById.put(preloader.hashCode(), preloader);
        }
    }

    public static void unregisterPreloader(Integer hash) {
        synchronized (preloaderById) {
            preloaderById.remove(hash);
        }
    }

    private Context context;
    private String adId;
    private NativeAd nativeAd;

    private TTAdNative adNative;
    private AdSlot adSlot;
    private LinkedList<TTFeedAd> feedAds = new LinkedList<>();
    private Object lock = new Object();

    public TouTiaoAdLoader(Context context, NativeAd ad) {
        // With a null argument the constructor returns before registering. The instance then stays
        // out of cache, with no context, ad or id set.
        if (ad == null || context == null) {
            return;
        }
        this.context = context;
        this.nativeAd = ad;

        adId = ad.getAdId();
        cache.put(adId, this);

        startPreload(this.context);
    }

    private void startPreload(Context context) {
        AdSlot adSlot = buildAdSlot();
        // The preloader gets this loader's own feedAds list, so the ads it loads become available
        // to getAd.
        FeedAdPreloader preloader = new FeedAdPreloader(0, context, adId, feedAds, adSlot);
        registerPreloader(preloader);
        preloader.load();
    }

    private AdSlot buildAdSlot() {
        // Built once per loader and reused. The size depends on nativeAd's style at first use:
        // style "2" asks for 690x388 images and any other style for 228x150, with three ads per
        // request.
        if (adSlot == null) {
            int width = 228, height = 150;
            if (TextUtils.equals(nativeAd.getStyle(), "2")) {
                width = 690;
                height = 388;
            }
            adSlot = new AdSlot.Builder()
                    .setCodeId(adId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(width, height)
                    .setAdCount(3)
                    .build();
        }
        return adSlot;
    }

    public int getAdCount() {
        // Reads the size without taking lock, unlike getLoadedCount.
        return feedAds != null ? feedAds.size() : 0;
    }

    public void loadMoreAds() {
        AdSlot adslot = buildAdSlot();
        // Every call creates and registers a new preloader that shares the same list and slot.
        FeedAdPreloader preloader = new FeedAdPreloader(0, context, adId, feedAds, adslot);
        registerPreloader(preloader);
        preloader.load();
    }

    /**
     * 取出缓存中的第一个广告，缓存不足时继续预加载；缓存为空时返回 null。
     */
    public TTFeedAd getAd() {
        // With 2 cached it returns one and, since 1 remains, starts another load. With 3 cached, 2
        // remain and no load starts. An empty cache returns null after starting a load.
        synchronized (lock) {
            if (feedAds.size() == 0) {
                loadMoreAds();
                return null;
            } else {
                TTFeedAd feedAd = feedAds.removeFirst();

                if(feedAds.size() < 2) {
                   loadMoreAds();
                }

                return feedAd;
            }
        }
    }

    public int getLoadedCount() {
        synchronized (lock) {
            return feedAds.size();
        }
    }

    /**
     * 直接请求广告，把第一个交给回调，其余放入缓存。
     * 参数为空或请求失败时回调得到 null。
     * @param ctx
     * @param adId
     * @param callback
     */
    public void loadFeedAd(Context ctx, String adId, final FeedAdLoadCallback callback) {
        if(callback == null) {
            return;
        }
        if (ctx == null || adId == null) {
            callback.onResult(null, false);
            return;
        }
        AdSlot adSlot = buildAdSlot();
        if (adNative == null) {
            // The TTAdNative is created on first use and reused for later direct requests.
            adNative = AdSdkInitializer.getAdManager(context).createAdNative(context);
        }
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                callback.onResult(null, false);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                if (list != null && list.size() > 0) {
                    // The callback gets the first ad before the rest join the cache. An empty or
                    // null list calls back nothing.
                    callback.onResult(list.get(0), true);
                    feedAds.addAll(list.subList(1, list.size()));
                }
            }
        });
    }
}
