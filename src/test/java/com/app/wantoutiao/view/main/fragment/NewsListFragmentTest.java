package com.app.wantoutiao.view.main.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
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
        final NewsListFragment[] feed = new NewsListFragment[1];
        AppHost.runUntil(30000, () -> {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof NewsListFragment && channelId.equals(f.getArguments().getString("id"))) {
                    feed[0] = (NewsListFragment) f;
                }
            }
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
        List<?> feed = channel.getNewsList();
        // the first page of 推荐, newest first, under the carousel; 热点 has its own
        assertEquals(Arrays.asList("103", "108", "101"), ids(feed));
        ListView list = (ListView) channel.getView().findViewById(android.R.id.list);
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(Arrays.asList("101", "107"), ids(feed(home, "2").getNewsList()));

        // flung to its end, the list loads the next page
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) f.get(list);
        scroll.onScroll(list, 0, list.getCount(), list.getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.runUntil(30000, () -> feed.size() == 6);
        assertEquals(Arrays.asList("103", "108", "101", "102", "105", "107"), ids(feed));

        // tapping the news tab again refreshes: newer items on top, then a "load more" row; then none are left
        main.findViewById(R.id.main_news_btn).performClick();
        AppHost.runUntil(30000, () -> feed.size() == 9);
        assertEquals(Arrays.asList("109", "112", "more", "103"), ids(feed).subList(0, 4));
        TextView notify = (TextView) channel.getView().findViewById(R.id.tv_notify);
        assertEquals("推荐引擎有2条新数据", notify.getText().toString());
        AppHost.run(1000); // a second tap within 500 ms is ignored
        main.findViewById(R.id.main_news_btn).performClick();
        AppHost.runUntil(30000, () -> "没有更多内容了".equals(notify.getText().toString()));
        assertEquals(9, feed.size());

        MainStarter.clearStarted();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent video = MainStarter.started(VideoDetailActivity.class);
        assertEquals("109", video.getStringExtra("parameter1"));
        assertEquals("1", video.getStringExtra("parameter2"));
        assertFalse(list.getAdapter().getView(1, null, list).findViewById(R.id.desc).isEnabled());
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        assertEquals("103", MainStarter.started(NewsDetailActivity.class).getStringExtra("parameter1"));
    }
}
