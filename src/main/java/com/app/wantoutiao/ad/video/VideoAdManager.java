/*
 * Keeps a queue of Baidu video ads for one slot id and registers each manager in the static
 * instances map under that id. The constructor builds the SDK object and sends a first request,
 * and its onAdLoad listener appends results to the queue and sets the shared hasAdLoaded flag.
 * takeAd hands out the oldest queued ad and requests more when fewer than two remain. loadAd makes
 * a one-off request whose first ad goes to the caller and whose remaining ads join the queue.
 */
package com.app.wantoutiao.ad.video;

import android.content.Context;

import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobad.nativevideo.BaiduVideoNative;
import com.baidu.mobad.nativevideo.BaiduVideoResponse;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 管理百度的视频广告
 */
public class VideoAdManager {

    /**
     * Static map from slot id to manager; creating a second manager for the same id replaces the
     * first entry.
     */
    public static HashMap<String, VideoAdManager> instances = new HashMap<String, VideoAdManager>();
    private Context context;

    public VideoAdManager(Context context, String appsid) {
        this.context = context;
        instances.put(appsid, this);
        this.initNative(this.context, appsid);
    }

    private BaiduVideoNative videoNative;
    private RequestParameters requestParams;

    private String slotId;
    private LinkedList<BaiduVideoResponse> cachedAds = new LinkedList<BaiduVideoResponse>();
    private Object lock = new Object();

    private void initNative(Context context, String appsid) {
        this.slotId = appsid;
        videoNative = new BaiduVideoNative(context, appsid, new BaiduVideoNative.BaiduVideoNetworkListener() {
            @Override
            public void onAdLoad(List<BaiduVideoResponse> list) {
                // Set on any successful load, even an empty list, and shared by every manager
                // because it is static.
                hasAdLoaded = true;
                if (list != null && list.size() > 0) {
                    cachedAds.addAll(list);
                }
            }

            @Override
            public void onAdFail(NativeErrorCode nativeErrorCode) {
            }
        });

        // 设置请求参数
        requestParams = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
        // 发送请求
        videoNative.makeRequest(requestParams);
    }

    /**
     * 请求广告数据
     */
    public void requestAd() {

        // After the constructor both the SDK object and the parameters already exist, so normally
        // this only sends another request with them.
        if (videoNative == null) {
            videoNative = new BaiduVideoNative(context, slotId, new BaiduVideoNative.BaiduVideoNetworkListener() {
                @Override
                public void onAdLoad(List<BaiduVideoResponse> list) {
                    hasAdLoaded = true;
                    if (list != null && list.size() > 0) {
                        cachedAds.addAll(list);
                    }
                }

                @Override
                public void onAdFail(NativeErrorCode nativeErrorCode) {
                }
            });
        }
        if (requestParams == null) {

            // 设置请求参数
            requestParams = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
        }

        // 发送请求
        videoNative.makeRequest(requestParams);
    }

    public BaiduVideoResponse takeAd() {
        synchronized (lock) {
            BaiduVideoResponse response = null;
            // An empty queue returns null and triggers a request whose ads serve later calls. With
            // three ads queued, one call returns the first and leaves two without requesting, and
            // the next call leaves one, which triggers requestAd.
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
        // Reads the size under the same lock that takeAd uses.
        synchronized (lock) {
            return cachedAds.size();
        }
    }

    /**
     * 有的时候,没有得到缓存的广告,但是仍然要显示,此时通过该接口
     */
    public void loadAd(Context ctx, String appsid, AdLoadCallback cb) {
        // A null callback means nothing happens; a null context or id reports onAdReady(null,
        // false) at once.
        if (cb == null) {
            return;
        }
        if (ctx == null || appsid == null) {
            cb.onAdReady(null, false);
            return;
        }
        // This uses a separate SDK object and the appsid argument, not the field or slotId. The
        // callback runs only for a non-empty list; e.g. three ads send the first to the caller and
        // queue the other two.
        BaiduVideoNative videoNative = new BaiduVideoNative(ctx, appsid, new BaiduVideoNative.BaiduVideoNetworkListener() {
            @Override
            public void onAdLoad(List<BaiduVideoResponse> list) {
                if (list != null && list.size() > 0) {
                    cb.onAdReady(list.get(0), true);
                    cachedAds.addAll(list.subList(1, list.size()));
                }
            }

            @Override
            public void onAdFail(NativeErrorCode nativeErrorCode) {
            }
        });
        // 设置请求参数
        videoNative.makeRequest(new RequestParameters.Builder().downloadAppConfirmPolicy(1).build());


    }


    /**
     * Set by the queue listeners only, not by the one-off listener in loadAd.
     */
    public static boolean hasAdLoaded = false;

    public static interface AdLoadCallback {
        public void onAdReady(BaiduVideoResponse response, boolean loaded);
    }

}
