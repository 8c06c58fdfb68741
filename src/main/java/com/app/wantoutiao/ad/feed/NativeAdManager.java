/*
 * Keeps one preloading ad cache per slot id. Constructing a manager registers it in the static
 * instances map and fires the first request, whose results land in cachedAds. takeAd hands out
 * cached ads in arrival order and requests more when the cache runs low. loadAd makes a one-off
 * request whose first result goes straight to a callback and whose remaining results top up the
 * same cache. All cache access goes through lock because SDK listener callbacks add ads while
 * callers remove them.
 */
package com.app.wantoutiao.ad.feed;

import android.content.Context;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 管理百度的信息流广告：按广告位 id 预加载并缓存
 */
public class NativeAdManager {

    /**
     * Maps slot id to manager. A later manager for the same id replaces the earlier entry. Views
     * look managers up here, so an id with no constructed manager gets no fallback request.
     */
    public static HashMap<String, NativeAdManager> instances = new HashMap<String, NativeAdManager>();

    /**
     * Set by any successful load callback of any manager, including loadAd requests, and never
     * reset in this class.
     */
    public static boolean hasAdLoaded = false;

    private Context context;
    private String slotId;
    private BaiduNative baiduNative;
    private RequestParameters requestParams;
    private LinkedList<NativeResponse> cachedAds = new LinkedList<NativeResponse>();
    private Object lock = new Object();

    public NativeAdManager(Context context, String appsid) {
        this.context = context;
        this.slotId = appsid;
        instances.put(appsid, this);
        requestAd();
    }

    /**
     * 请求广告数据，结果放入缓存
     */
    public void requestAd() {
        // The client and its listener are built once and reused, so every later request for this
        // slot feeds this manager's cache.
        if (baiduNative == null) {
            baiduNative = new BaiduNative(context, slotId, new BaiduNative.BaiduNativeNetworkListener() {
                @Override
                public void onNativeLoad(List<NativeResponse> list) {
                    hasAdLoaded = true;
                    // Failures and empty results leave the cache unchanged and schedule no retry.
                    // The next takeAd on an empty cache requests again.
                    if (list != null && list.size() > 0) {
                        synchronized (lock) {
                            cachedAds.addAll(list);
                        }
                    }
                }

                @Override
                public void onNativeFail(NativeErrorCode nativeErrorCode) {
                }
            });
        }
        if (requestParams == null) {
            requestParams = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
        }
        baiduNative.makeRequest(requestParams);
    }

    /**
     * Returns the oldest cached ad, or null. With 3 cached it returns one and, since 2 remain,
     * requests nothing. With 2 cached it returns one, leaves 1 and requests more. An empty cache
     * returns null but still starts a request, so a later call can succeed.
     */
    public NativeResponse takeAd() {
        synchronized (lock) {
            NativeResponse response = null;
            if (cachedAds.size() == 0) {
                requestAd();
            } else {
                response = cachedAds.removeFirst();
                if (cachedAds.size() < 2) {
                    requestAd();
                }
            }
            return response;
        }
    }

    public int cachedCount() {
        synchronized (lock) {
            return cachedAds.size();
        }
    }

    /**
     * 缓存中没有广告但仍要显示时，直接请求，第一个交给回调，其余放入缓存
     */
    public void loadAd(Context ctx, String appsid, final AdLoadCallback cb) {
        if (cb == null) {
            return;
        }
        if (ctx == null || appsid == null) {
            cb.onAdReady(null, false);
            return;
        }
        // A fresh client is made for each call, separate from this manager's own baiduNative and
        // slot. Only the cache it fills is shared.
        BaiduNative bn = new BaiduNative(ctx, appsid, new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                hasAdLoaded = true;
                if (list != null && list.size() > 0) {
                    // The callback runs before the rest are cached. With a one-ad result,
                    // subList(1, 1) is empty and nothing is cached. A null or empty list, or a
                    // failure path that never reaches onNativeLoad, gives no success callback
                    // here.
                    cb.onAdReady(list.get(0), true);
                    synchronized (lock) {
                        cachedAds.addAll(list.subList(1, list.size()));
                    }
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                cb.onAdReady(null, false);
            }
        });
        bn.makeRequest(new RequestParameters.Builder().downloadAppConfirmPolicy(1).build());
    }

    public interface AdLoadCallback {
        void onAdReady(NativeResponse response, boolean loaded);
    }
}
