/*
 * Lists the news of one special topic, whose id arrives as the "parameter1" intent extra, using
 * BaseListActivity's paging, loading view and list. loadData posts the topic id and the current
 * mPage through addPostCacheRequest. The callback filters the returned items, merges them into
 * mData on refresh or load more, and creates or refreshes NewsListAdapter. onItemClick maps a list
 * row back to mData and opens that item through NewsRouter.
 */
package com.app.wantoutiao.view.newsdetail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseListActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.bean.news.NewsList;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.config.ApiUrls;
import com.app.wantoutiao.config.NewsRouter;
import com.app.wantoutiao.view.main.activity.NewsListAdapter;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新闻专题：专题（"parameter1" 为专题 id）下的新闻列表，分页加载
 */
public class NewsTopicsActivity extends BaseListActivity<NewsEntity> {

    private String specialId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.pageName = "NewsTopicsActivity";
        Intent intent = getIntent();
        if (intent != null) {
            specialId = intent.getStringExtra("parameter1");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onViewInited() {
        super.onViewInited();
        setTitle("新闻专题");
    }

    @Override
    protected void loadData(final boolean isRefresh) {
        // Without an id no request is sent; an error page is shown instead.
        if (TextUtils.isEmpty(specialId)) {
            showLoadResult(TYPE_ERROR_PAGE, "专题不存在");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("specialId", specialId);
        params.put("page", "" + mPage);
        HttpCallback<DataBean<NewsList>> callback = new HttpCallback<DataBean<NewsList>>() {
            @Override
            public void onStart() {
                // The full-page loading view appears only when nothing is listed yet; loading more
                // keeps the current items visible.
                if (mData == null || mData.isEmpty()) {
                    mLoadView.showLoading(null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                showLoadResult(TYPE_REFRESH_FAIL, AppApplication.getInstance().getString(R.string.neterror_click));
            }

            @Override
            public void onSuccess(DataBean<NewsList> response) {
                if (!response.noError()) {
                    showLoadResult(TYPE_LOAD_MORE_FAIL, response.getMsg());
                    return;
                }
                // Only items whose article type NewsRouter can map to a key are kept. A page whose
                // items all have unknown types therefore counts as empty, even though the server
                // returned items.
                List<NewsEntity> page = response.getData() == null ? null : response.getData().getNewsList();
                List<NewsEntity> items = new ArrayList<NewsEntity>();
                if (page != null) {
                    for (NewsEntity item : page) {
                        // 打不开的类型不列出
                        if (item != null && !TextUtils.isEmpty(NewsRouter.getTypeKey(item.getArticleType()))) {
                            items.add(item);
                        }
                    }
                }
                if (mData == null) {
                    mData = new ArrayList<NewsEntity>();
                }
                // A refresh replaces the list; a load more appends to it.
                if (isRefresh) {
                    mData.clear();
                }
                if (items.isEmpty()) {
                    // On an empty load more, mPage is stepped back by one so the page that yielded
                    // nothing is not counted. The message then says there is no more data, or is
                    // null when the whole list is empty.
                    if (!isRefresh) {
                        mPage--;
                    }
                    showLoadResult(TYPE_EMPTY, mData.isEmpty() ? null
                            : AppApplication.getInstance().getString(R.string.pullup_no_data));
                } else {
                    mData.addAll(items);
                    showLoadResult(TYPE_EMPTY, null);
                }
                // The adapter wraps the same mData list, so later loads only need
                // notifyDataSetChanged.
                if (mAdapter == null) {
                    mAdapter = new NewsListAdapter(mData, NewsTopicsActivity.this);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        addPostCacheRequest(ApiUrls.SPECIAL_LIST_URL, new TypeToken<DataBean<NewsList>>() {
        }.getType(), params, callback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mData == null || mData.isEmpty()) {
            return;
        }
        // Row positions include list headers: with one header, row 1 becomes mData index 0. A
        // click on a header gives a negative index and is ignored.
        position -= ((ListView) mListView.getRefreshableView()).getHeaderViewsCount();
        if (position < 0 || position >= mData.size()) {
            return;
        }
        NewsRouter.openNews(mData.get(position), this, "1");
    }
}
