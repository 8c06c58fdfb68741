/*
 * Drives the hot-news screen, reached from the video tab's left icon, and checks its rows against
 * an expected list built here. Each served item is sorted into today or yesterday by comparing its
 * age in hours with the seconds elapsed since local midnight, and each non-empty day gets a header
 * label. It then checks that a header row opens nothing, that a news row opens that news, and that
 * a pull-down refresh against a failing path stops refreshing. The server property is changed for
 * that last step, so the server is started again at the end.
 */
package com.app.wantoutiao.view.main.activity;

import android.content.Intent;
import android.widget.ListView;

import com.app.utils.pulltorefresh.PullToRefreshListView;
import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.view.main.MainStarter;
import com.app.wantoutiao.view.main.fragment.VideoHomeFragmentTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HotNews24HoursActivityTest extends AppTest {

    @Test
    public void todayAndYesterdayFromTheVideoTab() {
        // Clearing what was started first lets started() below match only the launch that the
        // icon's click causes.
        MainStarter.clearStarted();
        VideoHomeFragmentTest.openVideoTab(MainStarter.startMain()).getView().findViewById(R.id.icon_left).performClick();
        HotNews24HoursActivity hot = (HotNews24HoursActivity) AppHost.launch(MainStarter.started(HotNews24HoursActivity.class));
        ListView list = (ListView) hot.findViewById(android.R.id.list);
        // The list fills asynchronously, so the expected rows are built only once the adapter has
        // items.
        AppHost.runUntil(30000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // the data file's items of the last two days, by their age in hours, newest first, under their day
        Calendar now = Calendar.getInstance();
        // Seconds since local midnight. For example, at 06:30:00 this is 23400, so item 110 (5 h =
        // 18000 s) counts as today, and item 103 (20 h = 72000 s) counts as yesterday because
        // 72000 ≤ 23400 + 86400.
        int since = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        List<String> today = new ArrayList<String>();
        List<String> yesterday = new ArrayList<String>();
        String[] ids = {"110", "103", "108", "111", "106", "104"};
        int[] hours = {5, 20, 26, 27, 28, 30};
        for (int i = 0; i < ids.length; i++) {
            (hours[i] * 3600 <= since ? today : hours[i] * 3600 <= since + 86400 ? yesterday : new ArrayList<String>()).add(ids[i]);
        }
        if (!today.isEmpty()) {
            // Labels are added only for days that have items: "今天" goes at the front, and "昨天"
            // comes right before yesterday's ids, so "today" ends up holding the whole expected
            // sequence.
            today.add(0, "今天");
        }
        if (!yesterday.isEmpty()) {
            today.add("昨天");
            today.addAll(yesterday);
        }
        List<NewsEntity> rows = new ArrayList<NewsEntity>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((NewsEntity) list.getAdapter().getItem(i));
        }
        assertEquals(today, MainStarter.ids(rows));

        // a day's row opens nothing; a news row opens it, from the hot news ("9")
        list.performItemClick(null, 0, 0);
        // When the list has any items, position 0 is always a day header, so clicking it must
        // start no activity.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        list.performItemClick(null, 1, 1);
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Index 1 is the first news id after the opening header.
        assertEquals(today.get(1), opened.getStringExtra("parameter1"));
        assertEquals("9", opened.getStringExtra("parameter2"));

        // a pull-down refresh whose request fails ends
        PullToRefreshListView pull = (PullToRefreshListView) hot.findViewById(R.id.prlv_listview);
        // Pointing the client at a path the server does not serve makes the refresh request fail;
        // the wait then proves the spinner stops instead of spinning on.
        System.setProperty(HttpClient.SERVER_PROPERTY, AppHost.server.url() + "/offline");
        pull.setRefreshing();
        AppHost.runUntil(10000, () -> !pull.isRefreshing());
        // Called once the failed refresh has ended, after the server property was pointed
        // elsewhere.
        AppHost.startServer();
    }
}
