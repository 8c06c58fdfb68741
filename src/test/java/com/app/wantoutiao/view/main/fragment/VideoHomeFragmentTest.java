package com.app.wantoutiao.view.main.fragment;

import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.main.MainStarter;

import org.junit.Test;

import java.util.Arrays;

import static com.app.wantoutiao.view.main.MainStarter.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VideoHomeFragmentTest extends AppTest {

    public static VideoHomeFragment openVideoTab(MainActivity main) {
        main.findViewById(R.id.main_video_btn).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoHomeFragment) {
                return (VideoHomeFragment) f;
            }
        }
        throw new AssertionError("no video tab");
    }

    @Test
    public void videoTabShowsTheChannelsAndTheirFeeds() {
        VideoHomeFragment video = openVideoTab(MainStarter.startMain());
        // the channel list of the news tab (ChannelManager.getChannels)
        LinearLayout strip = (LinearLayout) video.getView().findViewById(R.id.mRadioGroup_content);
        assertEquals(6, strip.getChildCount());
        assertEquals("娱乐", ((TextView) strip.getChildAt(4)).getText().toString());
        assertEquals(Arrays.asList("103", "108", "101"), ids(NewsListFragmentTest.feed(video, "1").getNewsList()));
        strip.getChildAt(4).performClick();
        assertTrue(strip.getChildAt(4).isSelected());
        assertEquals(Arrays.asList("106", "105"), ids(NewsListFragmentTest.feed(video, "5").getNewsList()));
    }
}
