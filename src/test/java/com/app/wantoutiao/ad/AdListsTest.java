/*
 * Checks how AdUtils places ads in the news feed, using data parsed with Gson from JSON shaped
 * like a feed page. One test covers fixed ad articles on the first page and weighted random ads
 * merged by position on pull-down. The other covers how mergeAdList picks one ad by weight.
 */
package com.app.wantoutiao.ad;

import android.support.v4.util.ArrayMap;

import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.bean.news.NewsList;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AdListsTest extends AppTest {

    /** A page of the news feed with its ad configs, read as the app reads NEWS_LIST_URL's data. */
    private static NewsList page(String ads) {
        // The articles get the ids "1" to "6" and type "1", so any other id in the list after
        // insertion is an ad.
        StringBuilder news = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            news.append(i > 1 ? "," : "").append("{\"articleId\":\"").append(i).append("\",\"articleType\":\"1\"}");
        }
        return new Gson().fromJson("{\"newsList\":[" + news + "]," + ads + "}", NewsList.class);
    }

    @Test
    public void feedTakesAdArticlesAtTheirPositionsAndRandomAdsOnPullDown() {
        // first page (NewsListFragment.insertAds): the position map of the ad configs and ad articles
        NewsList first = page("\"adConfig\":[{\"adType\":\"13\",\"adId\":\"gdt-1\",\"serialId\":\"1\",\"adPosition\":4}],"
                + "\"adArcList\":[{\"articleId\":\"ad-1\",\"articleType\":\"1\",\"articleTitle\":\"推广\",\"adPosition\":2}]");
        ArrayMap<Integer, NewsEntity> map = AdUtils.buildAdPositionMap(first.getAdConfig(), first.getAdArcList());
        List<NewsEntity> data = first.getNewsList();
        AdUtils.insertAds(data, map, 4, 2, 0, first.getCircleNum(), first.getRealCircleAd());
        // An adPosition of 2 means the second row: ad-1 lands at index 1, between articles 1 and
        // 2.
        assertEquals("ad-1", data.get(1).getArticleId());
        assertEquals("1", data.get(0).getArticleId());
        assertEquals("2", data.get(2).getArticleId());

        // pull-down (NewsListFragment.insertRandomAds): ads of one position merged into one row whose
        // candidates are picked by weight, the heavier one shown first; keys negative and distinct
        NewsList pulled = page("\"randAdConfig\":[{\"adType\":\"13\",\"adId\":\"gdt-2\",\"serialId\":\"2\",\"rates\":10,\"adPosition\":2},"
                + "{\"adType\":\"31\",\"adId\":\"tt-2\",\"serialId\":\"3\",\"rates\":30,\"adPosition\":2},"
                + "{\"adType\":\"32\",\"adId\":\"sg-2\",\"serialId\":\"4\",\"rates\":10,\"adPosition\":5}]");
        data = pulled.getNewsList();
        AdUtils.insertRandomAds(data, pulled.getRandAdConfig(), 6, 0);
        // Six articles plus one row per distinct adPosition (2 and 5) gives eight.
        assertEquals(8, data.size());
        NativeAd merged = data.get(1).getNativeAd();
        // Types 13 and 31 share position 2; the weight-30 type 31 is shown, and both configs stay
        // in the row's candidate list.
        assertEquals("31", merged.getAdType());
        assertEquals(2, merged.getAdIdBeanList().size());
        // adPosition 5 ends up at index 4, after the position-2 row has shifted the later articles
        // down.
        assertEquals("32", data.get(4).getNativeAd().getAdType());
        assertEquals(AdUtils.ARTICLE_TYPE_AD, data.get(4).getArticleType());
        assertTrue(merged.getAdKey() < 0 && data.get(4).getNativeAd().getAdKey() < 0);
        assertTrue(merged.getAdKey() != data.get(4).getNativeAd().getAdKey());
    }

    @Test
    public void adsArePickedByWeight() {
        Gson gson = new Gson();
        List<NativeAd> slot = java.util.Arrays.asList(
                gson.fromJson("{\"adType\":\"13\",\"adId\":\"a\",\"rates\":0}", NativeAd.class),
                gson.fromJson("{\"adType\":\"9\",\"adId\":\"b\",\"rates\":100}", NativeAd.class));
        // An ad with weight zero is not picked here, so b wins with the only non-zero weight, 100.
        assertEquals("b", AdUtils.mergeAdList(slot).getAdId());
        // nothing with a weight: no ad
        assertNull(AdUtils.mergeAdList(java.util.Collections.singletonList(
                gson.fromJson("{\"adType\":\"13\",\"adId\":\"c\",\"rates\":0}", NativeAd.class))));
    }
}
