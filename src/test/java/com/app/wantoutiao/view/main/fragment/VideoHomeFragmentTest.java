/*
 * Opens the main screen's video tab and checks its channel strip and the feeds behind it.
 * openVideoTab clicks the tab button, then returns the first VideoHomeFragment in the activity's
 * fragment manager, or throws AssertionError when there is none; the hot-news test reuses it.
 * Feeds are read through NewsListFragmentTest.feed, which waits until the channel's list has
 * loaded.
 */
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
        // the video channels of the start-up channel list
        LinearLayout strip = (LinearLayout) video.getView().findViewById(R.id.mRadioGroup_content);
        assertEquals(2, strip.getChildCount());
        assertEquals("搞笑", ((TextView) strip.getChildAt(1)).getText().toString());
        // Channel "28" is shown first, without any tap on the strip.
        assertEquals(Arrays.asList("110", "111", "109"), ids(NewsListFragmentTest.feed(video, "28").getNewsList()));
        // Clicking the strip's second entry must mark it selected and bring up channel "29", whose
        // feed holds the last two items of channel 28's feed.
        strip.getChildAt(1).performClick();
        assertTrue(strip.getChildAt(1).isSelected());
        assertEquals(Arrays.asList("111", "109"), ids(NewsListFragmentTest.feed(video, "29").getNewsList()));
    }
}
