/*
 * Exercises the main screen's news feed through the fragments and adapter that the app builds.
 * feed() polls the tab's child fragments for the NewsListFragment whose "id" argument is the
 * channel, until its list has loaded and no refresh is running. The test holds the fragment's live
 * list and watches it grow: first page, refresh on re-tapping the tab (new items, an ad, a "more"
 * row), page 2 when scrolled to the end, and "none left" on tapping "more". It then opens items by
 * adapter position, where the carousel header shifts each feed index by one. Finally it checks
 * that removing the tab's fragment stops the carousel.
 */
package com.app.wantoutiao.view.main.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utils.pulltorefresh.PullToRefreshListView;
import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.main.MainStarter;
import com.app.wantoutiao.view.newsdetail.NewsDetailActivity;
import com.app.wantoutiao.view.newsdetail.VideoDetailActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static com.app.wantoutiao.view.main.MainStarter.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class NewsListFragmentTest extends AppTest {

    /** The channel's list in the tab, once its items have come. */
    static NewsListFragment feed(Fragment tab, String channelId) {
        // A one-element array holds the result, because a lambda can only capture effectively
        // final locals; the scan repeats on every poll, so a fragment attached later is still
        // found.
        final NewsListFragment[] feed = new NewsListFragment[1];
        AppHost.runUntil(30000, () -> {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof NewsListFragment && channelId.equals(f.getArguments().getString("id"))) {
                    feed[0] = (NewsListFragment) f;
                }
            }
            // The feed counts as ready only with a non-null list and no refresh running; otherwise
            // a request still in flight could change the list after it is returned.
            return feed[0] != null && feed[0].getNewsList() != null
                    && !((PullToRefreshListView) feed[0].getView().findViewById(R.id.prlv_listview)).isRefreshing();
        });
        return feed[0];
    }

    @Test
    public void channelFeedPagesRefreshesAndOpensItems() throws Exception {
        MainActivity main = MainStarter.startMain();
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        NewsListFragment channel = feed(home, "1");
        // Kept as a live reference: the later waits poll its size, which works only because the
        // fragment adds to this same list.
        List<?> feed = channel.getNewsList();
        // the first page of 推荐, newest first, under the carousel; 热点 has its own
        assertEquals(Arrays.asList("103", "108", "101"), ids(feed));
        ListView list = (ListView) channel.getView().findViewById(android.R.id.list);
        // The single header is the carousel; it takes adapter position 0.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(Arrays.asList("101", "107"), ids(feed(home, "2").getNewsList()));

        // tapping the news tab again refreshes: the channel's last items on top with the ad its config places,
        // then the "more" row
        main.findViewById(R.id.main_news_btn).performClick();
        // The 3 first-page items grow to 8: 107, 109, the ad and 112 on top, then the "more" row,
        // then the old 103, 108 and 101.
        AppHost.runUntil(30000, () -> feed.size() == 8);
        assertEquals(Arrays.asList("107", "109", "ad", "112", "more", "103", "108", "101"), ids(feed));
        // Adapter position 3 is feed index 2 (the ad), because the header takes position 0;
        // likewise, position 5 is index 4, the "more" row.
        View ad = list.getAdapter().getView(3, null, list);
        // The ad's name is filled asynchronously, so the test polls the view it got back.
        AppHost.runUntil(5000, () -> "广告 tt-feed-1".equals(((TextView) ad.findViewById(R.id.ad_name)).getText().toString()));
        View more = list.getAdapter().getView(5, null, list);
        assertEquals("上次看到这里，点击刷新", ((TextView) more.findViewById(R.id.title)).getText().toString());

        // flung to its end, the list loads page 2 as ever (107 it has already)
        feed(home, "1");
        // Reads AbsListView's private scroll listener by reflection, so the list's end-of-list
        // logic can be driven without a real fling.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) f.get(list);
        // First visible 0 with visible count equal to the total marks the last row as visible; the
        // idle state that follows starts the next page.
        scroll.onScroll(list, 0, list.getCount(), list.getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.runUntil(30000, () -> feed.size() == 10);
        // Only 102 and 105 are added, at indices 8 and 9, so the size goes from 8 to exactly 10.
        assertEquals(Arrays.asList("102", "105"), ids(feed).subList(8, 10));

        // tapping the "more" row refreshes again: none are left
        TextView notify = (TextView) channel.getView().findViewById(R.id.tv_notify);
        // Position 5 is the "more" row; the refresh it starts finds nothing new, which the notify
        // text reports.
        list.performItemClick(more, 5, 5);
        AppHost.runUntil(30000, () -> "没有更多内容了".equals(notify.getText().toString()));
        assertEquals(10, feed.size());

        MainStarter.clearStarted();
        // Position 2 is feed index 1, which is 109, a video, so the video detail screen starts.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent video = MainStarter.started(VideoDetailActivity.class);
        assertEquals("109", video.getStringExtra("parameter1"));
        assertEquals("1", video.getStringExtra("parameter2"));
        // Once opened, the item's row is redrawn with its desc view disabled.
        assertFalse(list.getAdapter().getView(2, null, list).findViewById(R.id.desc).isEnabled());
        // Position 6 is feed index 5, which is 103, a news item, so the news detail screen starts.
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
        assertEquals("103", MainStarter.started(NewsDetailActivity.class).getStringExtra("parameter1"));

        // the news tab's page removed, as a reload of the main screen does: its carousel stops turning
        ViewPager carousel = (ViewPager) list.getAdapter().getView(0, null, list).findViewById(R.id.head_vp);
        main.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        // The page is read after the removal; 6 seconds of run time must then pass without it
        // changing.
        int page = carousel.getCurrentItem();
        AppHost.run(6000);
        assertEquals(page, carousel.getCurrentItem());
    }
}
