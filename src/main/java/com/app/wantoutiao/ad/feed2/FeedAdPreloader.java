/*
 * Feed ad loader on top of AdLoaderBase that requests ads for its AdSlot and appends the results
 * to the list handed to the constructor. The TTAdNative is created lazily through AdSdkInitializer
 * on the first fetch and then reused. Each outcome is reported back to TouTiaoAdLoader using this
 * loader's id.
 */
package com.app.wantoutiao.ad.feed2;

import android.content.Context;

import com.app.wantoutiao.ad.AdLoaderBase;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.LinkedList;
import java.util.List;

public class FeedAdPreloader extends AdLoaderBase<TTFeedAd> {
    private TTAdNative adNative;
    private AdSlot adSlot;

    public FeedAdPreloader(int id, Context context, String adId, LinkedList<TTFeedAd> feedAds, AdSlot adSlot) {
        super(id, context, adId, feedAds);
        this.adSlot = adSlot;
    }

    @Override
    protected void fetchAds() {
        if (adNative == null) {
            adNative = AdSdkInitializer.getAdManager(context).createAdNative(context);
        }
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // On failure the id goes to TouTiaoAdLoader.refillPreloader, and nothing is added
                // to the list.
                TouTiaoAdLoader.refillPreloader(id);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // An empty or null result adds nothing but still unregisters the id.
                if (list != null && list.size() > 0) {
                    ads.addAll(list);
                }
                TouTiaoAdLoader.unregisterPreloader(id);
            }
        });
    }
}
