/*
 * Search screen in which three panels share one area: a hot-word grid, a history list and a result
 * list, with the listeners below switching their visibility. A search starts from the keyboard
 * action, a button, a hot word or history, and goes through search(keywords, reset). That method
 * posts to the news search endpoint with a page number. A new search (reset true) saves the
 * keyword to the SQLite table search_records and restarts at page 1. Scrolling near the bottom
 * increments page and appends results, while the shared loading flag keeps paging requests from
 * overlapping. History is filtered with LIKE and shows at most the five rows with the highest id.
 */
package com.app.wantoutiao.view.set;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.adapter.HotWordAdapter;
import com.app.wantoutiao.adapter.NewsListAdapter2;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.bean.news.NewsList;
import com.app.wantoutiao.bean.news.SearchHotList;
import com.app.wantoutiao.config.NewsRouter;
import com.app.wantoutiao.db.DatabaseManager;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.helper.DialogManager;
import com.google.gson.reflect.TypeToken;
import com.baidu.mobstat.StatService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchActivity extends BaseActivity implements OnClickListener, OnScrollListener,
        OnItemClickListener {
    private GridView hotGridView;
    private LinearLayout hotLayout;
    private EditText searchInput;
    /**
     * Enabled only while the input holds text; afterTextChanged keeps this in step.
     */
    TextView searchButton;
    private ListView resultListView;

    /**
     * Both lists are the backing lists of their adapters, so they are mutated in place and then
     * notifyDataSetChanged is called, never reassigned.
     */
    private List<String> hotWords;// 热词
    private List<NewsEntity> newsList;// 新闻

    private NewsListAdapter2 newsAdapter;
    private HotWordAdapter hotAdapter;

    /**
     * Reset to 1 by each new search and incremented by onScrollStateChanged before a paging
     * request.
     */
    private int page = 1;// 搜索页码
    /**
     * True from a request's onStart until its success or error handler runs; while true, scrolling
     * does not request another page.
     */
    private boolean loading;

    private LinearLayout historyLayout;
    private View historyHideView;
    private ListView historyListView;
    /**
     * This same instance is handed once to HistoryAdapter, which is why loadHistory clears and
     * refills it instead of replacing it.
     */
    private List<String> historyWords = new ArrayList<String>();
    private HistoryAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        initViews();
        requestHotWords();// 获取热词

        hideKeyboard();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        hotGridView = (GridView) findViewById(R.id.gridView_hot);
        hotLayout = (LinearLayout) findViewById(R.id.hotLayout);
        searchInput = (EditText) findViewById(R.id.editText_search);
        resultListView = (ListView) findViewById(R.id.listView_search);
        historyListView = (ListView) findViewById(R.id.history_listView);
        historyLayout = (LinearLayout) findViewById(R.id.ll_historyListView);
        historyHideView = findViewById(R.id.ll_historyhide);

        searchButton = (TextView) findViewById(R.id.imageView_search);
        searchButton.setOnClickListener(this);

        findViewById(R.id.iv_search).setOnClickListener(this);

        findViewById(R.id.iv_del).setOnClickListener(this);

        findViewById(R.id.tv_clear).setOnClickListener(this);

        resultListView.setOnScrollListener(this);
        newsList = new ArrayList<NewsEntity>();
        newsAdapter = new NewsListAdapter2(newsList, this, "1");
        resultListView.setAdapter(newsAdapter);

        resultListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a click arriving while the result list is empty.
                if (newsList == null || newsList.isEmpty()) {
                    return;
                }

                NewsEntity news = newsList.get(position);
                if (news != null) {
                    NewsRouter.openNews(news, SearchActivity.this, "1");
                }
            }
        });

        hotWords = new ArrayList<String>();
        hotAdapter = new HotWordAdapter(hotWords, this);
        hotGridView.setAdapter(hotAdapter);
        hotGridView.setOnItemClickListener(this);

        // Any editor action runs a new search with the trimmed text; returning true consumes the
        // action.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideKeyboard();

                String keywords = searchInput.getText().toString().trim();
                search(keywords, true);

                return true;
            }
        });

        this.searchInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty keyword becomes LIKE '%%', which matches every row, so the history
                // panel opens on tap only when at least one record exists.
                if (countHistoryRecords("") > 0) {
                    historyLayout.setVisibility(View.VISIBLE);
                    hotLayout.setVisibility(View.GONE);
                    resultListView.setVisibility(View.GONE);
                    loadHistory(searchInput.getText().toString());
                }

            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each edit hides the results and refilters history. The keyword is stripped to ASCII
            // letters, digits and characters in U+4E00–U+9FA5, so "a b!c" is looked up as "abc".
            // loadHistory then decides whether the history panel or the hot panel shows.
            @Override
            public void afterTextChanged(Editable s) {
                if (SearchActivity.this.searchInput != null) {
                    String keyword = SearchActivity.this.searchInput.getText()
                            .toString();
                    if (TextUtils.isEmpty(keyword)) {
                        searchButton.setEnabled(false);
                    } else {
                        searchButton.setEnabled(true);
                    }

                    resultListView.setVisibility(View.GONE);

                    // 只保留字母、数字和汉字
                    Pattern pattern = Pattern.compile("[^a-zA-Z0-9\u4E00-\u9FA5]");
                    Matcher matcher = pattern.matcher(keyword);
                    String cleaned = matcher.replaceAll("").trim();
                    loadHistory(cleaned);
                }

            }
        });
        historyHideView.setOnClickListener(this);
        historyListView
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The word is read from the row's TextView, because HistoryAdapter.getItem
                        // returns null. Setting the text only refilters history through
                        // afterTextChanged; it does not start a search.
                        String content = ((TextView) view.findViewById(R.id.it_textview)).getText()
                                .toString();
                        searchInput.setText(content);
                        // 设置光标在新的内容的后面
                        searchInput.setSelection(searchInput.getText().length());
                    }
                });

    }

    /**
     * Created lazily by showProgressDialog and reused on later calls; onError dismisses it on a
     * failed new search.
     */
    private ProgressDialog progressDialog;

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("正在搜索");
            progressDialog.setMessage("请稍候...");
        }
        try {
            // Showing a dialog on a finishing activity can throw, hence the isFinishing check and
            // the catch.
            if (progressDialog != null && !this.isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取热词
     */
    private void requestHotWords() {
        // Sent once from onCreate with no parameters; a successful reply appends to hotWords, so
        // the grid fills in when the response arrives.
        HttpCallback httpCallback = new HttpCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object object) {
                DataBean<SearchHotList> result = (DataBean<SearchHotList>) object;
                handleHotWords(result);
            }

            @Override
            public void onError(VolleyError volleyError) {

            }

            /**
             * 处理热点
             *
             * @param result
             */
            void handleHotWords(DataBean<SearchHotList> result) {
                // The toast appears only when the reply reports an error or has no data; a reply
                // with an empty word list leaves the grid unchanged without a message.
                if (result.noError() && result.getData() != null) {
                    if (result.getData().getHotWordsList() != null
                            && result.getData().getHotWordsList().size() > 0) {
                        hotWords.addAll(result.getData().getHotWordsList());
                        hotAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.showToast("热词加载失败");
                }
            }
        };

        // The TypeToken carries the full generic type so the response is parsed as
        // DataBean<SearchHotList>, which the cast in onSuccess relies on.
        Type type = new TypeToken<DataBean<SearchHotList>>() {
        }.getType();

        String url = "http://api.app.wantoutiao.net/news/hotWords";

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        addPostRequest(url, type, paramsMap, httpCallback);
    }

    /**
     * 搜索新闻
     *
     * @param keywords 关键字
     * @param reset    搜索/加载更多
     */
    private void search(String keywords, final boolean reset) {
        // hasHistoryRecord returns true for an empty keyword, so the isEmpty check is a second
        // guard and an empty search is never stored.
        if (reset) {
            if (!hasHistoryRecord(keywords) && !TextUtils.isEmpty(keywords)) {
                saveHistory(keywords);
            }

            // setText fires afterTextChanged, which hides the result list and refilters history
            // before the request is sent; showResultPanel brings the results back on success.
            searchInput.setText(keywords);

            // 设置光标在新的内容的后面
            searchInput.setSelection(searchInput.getText().length());

            if (newsAdapter != null) {
                newsAdapter.keyword = keywords;
            }

            // Only new searches restart at the first page; paging calls keep the page that
            // onScrollStateChanged already advanced.
            page = 1;
        }

        HashMap<String, String> parmsMap = new HashMap<String, String>();
        parmsMap.put("keywords", keywords);
        parmsMap.put("page", page + "");

        HttpCallback httpCallback = new HttpCallback() {

            // Only new searches show the blocking loading dialog; paging loads quietly.
            @Override
            public void onStart() {
                loading = true;
                if (reset) {
                    DialogManager.getInstance().showLoading(SearchActivity.this, "正在搜索中");
                }
            }

            @Override
            public void onSuccess(Object object) {
                DataBean<NewsList> result = (DataBean<NewsList>) object;
                handleNews(result);
            }

            // A failed new search closes both dialogs and falls back to the hot panel. A failed
            // page also shows the hot panel, but only if no results have been loaded yet.
            @Override
            public void onError(VolleyError volleyError) {
                loading = false;
                ToastUtil.showMessage(AppApplication.getInstance().getResources().getString(R.string.neterror));
                if (reset) {
                    if (progressDialog != null && !SearchActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                    } else {
                        progressDialog = null;
                    }
                    DialogManager.getInstance().dismissLoading();
                    showHotPanel();
                }
                if (newsList == null || newsList.isEmpty()) {
                    showHotPanel();// 显示搜索热词
                }

            }

            /**
             * 处理新闻
             *
             * @param result
             */
            public void handleNews(DataBean<NewsList> result) {
                // A non-empty reply to a new search clears the old results before appending, while
                // a page reply is appended to the end.
                loading = false;
                if (result.noError() && newsList != null) {
                    NewsList news = result.getData();
                    if (news != null && !news.getNewsList().isEmpty()) {
                        if (reset) {
                            newsList.clear();
                            showResultPanel();// 显示搜索结果
                        }
                        newsList.addAll(news.getNewsList());
                        newsAdapter.notifyDataSetChanged();
                    } else {

                        // An empty page during paging with results already shown changes nothing
                        // and shows no toast. Example: 20 items shown and page 3 returns none, so
                        // the list stays as it is.
                        if (reset || newsList == null || newsList.isEmpty()) {
                            showHotPanel();// 显示搜索热词
                            ToastUtil.showMessage("未搜索到对应内容");
                        }
                    }
                } else {
                    if (reset) {
                        ToastUtil.showMessage("未搜索到对应内容");
                    }
                }
                // The loading dialog is closed for every outcome of a new search, because onStart
                // opened it only when reset is true.
                if (reset) {
                    DialogManager.getInstance().dismissLoading();
                }
            }

        };

        Type type = new TypeToken<DataBean<NewsList>>() {
        }.getType();

        String url = "http://api.app.wantoutiao.net/news/newsSearch";
        addPostRequest(url, type, parmsMap, httpCallback);

        // 开始搜索
        StatService.onEvent(this, "023", "开始搜索", 1);

    }

    /**
     * 显示热词面板
     */
    private void showHotPanel() {
        hotLayout.setVisibility(View.VISIBLE);
        hotGridView.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        resultListView.setVisibility(View.GONE);
    }

    /**
     * 显示搜索结果面板
     */
    private void showResultPanel() {
        // Each view's visibility is changed only when it differs from the target state.
        if (hotLayout.getVisibility() != View.GONE) {
            hotLayout.setVisibility(View.GONE);
        }
        if (historyLayout.getVisibility() != View.GONE) {
            historyLayout.setVisibility(View.GONE);
        }
        if (resultListView.getVisibility() != View.VISIBLE) {
            resultListView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_search:// 搜索
            case R.id.iv_search:

                // Both branches run the same new search; only when the result list is hidden is
                // the keyboard hidden first.
                if (resultListView != null && resultListView.getVisibility() == View.VISIBLE) {
                    search(searchInput.getText().toString().trim(), true);
                } else {
                    hideKeyboard();
                    search(searchInput.getText().toString().trim(), true);
                }
                break;
            case R.id.iv_del:

                clearSearchInput();
                break;
            case R.id.ll_historyhide:
                hideHistoryPanel();
                break;
            case R.id.tv_clear:
                clearHistory();
                break;

        }

    }

    /**
     * 隐藏历史记录面板
     */
    private void hideHistoryPanel() {
        if (historyLayout != null) {// 历史记录
            historyLayout.setVisibility(View.GONE);
        }
        if (hotLayout != null) {
            hotLayout.setVisibility(View.VISIBLE);
        }
        hideKeyboard();
    }

    /**
     * Deleting everything and then reloading with an empty filter empties historyWords and
     * refreshes the adapter. The panel switch that follows matches what loadHistory already does
     * for an empty list.
     */
    private void clearHistory() {
        deleteAllHistory();
        loadHistory("");
        historyLayout.setVisibility(View.GONE);
        hotLayout.setVisibility(View.VISIBLE);
        hideKeyboard();
    }

    private void clearSearchInput() {
        if (searchInput != null) {
            searchInput.setText("");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            // newsList is assigned in initViews, so the back key depends on visibility: while
            // history or hot words cover the results, back returns to the result list, even an
            // empty one, and only then leaves the screen.
            case KeyEvent.KEYCODE_BACK: {
                if (newsList != null && resultListView.getVisibility() == View.GONE) {
                    resultListView.setVisibility(View.VISIBLE);
                    historyLayout.setVisibility(View.GONE);
                    hotLayout.setVisibility(View.GONE);
                    handled = true;
                } else {
                    handled = super.onKeyDown(keyCode, event);
                }
            }
            break;
            default: {
                handled = super.onKeyDown(keyCode, event);
            }
            break;
        }

        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideKeyboard();

        // position indexes hotWords directly, because the grid's adapter wraps this same list.
        String keyword = hotWords.get(position);
        search(keyword, true);

        StatService.onEvent(this, "040", "大家都在搜", 1);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Uses searchInput's window token, so initViews must have run before this is called.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0); // 强制隐藏键盘
    }

    @Override
    protected void onDestroy() {
        hideKeyboard();
        super.onDestroy();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A page is requested when scrolling stops with the last visible row within the last two
        // positions and no request is in flight. Example: count 20, last visible 18, and 18 >= 18
        // triggers page++. The text is not trimmed here, unlike in new searches.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() >= view.getCount() - 2 && !loading) {
            page++;
            search(searchInput.getText().toString(), false);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    /**
     * 保存记录
     *
     * @param word
     */
    public void saveHistory(String word) {
        if (!TextUtils.isEmpty(word)) {
            // Single quotes are doubled so the word forms one SQL string literal; for example it's
            // is written as 'it''s'.
            String sql = "insert into search_records(name) values('" + word.replace("'", "''") + "')";
            DatabaseManager.getInstance().execSql(sql);
        }
    }

    /**
     * 加载历史记录
     */
    public void loadHistory(String keyword) {
        // The first query counts every row whose name contains keyword, ordered by id descending.
        // With more than five matches a second query reads only the first five, otherwise the
        // first cursor is read. Example: 8 matches and the 5 highest ids are listed. The adapter
        // is created on the first call and only notified afterwards.
        SQLiteDatabase db = null;
        Cursor cursor1 = null;
        Cursor cursor2 = null;
        try {
            db = DatabaseManager.getInstance().getDbHelper().getReadableDatabase();
            String sql = "select id ,name from search_records where name like ? order by id desc ";
            cursor1 = db.rawQuery(sql, new String[]{"%" + keyword + "%"});
            int count = cursor1.getCount();

            // With more than five matches only the newest five rows are read back.
            if (count > 5) {
                String sql2 = "select id ,name from search_records where name like ? order by id desc limit 5 offset 0";
                cursor2 = db.rawQuery(sql2, new String[]{"%" + keyword + "%"});
                historyWords.clear();
                while (cursor2.moveToNext()) {
                    String word = cursor2.getString(1);
                    historyWords.add(word);
                }
                if (historyAdapter == null) {
                    historyAdapter = new HistoryAdapter(historyWords);
                    historyListView.setAdapter(historyAdapter);
                } else {
                    historyAdapter.notifyDataSetChanged();
                }
            } else {
                historyWords.clear();
                while (cursor1.moveToNext()) {
                    String word = cursor1.getString(1);
                    historyWords.add(word);
                }
                if (historyAdapter == null) {
                    historyAdapter = new HistoryAdapter(historyWords);
                    historyListView.setAdapter(historyAdapter);
                } else {
                    historyAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both cursors and the database are closed whether or not the query threw; close
            // errors are printed and ignored.
            try {
                if (cursor2 != null) {
                    cursor2.close();
                }

                if (cursor1 != null) {
                    cursor1.close();
                }

                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs on every call, so matching history hides the hot panel and no match brings it back,
        // including after a failed query that left the list empty.
        if (historyWords != null && historyWords.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            hotLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.GONE);
            hotLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Renders history rows, each with a delete control. getItem and getItemId return placeholders,
     * so the click handlers read row data from the views and tags.
     */
    class HistoryAdapter extends BaseAdapter implements OnClickListener {
        List<String> words;

        public HistoryAdapter(List<String> words) {
            this.words = words;
        }

        @Override
        public int getCount() {
            return words.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(SearchActivity.this,
                        R.layout.item_search_historylist, null);
                holder.textView = (TextView) convertView.findViewById(R.id.it_textview);
                holder.deleteView = convertView.findViewById(R.id.it_imageview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(words.get(position));
            // The tag is rebound on every call because recycled rows would otherwise keep the word
            // from an earlier position.
            holder.deleteView.setTag(words.get(position));

            holder.deleteView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            if (v != null) {
                // Deletes the tagged word, then reloads with an empty filter, so the full
                // newest-first list returns even if the input was filtering it.
                String word = v.getTag().toString();
                deleteHistoryRecord(word);
                loadHistory("");
            }
        }

    }

    /**
     * 判断数据库中是否存在 如果存在返回真 否则为假
     *
     * @return
     */
    public boolean hasHistoryRecord(String word) {
        // Reporting empty input as present lets search skip saving it.
        if (TextUtils.isEmpty(word)) {
            return true;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDbHelper().getReadableDatabase();
        // Exact match through a bound argument, unlike the LIKE filter used for listing.
        Cursor cursor = db.rawQuery("select id as _id,name from search_records where name =?",
                new String[]{word});
        return cursor.moveToNext();
    }

    /**
     * 获取相应个数的记录
     *
     * @param keyword
     * @return
     */
    public int countHistoryRecords(String keyword) {
        // Counts rows whose name contains keyword; an empty keyword counts all rows.
        SQLiteDatabase db = DatabaseManager.getInstance().getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery("select id as _id,name from search_records where name like ? order by id desc ",
                new String[]{"%" + keyword + "%"});

        return cursor.getCount();
    }

    /**
     * 删除所有记录
     */
    private void deleteAllHistory() {
        String sql = "delete from search_records";
        DatabaseManager.getInstance().execSql(sql);
    }

    /**
     * 删除相应搜索历史记录
     *
     * @param keyword
     */
    private void deleteHistoryRecord(String keyword) {
        // Removes every row with exactly this name, so duplicates go together; quotes are doubled
        // as in saveHistory.
        String sql = "delete from search_records where name ='" + keyword.replace("'", "''") + "'";
        DatabaseManager.getInstance().execSql(sql);
    }

    /**
     * Cached on each row view with setTag so getView skips findViewById when a view is recycled.
     */
    class ViewHolder {
        TextView textView;
        View deleteView;
    }

}
