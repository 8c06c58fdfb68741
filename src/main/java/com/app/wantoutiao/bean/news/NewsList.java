/*
 * Holds one page of a news feed: the article rows, the carousel rows, the column categories and
 * several ad configurations, all returned as stored. getRealCircleAd wraps the single circle ad
 * config in a one-item list, passes it to AdUtils.mergeAdList and returns whatever that gives
 * back.
 */
package com.app.wantoutiao.bean.news;

import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.bean.ad.NativeAd;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 新闻列表
 */
public class NewsList implements Serializable {

    private List<NewsEntity> newsList;
    private List<NewsEntity> carouselList;
    private List<VideoChannel> columnCateList;
    private List<NativeAd> adConfig;
    private List<NewsEntity> adArcList;
    private List<NativeAd> randAdConfig;
    /**
     * Primitive int, so it reads 0 when absent.
     */
    private int circleNum;
    private NativeAd circleAdConfig;

    public List<NewsEntity> getNewsList() {
        return newsList;
    }

    public List<NewsEntity> getCarouselList() {
        return carouselList;
    }

    public List<VideoChannel> getColumnCateList() {
        return columnCateList;
    }

    public List<NativeAd> getAdConfig() {
        return adConfig;
    }

    public List<NewsEntity> getAdArcList() {
        return adArcList;
    }

    public List<NativeAd> getRandAdConfig() {
        return randAdConfig;
    }

    public int getCircleNum() {
        return circleNum;
    }

    public NativeAd getCircleAdConfig() {
        return circleAdConfig;
    }

    /**
     * 循环位广告：按权重从它的候选中选定一个
     */
    public NativeAd getRealCircleAd() {
        // With no circle config there is no circle ad: null is returned before AdUtils is called.
        if (circleAdConfig == null) {
            return null;
        }
        // Collections.singletonList gives a fixed one-element list, so the list passed in cannot
        // grow or shrink.
        return AdUtils.mergeAdList(Collections.singletonList(circleAdConfig));
    }
}
