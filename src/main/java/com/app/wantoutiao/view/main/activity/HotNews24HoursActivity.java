/*
 * Lists news from a single cache-backed POST request in a pull-to-refresh list. A sticky header
 * names the day group of the top visible row. loadNews runs at creation, on pull-down and on an
 * error-page tap; its callback fills newsList, creates the adapter on the first success and only
 * notifies it afterwards. The load view shows loading only while the list is empty, and shows
 * error or empty pages depending on the response. Item taps turn the list position into a newsList
 * index and pass that entry to NewsRouter.
 */
package com.app.wantoutiao.view.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.pulltorefresh.PullToRefreshBase;
import com.app.utils.pulltorefresh.PullToRefreshListView;
import com.app.wantoutiao.R;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.news.HotNews24HoursBean;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.config.NewsRouter;
import com.app.wantoutiao.custom.view.LoadView2;
import com.app.wantoutiao.helper.PullToRefreshHelper;
import com.app.wantoutiao.callback.HttpCallback;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class HotNews24HoursActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>{
    /**
     * Latest response data, read by the scroll listener to decide the sticky header's day label.
     */
    private HotNews24HoursBean hotNewsBean;
    /**
     * Backing list shared with the adapter; it stays null until the first non-empty response.
     */
    private List<NewsEntity> newsList;
    private NewsListAdapter newsAdapter;
    private PullToRefreshListView pullListView;
    private LoadView2 loadView;
    private FrameLayout stickyHeader;
    private TextView stickyTitle;
    private List<NewsEntity> latestNews;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_hotnews24hours);
        setTitle("24小时要闻");
        pullListView=(PullToRefreshListView)findViewById(R.id.prlv_listview);
        loadView=(LoadView2)findViewById(R.id.ld_loadview);
        loadView.setErrorPageClickListener(this);
        stickyHeader=(FrameLayout)findViewById(R.id.stickHeader);
        // Hidden at start; the scroll listener shows it once the list is scrolled past the first
        // row.
        stickyHeader.setVisibility(View.GONE);
        View titleView = getLayoutInflater().inflate(R.layout.item_hotnewstitle,null);
        stickyTitle=(TextView)titleView.findViewById(R.id.title);
        stickyHeader.addView(titleView);
        PullToRefreshHelper.setupPullToRefresh(pullListView);

        pullListView.setEmptyView(loadView);
        pullListView.setOnRefreshListener(this);
        pullListView.setOnItemClickListener(this);
        pullListView.setOnLastItemVisibleListener(null);
        pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // At first visible index 0 the sticky header is hidden; from index 1 on it is
                // shown, even before any data has arrived.
                if(firstVisibleItem>0){
                    if((newsList!=null)&&(newsList.size()>0)&&(hotNewsBean!=null)){
                        // 1：只有今天，2：只有昨天，3：今天和昨天都有
                        int tabType=hotNewsBean.getNewsNum();
                        if(tabType==1){
                            stickyTitle.setText("今天");
                        }else if(tabType==2){
                            stickyTitle.setText("昨天");
                        }else if(tabType==3){
                            // The +1 skips one leading row: with 5 today items, first visible
                            // indices 1 to 5 keep the today label and 6 onward switch to
                            // yesterday.
                            if(firstVisibleItem<(hotNewsBean.getTodayList().size()+1)){
                                stickyTitle.setText("今天");
                            }else{
                                stickyTitle.setText("昨天");
                            }
                        }
                    }
                    stickyHeader.setVisibility(View.VISIBLE);
                }else{
                    stickyHeader.setVisibility(View.GONE);
                }
            }
        });
        loadNews(true);
    }
    /**
     * With replace true the old items are cleared before the new ones are appended; every call
     * site here passes true.
     */
    private void loadNews(final boolean replace){
        addPostCacheRequest("http://api.hotnews.example/news/importantNews", new TypeToken<DataBean<HotNews24HoursBean>>() {
        }.getType(), null, new HttpCallback() {
            @Override
            public void onSuccess(Object cacheResponse) {
                handleResponse((DataBean<HotNews24HoursBean>) cacheResponse);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading page appears only when nothing is listed yet, so a refresh over
                // existing items keeps the list on screen.
                if((newsList==null)||(newsList.size()==0)){
                    loadView.showLoading(null);
                }

            }

            @Override
            public void onError(VolleyError error) {
                loadView.showErrorPage();
                pullListView.onRefreshComplete();
            }

            public void handleResponse(DataBean<HotNews24HoursBean> dataBean){
                if (dataBean.noErrorData()){
                    hotNewsBean=dataBean.getData();
                    latestNews = hotNewsBean.getAllList();
                    // An empty response keeps any items already shown and just ends the refresh;
                    // the empty page appears only when nothing was ever loaded.
                    if (latestNews.size() <= 0){
                        if((newsList==null)||(newsList.size()==0)){
                            loadView.showEmptyPage(0, "暂时没有新闻");
                        }else{
                            pullListView.onRefreshComplete();
                        }
                    }else {
                        if (newsList == null){
                            newsList = new ArrayList<>();
                        }
                        if (replace) {
                            newsList.clear();
                        }
                        newsList.addAll(latestNews);

                        // The first successful load creates and sets the adapter; later loads
                        // reuse it over the same newsList and notify it.
                        if (newsAdapter == null){
                            newsAdapter = new NewsListAdapter(newsList, HotNews24HoursActivity.this);
                            pullListView.setAdapter(newsAdapter);
                        }else{
                            newsAdapter.notifyDataSetChanged();
                            pullListView.onRefreshComplete();
                        }
                    }
                    loadView.loadComplete();
                }else{
                    loadView.showErrorPage();
                    pullListView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows shift the ListView positions, so with one header a tap at position 3 maps to
        // newsList index 2; the result is then clamped into 0 to size minus 1.
        if (pullListView.getRefreshableView().getHeaderViewsCount() > 0){
            position = position - pullListView.getRefreshableView().getHeaderViewsCount();
        }
        if (position >= newsList.size())
            position = newsList.size() - 1;
        else if (position < 0)
            position = 0;
        NewsEntity info = newsList.get(position);
        if (!NewsRouter.openNews(info, this, "9") && info == null){
        }
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadNews(true);
    }

    /**
     * Pull-up loads nothing; only pull-down reloads.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_page:
                // Tapping the error page is ignored while a refresh is running, so no second
                // request starts alongside it.
                if (!pullListView.isRefreshing())
                    loadNews(true);
                break;
        }
    }
}
