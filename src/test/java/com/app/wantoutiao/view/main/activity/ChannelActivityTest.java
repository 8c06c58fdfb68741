/*
 * Edits the channel list in ChannelActivity and checks the home tab strip afterwards. Taps on
 * user-grid items move one channel into the other grid, and a long press and drag reorders the
 * rest. The result, handed back to MainActivity by hand, rebuilds its news tab. names reads either
 * a grid's adapter or the strip of the HomeFragment, and touch sends a touch event just inside a
 * grid child.
 */
package com.app.wantoutiao.view.main.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.bean.config.ChannelItem;
import com.app.wantoutiao.manager.ChannelManager;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.main.MainStarter;
import com.app.wantoutiao.view.main.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChannelActivityTest extends AppTest {

    /** The names on the home tab strip (the main screen's last news tab), or in the grid. */
    static String names(MainActivity main, GridView grid) {
        List<String> names = new ArrayList<String>();
        if (grid != null) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                names.add(((ChannelItem) grid.getAdapter().getItem(i)).getName());
            }
            return names.toString();
        }
        // The strip comes from the last HomeFragment in the list that has a view; if there is none
        // it stays null and the loop below throws.
        LinearLayout strip = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            strip = f instanceof HomeFragment && f.getView() != null ? (LinearLayout) f.getView().findViewById(R.id.mRadioGroup_content) : strip;
        }
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            // The first tab's text is in its text_channel child, while every later tab is itself
            // the TextView.
            names.add(((TextView) (i > 0 ? tab : tab.findViewById(R.id.text_channel))).getText().toString());
        }
        return names.toString();
    }

    static void touch(View grid, int action, View at) {
        long t = SystemClock.uptimeMillis();
        // The event lands 5 px inside the child's top-left corner, in the grid's coordinates, so
        // the grid maps it to that child.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at.getLeft() + 5, at.getTop() + 5, 0));
    }

    @Test
    public void channelsRemovedAndReorderedShowOnTheHomeTabs() {
        MainActivity main = MainStarter.startMain();
        assertEquals("[推荐, 热点, 科技, 体育, 娱乐, 财经]", names(main, null));
        MainStarter.clearStarted();
        MainStarter.home(main).findViewById(R.id.ll_more_columns).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The "more columns" tap starts ChannelActivity for a result with request code 2, which is
        // used again when the result is handed back.
        assertEquals(2, request.requestCode);
        ChannelActivity channels = (ChannelActivity) AppHost.launch(request.intent);
        GridView user = (GridView) channels.findViewById(R.id.userGridView);
        GridView other = (GridView) channels.findViewById(R.id.otherGridView);

        // the first two stay; 科技 flies to the other channels, and a tap before it starts is ignored
        user.performItemClick(user.getChildAt(1), 1, 1);
        user.performItemClick(user.getChildAt(2), 2, 2);
        user.performItemClick(user.getChildAt(3), 3, 3);
        // The wait ends with one channel in the other grid and five in the user grid, which shows
        // that only one of the three taps moved a channel.
        AppHost.runUntil(30000, () -> other.getAdapter().getCount() == 1 && user.getAdapter().getCount() == 5);
        assertEquals("[科技]", names(main, other));

        // 财经, long-pressed, is dragged onto 体育 and then onto a fixed one, which stays
        AppHost.run(500);
        // The DOWN lands on index 4 (财经), and the long-click listener is then called directly with
        // that same child so the drag starts from it.
        touch(user, MotionEvent.ACTION_DOWN, user.getChildAt(4));
        user.getOnItemLongClickListener().onItemLongClick(user, user.getChildAt(4), 4, 4);
        // The drag passes over index 2 (体育) and is released on index 0; 财经 ends at index 2 and
        // index 0 keeps 推荐.
        touch(user, MotionEvent.ACTION_MOVE, user.getChildAt(2));
        touch(user, MotionEvent.ACTION_MOVE, user.getChildAt(0));
        touch(user, MotionEvent.ACTION_UP, user.getChildAt(0));
        assertEquals("[推荐, 热点, 财经, 体育, 娱乐]", names(main, user));

        // Back has to end ChannelActivity with RESULT_OK; its result intent is then handed to
        // MainActivity by hand through receiveResult.
        channels.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(channels).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(channels).getResultIntent());
        // The app runs for 1 s so that the main screen can rebuild its tabs from the new order.
        AppHost.run(1000);
        assertEquals("[推荐, 热点, 财经, 体育, 娱乐]", names(main, null));
        // the reloaded main screen holds the new news tab alone
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragment).count());
        // The moved channel is kept in ChannelManager as the first of the other channels.
        assertEquals("科技", ChannelManager.getInstance().getOtherChannels().get(0).getName());
    }
}
