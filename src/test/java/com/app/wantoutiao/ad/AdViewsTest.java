/*
 * Checks that ad views built by the app show a loaded ad and report clicks to the server. Each
 * test logs in a new account and hosts the views in a bare Activity; the server records that
 * account's click reports in adLogs. The helpers build an ad row as the exit dialog builds it,
 * wait on the looper for the ad's title, and tap a view then wait for one new log entry. Other
 * tests cover the page ad views, the feed loader's cache and the video preroll countdown.
 */
package com.app.wantoutiao.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.feed2.TouTiaoAdLoader;
import com.app.wantoutiao.ad.video.VideoAdView;
import com.app.wantoutiao.adapter.ExitDialogAdapter;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.bean.ad.NativeAdVideo;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class AdViewsTest extends AppTest {

    private ServerState.Account user;
    private Activity activity;

    @Before
    public void loggedIn() {
        user = AppHost.newUser();
        // A bare Activity gives the ad views a context and a window without any app screen of its
        // own.
        activity = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), Activity.class));
    }

    private static NativeAd ad(String json) {
        return new Gson().fromJson(json, NativeAd.class);
    }

    /** The exit dialog's ad row, its rows built as MainActivity.handleBackPress builds them. */
    private View exitDialogAdRow(NativeAd nativeAd) {
        // The ad row sits between two news rows, so getView(1) builds it through the adapter's ad
        // path, not through list layout.
        List<NewsEntity> items = new ArrayList<NewsEntity>();
        items.add(new Gson().fromJson("{\"articleId\":\"101\",\"articleTitle\":\"新闻一\"}", NewsEntity.class));
        NewsEntity row = new NewsEntity();
        row.setNativeAd(nativeAd);
        items.add(row);
        items.add(new Gson().fromJson("{\"articleId\":\"102\",\"articleTitle\":\"新闻二\"}", NewsEntity.class));
        ListView list = new ListView(activity);
        // Set as content so the list, the ad row's parent, is attached to the activity's window.
        activity.setContentView(list);
        ExitDialogAdapter adapter = new ExitDialogAdapter(items, activity, "1");
        list.setAdapter(adapter);
        return adapter.getView(1, null, list);
    }

    /** The ad's title once its network answered. */
    private static String shownTitle(final View adView) {
        // Waits up to five seconds for both a visible view and a non-empty ad_name.
        AppHost.runUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adView.getVisibility() == View.VISIBLE
                        && ((TextView) adView.findViewById(R.id.ad_name)).getText().length() > 0;
            }
        });
        return ((TextView) adView.findViewById(R.id.ad_name)).getText().toString();
    }

    /** Taps the ad and returns what the stand-in logged for it. */
    private String clickLog(View adView) {
        // The new entry's index equals the old size, so it is read at index before once the list
        // has grown.
        final int before = user.adLogs.size();
        adView.performClick();
        AppHost.runUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.adLogs.size() > before;
            }
        });
        return user.adLogs.get(before);
    }

    @Test
    public void feedAdOfEachNetworkShowsInTheExitDialogAndLogsItsClick() {
        // Baidu (9), GDT (13) and Pangle (31) in their two styles, Sogou (32)
        String[][] ads = {{"9", "1"}, {"9", "2"}, {"13", "1"}, {"13", "2"}, {"31", "1"}, {"31", "2"}, {"32", "1"}};
        // Each round builds a new row. For example, i = 2 uses slot-13-1 with serialId 702,
        // expects the title 广告 slot-13-1, and expects the log entry 702||.
        for (int i = 0; i < ads.length; i++) {
            String slot = "slot-" + ads[i][0] + "-" + ads[i][1];
            View row = exitDialogAdRow(ad("{\"adType\":\"" + ads[i][0] + "\",\"adId\":\"" + slot
                    + "\",\"serialId\":\"70" + i + "\",\"style\":\"" + ads[i][1] + "\"}"));
            assertEquals("广告 " + slot, shownTitle(row));
            assertEquals("70" + i + "||", clickLog(row));
        }
    }

    @Test
    public void ownAdShowsItsTitleAndImageAndOpensItsPage() {
        // Type 5 carries its own title, jump URL and image rather than an ad id to load.
        View row = exitDialogAdRow(ad("{\"adType\":\"5\",\"adId\":\"own-1\",\"serialId\":\"7105\",\"title\":\"自营推广\","
                + "\"jumpUrl\":\"http://127.0.0.1/web/ad/7105\",\"thumbList\":[\"http://127.0.0.1/img/4a90e2.png\"]}"));
        assertEquals("自营推广", shownTitle(row));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_logo).getVisibility());
        assertEquals("7105||", clickLog(row));
        // The click also starts WebActivity with the ad's jumpUrl as the url extra.
        Intent page = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/web/ad/7105", page.getStringExtra("url"));
    }

    @Test
    public void pageAdsOfTheTaskAndDetailScreensShowOnceLoaded() {
        // as TaskActivity and NewsDetailActivity show them: the slot's ads merged, then its view
        String[][] ads = {{"9", "5", "bd-banner"}, {"9", "6", "bd-native"}, {"13", "1", "gdt-page"}};
        for (int i = 0; i < ads.length; i++) {
            // Given rates 1 because mergeAdList returns null for a slot whose only ad has weight
            // zero.
            NativeAd slot = AdUtils.mergeAdList(Collections.singletonList(ad("{\"adType\":\"" + ads[i][0]
                    + "\",\"adId\":\"" + ads[i][2] + "\",\"serialId\":\"71" + i + "\",\"rates\":1,\"style\":\"" + ads[i][1] + "\"}")));
            View view = AdUtils.createActivityAdView(activity, slot, null);
            // The view stays hidden until its ad has loaded.
            assertEquals(View.GONE, view.getVisibility());
            assertEquals("广告 " + ads[i][2], shownTitle(view));
            assertEquals("71" + i + "||", clickLog(view));
        }
    }

    @Test
    public void feedAdLoadedForTheViewIsNotServedAgainFromTheCache() {
        // as TouTiaoFeedStyleOneView.loadAd asks when the cache had nothing for it
        final TouTiaoAdLoader loader = new TouTiaoAdLoader(activity, ad("{\"adType\":\"31\",\"adId\":\"tt-direct\",\"style\":\"1\"}"));
        // First waits until the loader's own cache holds at least one ad.
        AppHost.runUntil(5000, () -> loader.getLoadedCount() > 0);
        final TTFeedAd[] shown = new TTFeedAd[1];
        // The callback keeps the ad handed over for the view, so it can be compared with what the
        // cache serves later.
        loader.loadFeedAd(activity, "tt-direct", (feedAd, loaded) -> shown[0] = feedAd);
        AppHost.runUntil(5000, () -> shown[0] != null);
        // Empties the cache through getAd, and every ad it serves must differ from the one shown;
        // the loop ends when the loaded count reaches zero.
        while (loader.getLoadedCount() > 0) {
            assertNotSame(shown[0], loader.getAd());
        }
    }

    @Test
    public void videoAdsTakeTheirOwnSlotAndCountDownOnce() {
        Gson gson = new Gson();
        // a tail ad alone is no preroll; a head ad with none cached is loaded and shown
        VideoAdView tailOnly = AdUtils.bindVideoAd(activity, gson.fromJson(
                "{\"tail\":{\"adId\":\"v-tail\"},\"insertAdTime\":\"3\"}", NativeAdVideo.class), null);
        final VideoAdView head = AdUtils.bindVideoAd(activity, gson.fromJson(
                "{\"head\":{\"adId\":\"v-head\"},\"tail\":{\"adId\":\"v-tail\"},\"insertAdTime\":\"3\"}", NativeAdVideo.class), null);
        // The view bound with a head ad must get an ad; the tail-only one is checked afterwards.
        AppHost.runUntil(5000, head::hasAd);
        assertFalse(tailOnly.hasAd());
        // shown again: a 3 s countdown, then the ad hides
        long start = SystemClock.uptimeMillis();
        head.showAd();
        // showAd puts the configured insertAdTime of 3 into the countdown text at once.
        assertEquals("3", ((TextView) head.findViewById(R.id.timecount)).getText().toString());
        // Allows up to ten seconds of real time for the countdown to finish and the view to hide.
        AppHost.runUntil(10000, () -> head.getVisibility() == View.GONE);
        // SystemClock here follows the looper clock that AppHost.step advances, so this requires
        // at least 4000 ms of looper time between showAd and the hide.
        assertTrue(SystemClock.uptimeMillis() - start >= 4000);
    }
}
