/*
 * Exercises the main screen's back key. While exit news remain, back shows an exit dialog listing
 * them; once they are used up, back shows a toast and a second back finishes the activity. back
 * sends the key and returns the list of the dialog DialogManager reports, and rows maps that
 * list's adapter items to labels through MainStarter.ids.
 */
package com.app.wantoutiao.view.main;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.view.newsdetail.NewsDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    /** Back on the main screen; the exit dialog's rows if it shows. */
    static ListView back(MainActivity main) {
        // onKeyDown is called directly, so the activity's own back handling runs without key
        // dispatch.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = DialogManager.getInstance().getCurrentDialog();
        // The result is null when there is no current dialog or it is not showing, which is how
        // the no-news-left case is detected.
        return exit != null && exit.isShowing() ? (ListView) exit.findViewById(R.id.listview) : null;
    }

    static List<String> rows(ListView list) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        return MainStarter.ids(items);
    }

    @Test
    public void backShowsTheExitDialogWithTwoNewsThenBackTwiceLeaves() throws Exception {
        AppHost.statusBar();
        MainActivity main = MainStarter.startMain();
        // the first screen keeps its content below the translucent status bar
        int bar = main.getResources().getDimensionPixelSize(main.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        int[] at = new int[2];
        main.findViewById(R.id.fl_main_fragment_content).getLocationOnScreen(at);
        assertEquals(bar, at[1]);
        // exitNewsList is private, so it is read by reflection, and the app runs for up to 30 s
        // until it is loaded; before that, back would show no dialog.
        Field exitNews = MainActivity.class.getDeclaredField("exitNewsList");
        exitNews.setAccessible(true);
        AppHost.runUntil(30000, () -> exitNews.get(main) != null);

        ListView list = back(main);
        // Two articles with an ad row between them; "ad" is the label ids gives an item with a
        // native ad.
        assertEquals("[110, ad, 103]", rows(list).toString());
        assertEquals("三分钟学会家常红烧肉",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_public_title)).getText().toString());
        list.getAdapter().getView(1, null, list);
        // The queue is cleared so that started() below sees only the intent from the row tap.
        MainStarter.clearStarted();
        // Position 2 is the article after the ad row, so the tap opens article 103.
        list.performItemClick(null, 2, 2);
        assertEquals("103", MainStarter.started(NewsDetailActivity.class).getStringExtra("parameter1"));

        // the next two; 继续阅读 stays
        list = back(main);
        assertEquals("[108, ad, 111]", rows(list).toString());
        // The positive button is found from the list's root view because it sits in the same
        // dialog window.
        list.getRootView().findViewById(R.id.btn_positive).performClick();
        assertFalse(main.isFinishing());

        // no news left: back twice leaves
        assertEquals(null, back(main));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        back(main);
        assertTrue(main.isFinishing());
    }
}
