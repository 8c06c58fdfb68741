package com.app.wantoutiao.view.main.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utils.pulltorefresh.PullToRefreshListView;
import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.main.MainStarter;
import com.app.wantoutiao.view.newsdetail.NewsDetailActivity;
import com.app.wantoutiao.view.newsdetail.VideoDetailActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class NewsListFragmentTest extends AppTest {

    /** The channel's list of the main screen's news tab, once its items have come. */
    static NewsListFragment feed(final Fragment tab, final String channelId) {
        final NewsListFragment[] feed = new NewsListFragment[1];
        AppHost.runUntil(30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                    if (f instanceof NewsListFragment && channelId.equals(f.getArguments().getString("id"))
                            && ((NewsListFragment) f).getNewsList() != null) {
                        feed[0] = (NewsListFragment) f;
                    }
                }
                return feed[0] != null;
            }
        });
        return feed[0];
    }

    static List<String> ids(NewsListFragment feed) {
        List<String> ids = new ArrayList<String>();
        for (Object item : feed.getNewsList()) {
            NewsEntity news = (NewsEntity) item;
            ids.add("100".equals(news.getArticleType()) ? "more" : news.getArticleId());
        }
        return ids;
    }

    static void waitForSize(final NewsListFragment feed, final int size) {
        AppHost.runUntil(30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed.getNewsList().size() == size
                        && !((PullToRefreshListView) feed.getView().findViewById(R.id.prlv_listview)).isRefreshing();
            }
        });
    }

    /** The user flings the list to its end: the list's scroll listener sees the last row, then the list stop. */
    static void scrollToEnd(ListView list) throws Exception {
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) f.get(list);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        listener.onScroll(list, 0, list.getCount(), list.getCount());
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void channelFeedPagesRefreshesAndOpensItems() throws Exception {
        MainActivity main = MainStarter.startMain();
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        NewsListFragment feed = feed(home, "1");
        // first page of 推荐, newest first, under the carousel
        assertEquals(Arrays.asList("103", "108", "101"), ids(feed));
        ListView list = (ListView) feed.getView().findViewById(android.R.id.list);
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(Arrays.asList("101", "107"), ids(feed(home, "2")));

        scrollToEnd(list);
        waitForSize(feed, 6);
        assertEquals(Arrays.asList("103", "108", "101", "102", "105", "107"), ids(feed));

        // tapping the news tab again refreshes: the newer items go on top, with a "load more" row after them
        main.findViewById(R.id.main_news_btn).performClick();
        waitForSize(feed, 9);
        assertEquals(Arrays.asList("109", "112", "more", "103"), ids(feed).subList(0, 4));
        TextView notify = (TextView) feed.getView().findViewById(R.id.tv_notify);
        assertEquals("推荐引擎有2条新数据", notify.getText().toString());
        AppHost.run(1000); // a second tap within 500 ms is ignored
        main.findViewById(R.id.main_news_btn).performClick();
        AppHost.runUntil(30000, () -> "没有更多内容了".equals(notify.getText().toString()));
        assertEquals(9, feed.getNewsList().size());

        MainStarter.clearStarted();
        View row = list.getAdapter().getView(1, null, list);
        list.performItemClick(row, 1, 0);
        Intent video = MainStarter.started(VideoDetailActivity.class);
        assertEquals("109", video.getStringExtra("parameter1"));
        assertEquals("1", video.getStringExtra("parameter2"));
        assertFalse(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.desc)).isEnabled());
        list.performItemClick(row, 4, 0);
        assertEquals("103", MainStarter.started(NewsDetailActivity.class).getStringExtra("parameter1"));
    }
}
