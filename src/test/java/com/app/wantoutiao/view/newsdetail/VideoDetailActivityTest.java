/*
 * Robolectric tests for the video article screen opened for type "3": openVideo routes the item
 * through the shared open helper and waits until the title from the server is shown.
 * ShadowMediaPlayer knows a video only after MediaInfo has been added for its URL, so each test
 * adds it before opening the screen. One test plays the video in the app's player, moves to a
 * related video played in a WebView and waits for the watch reward, with pause and resume in
 * between; the other toggles the favourite and files a report from the share panel, checking both
 * against ReadingRoutes on the test server.
 */
package com.app.wantoutiao.view.newsdetail;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.videoplayer.JCVideoPlayerStandard;
import com.app.wantoutiao.videoplayer.VideoAutoPlayConfig;
import com.app.wantoutiao.videoplayer.VideoViewHolder;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import server.ReadingRoutes;
import server.ServerState;

import static org.junit.Assert.*;

/**
 * Video articles (VideoDetailActivity): the app's player on the video, related videos (one played in a
 * web page, which earns the video reward), the favourite, and a report from the share panel.
 */
public class VideoDetailActivityTest extends AppTest {

    static VideoDetailActivity openVideo(String id, String title) {
        VideoDetailActivity a = (VideoDetailActivity) NewsDetailActivityTest.open(id, "3", "1");
        // The title is filled only after the video's details come back from the server, so it
        // serves as the loaded signal.
        AppHost.runUntil(10000, () -> title.equals(((TextView) a.findViewById(R.id.tv_title)).getText().toString()));
        return a;
    }

    @Test
    public void watchVideoThenRelatedAndEarn() {
        ServerState.Account user = AppHost.newUser();
        int gold = user.gold;
        // the video file as the phone's media player finds it: 80 seconds long
        DataSource video = DataSource.toDataSource(AppHost.server.url() + "/video/109.mp4");
        // MediaInfo takes the duration and the preparation delay in milliseconds: 80000 and 100
        // here.
        ShadowMediaPlayer.addMediaInfo(video, new ShadowMediaPlayer.MediaInfo(80000, 100));
        VideoDetailActivity a = openVideo("109", "小猫学走路 憨态可掬");
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) a.findViewById(R.id.vps_videoplayer);
        // Playback goes through the MediaPlayer held by the VideoAutoPlayConfig singleton, so that
        // player's state and data source are checked.
        AppHost.runUntil(5000, () -> VideoAutoPlayConfig.getInstance().mediaPlayer.isPlaying());
        assertEquals(video, Shadows.shadowOf(VideoAutoPlayConfig.getInstance().mediaPlayer).getDataSource());
        assertSame(player, VideoViewHolder.getCurrentPlayer());
        assertTrue(player.isInPlay());

        ListView related = (ListView) a.findViewById(R.id.lv_aboutlist);
        assertEquals(2, related.getAdapter().getCount());
        // The order of the two related videos isn't fixed, so the row for article 111 is found
        // first.
        int at = "111".equals(((NewsEntity) related.getAdapter().getItem(0)).getArticleId()) ? 0 : 1;
        // performItemClick needs a row view, so one is built fresh from the adapter.
        related.performItemClick(related.getAdapter().getView(at, null, related), at, at);
        AppHost.runUntil(10000, () -> "街头魔术 现场观众惊呆了".equals(((TextView) a.findViewById(R.id.tv_title)).getText().toString()));
        // this one plays in a web page, and watching it earns the video reward
        assertEquals(View.GONE, player.getVisibility());
        WebView web = (WebView) a.findViewById(R.id.video_webview);
        assertEquals(AppHost.server.url() + "/video/111.mp4", Shadows.shadowOf(web).getLastLoadedUrl());
        // the viewer leaves for a moment and comes back: the watching time counts on
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        // The 10 gold watch reward is paid some seconds later, after the pause and resume, so this
        // polls for up to 15 seconds.
        AppHost.runUntil(15000, () -> user.gold == gold + 10);
        AppHost.run(300);
        assertEquals("阅读视频 +10金币", NewsDetailActivityTest.toast());
    }

    @Test
    public void favouriteAndReportVideo() {
        ServerState.Account user = AppHost.newUser();
        // A 185000 ms entry is registered so the player can prepare this video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppHost.server.url() + "/video/110.mp4"),
                new ShadowMediaPlayer.MediaInfo(185000, 100));
        VideoDetailActivity a = openVideo("110", "三分钟学会家常红烧肉");
        ReadingRoutes reading = ReadingRoutes.of(AppHost.server);
        a.findViewById(R.id.iv_collect).performClick();
        assertEquals("收藏成功", NewsDetailActivityTest.toast());
        // The toast appears before the request completes, so 1 second is allowed before reading
        // the server's favourites.
        AppHost.run(1000);
        assertTrue(reading.favourites(user.uid).contains("110"));
        // A second tap on the same button removes the favourite.
        a.findViewById(R.id.iv_collect).performClick();
        assertEquals("取消收藏", NewsDetailActivityTest.toast());
        AppHost.run(1000);
        assertFalse(reading.favourites(user.uid).contains("110"));

        // 举报 in the share panel
        a.findViewById(R.id.iv_share).performClick();
        // The share panel's report option opens the report dialog, which is then read as the
        // newest dialog.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.imageView_jubao).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((CheckBox) ((ViewGroup) dialog.findViewById(R.id.report_reasons)).getChildAt(0)).setChecked(true);
        dialog.findViewById(R.id.report_submit).performClick();
        // This screen's report is not awaited by dialog state; 1.5 seconds is allowed for the
        // request.
        AppHost.run(1500);
        List<ReadingRoutes.Report> reports = reading.reports();
        ReadingRoutes.Report r = reports.get(reports.size() - 1);
        assertEquals("110", r.objectId);
        // A report from a video carries page type "7" and report type "1".
        assertEquals("7", r.pageType);
        assertEquals("1", r.reportType);
    }
}
