/*
 * Base for ad preloaders: holds the slot id, context and the shared queue fetched ads go into, and
 * load hands off to the subclass's fetchAds only when all three are present.
 */
package com.app.wantoutiao.ad;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedList;

/**
 * 广告预加载的基类：为一个 adId 请求广告，得到的广告放入共享的缓存队列
 */
public abstract class AdLoaderBase<T> {
    protected int id;
    protected Context context;
    protected String adId;
    protected LinkedList<T> ads;

    public AdLoaderBase(int id, Context context, String adId, LinkedList<T> ads) {
        this.id = id;
        this.context = context;
        this.adId = adId;
        this.ads = ads;
    }

    /**
     * 发起一次请求
     */
    public void load() {
        if (context == null || TextUtils.isEmpty(adId) || ads == null) {
            return;
        }
        fetchAds();
    }

    public int getAdCount() {
        // A missing queue counts as 0 ads.
        return ads != null ? ads.size() : 0;
    }

    /**
     * 子类向各自的广告 SDK 请求广告，结果加入 ads
     */
    protected abstract void fetchAds();
}
