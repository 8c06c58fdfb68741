/*
 * Robolectric test of the search screen as reached from the home tab, against the test server's
 * hot words and search results. open clears MainStarter's record, taps the home button, launches
 * the SearchActivity intent it recorded and waits for the hot words; rows turns any of the
 * screen's lists into a bracketed string for comparison. The single test runs hot-word search,
 * typed search, opening a result, history order, clearing and limits, and the reordering of hot
 * words on the next visit.
 */
package com.app.wantoutiao.view.set;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.main.MainStarter;
import com.app.wantoutiao.view.newsdetail.NewsDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SearchActivityTest extends AppTest {

    static SearchActivity open(MainActivity main) {
        MainStarter.clearStarted();
        MainStarter.home(main).findViewById(R.id.iv_main_task).performClick();
        SearchActivity search = (SearchActivity) AppHost.launch(MainStarter.started(SearchActivity.class));
        // An empty list prints as "[]", two characters, so a length above 2 means at least one hot
        // word has arrived.
        AppHost.runUntil(30000, () -> rows(search, R.id.gridView_hot).length() > 2);
        return search;
    }

    /** The words (or the news ids) the list shows. */
    static String rows(SearchActivity search, int listId) {
        AbsListView list = (AbsListView) search.findViewById(listId);
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // A news row is shown by its article id; any other non-null item by itself; a null
            // item by rendering its row and reading it_textview.
            rows.add(item instanceof NewsEntity ? ((NewsEntity) item).getArticleId() : item != null ? item
                    : ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.it_textview)).getText());
        }
        return rows.toString();
    }

    @Test
    public void hotWordsSearchesAndHistory() {
        MainActivity main = MainStarter.startMain();
        SearchActivity search = open(main);
        assertEquals("[地铁, 新能源, 电池, 运动会, 古镇]", rows(search, R.id.gridView_hot));

        // a hot word searches at once; a typed word by the keyboard's search key; a result opens
        AbsListView results = (AbsListView) search.findViewById(R.id.listView_search);
        ((AbsListView) search.findViewById(R.id.gridView_hot)).performItemClick(null, 4, 4);
        AppHost.runUntil(30000, () -> results.getVisibility() == View.VISIBLE && "[107]".equals(rows(search, R.id.listView_search)));
        EditText input = (EditText) search.findViewById(R.id.editText_search);
        input.setText("电池");
        // The keyboard's search action starts a typed search just as a tap on a hot word does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.runUntil(30000, () -> results.getVisibility() == View.VISIBLE && "[103]".equals(rows(search, R.id.listView_search)));
        // Clearing MainStarter's record first means the intent found next is the one this tap
        // started.
        MainStarter.clearStarted();
        results.performItemClick(null, 0, 0);
        assertEquals("103", MainStarter.started(NewsDetailActivity.class).getStringExtra("parameter1"));

        // emptying the box shows the history, newest first; it can be cleared
        search.findViewById(R.id.iv_del).performClick();
        assertEquals("[电池, 古镇]", rows(search, R.id.history_listView));
        search.findViewById(R.id.tv_clear).performClick();
        // countHistoryRecords("") gives the number of kept searches, which is 0 after clearing.
        assertEquals(0, search.countHistoryRecords(""));

        // an empty query finds nothing and is not kept
        search.findViewById(R.id.iv_search).performClick();
        AppHost.runUntil(30000, () -> "未搜索到对应内容".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, search.findViewById(R.id.hotLayout).getVisibility());
        assertEquals(0, search.countHistoryRecords(""));

        // after seven searches the history lists the newest five
        for (int i = 1; i <= 7; i++) {
            input.setText("词" + i);
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        search.findViewById(R.id.iv_del).performClick();
        assertEquals("[词7, 词6, 词5, 词4, 词3]", rows(search, R.id.history_listView));

        // the words searched come first next time
        search.finish();
        // On the next visit the words searched before come first (电池, then 古镇), followed by the
        // other hot words in their earlier order.
        assertEquals("[电池, 古镇, 地铁, 新能源, 运动会]", rows(open(main), R.id.gridView_hot));
    }
}
