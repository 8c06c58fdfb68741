/*
 * Follows the message center from the mine tab: the unread dot shows, and it is cleared when the
 * messages open. The two tabs list their messages, and a clear request first fails offline, then
 * empties both tabs. rows reads what a tab shows without depending on the screen's layout. It
 * takes the fragment at the tab's index, finds its first ListView with find, builds each row from
 * the adapter, and flattens each row's visible texts with texts.
 */
package com.app.wantoutiao.view.main.msgcenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.view.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserMsgActivityTest extends AppTest {

    @Test
    public void mineBellOpensTheMessagesWhichAreReadAndCleared() {
        AppHost.newUser();
        AppHost.launchStarted();
        Activity main = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.main_my_btn).performClick();
        final View dot = main.findViewById(R.id.msg_dot);
        // The dot is seen before the bell is tapped, so the GONE check after the tap shows the tap
        // cleared it.
        AppHost.runUntil(10000, () -> dot.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.user_msg_head).performClick();
        assertEquals(View.GONE, dot.getVisibility());
        // launchStarted gives the activities started so far; the message screen is the last of
        // them.
        final UserMsgActivity msg = (UserMsgActivity) last(AppHost.launchStarted());
        final TextView board = (TextView) msg.findViewById(R.id.broadNum);
        // The board count is waited for together with the rows, so the next assertion reads it
        // only once it is shown.
        AppHost.runUntil(10000, () -> rows(msg, 0).size() == 2 && board.getVisibility() == View.VISIBLE);
        assertEquals("1", board.getText().toString());
        assertTrue(rows(msg, 0).get(0).contains("欢迎加入"));
        assertTrue(rows(msg, 0).get(1).contains("提现到账通知"));

        ((ViewPager) msg.findViewById(R.id.viewPager)).setCurrentItem(1);
        AppHost.runUntil(10000, () -> rows(msg, 1).size() == 1);
        assertTrue(rows(msg, 1).get(0).contains("五一活动公告"));
        // The count is hidden once the second tab is current.
        assertEquals(View.GONE, board.getVisibility());

        // without a network the wait ends with the message, and nothing is cleared
        System.setProperty(HttpClient.SERVER_PROPERTY, AppHost.server.url() + "/offline");
        msg.findViewById(R.id.page_head_function_text).performClick();
        AppHost.runUntil(10000, () -> "网络中断,请稍后再试".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        AppHost.startServer();
        // The loading dialog has closed after the failure, and the second tab still holds its one
        // message.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, rows(msg, 1).size());

        msg.findViewById(R.id.page_head_function_text).performClick();
        AppHost.runUntil(10000, () -> "清空成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, rows(msg, 0).size());
        assertEquals(0, rows(msg, 1).size());
    }

    private static Activity last(List<Activity> list) {
        return list.get(list.size() - 1);
    }

    /** The texts of each row the page's list shows. */
    private static List<String> rows(UserMsgActivity msg, int page) {
        // The fragment's index in the manager is taken as the tab's index. A fragment with no view
        // yet gives a null root, which find turns into no list, so polls made before loading see
        // zero rows.
        View root = msg.getSupportFragmentManager().getFragments().get(page).getView();
        ListView list = find(root);
        List<String> rows = new ArrayList<String>();
        // A list without an adapter also yields an empty result.
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row on each call; rows whose item
            // is null are left out.
            View row = adapter.getView(i, null, list);
            if (row != null && adapter.getItem(i) != null) {
                rows.add(texts(row));
            }
        }
        return rows;
    }

    /**
     * Depth first: the view itself if it is a ListView, else the first match among its children in
     * order, else null.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            // Each visible TextView adds its text and a bar; a hidden one adds nothing. Visibility
            // is checked only on the TextView itself, so a visible TextView inside a hidden group
            // still counts. A row with a visible title "A" and time "B" reads "A|B|", which the
            // contains checks search.
            return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
