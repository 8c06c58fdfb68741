/*
 * Shows a paged list of the users the current user follows, using BaseListActivity for the list,
 * the page counter and the load states. Subclasses change the page by overriding pageTitle,
 * listUrl and createAdapter. loadData goes through those hooks, so the request, parsing and append
 * logic is shared.
 */
package com.app.wantoutiao.view.user.userinfo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseListActivity;
import com.app.wantoutiao.base.BaseListAdapter;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.infor.AttentionAndFansBean;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.config.ApiUrls;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.view.user.userinfo.adapter.AttentionAndFansAdapter;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的关注：关注的用户，每行的按钮关注或取消关注（AttentionAndFansAdapter）
 */
public class AttentionAndFansActivity extends BaseListActivity<AttentionAndFansBean> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageName = getClass().getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onViewInited() {
        setTitle(pageTitle());
    }

    protected String pageTitle() {
        return "我的关注";
    }

    protected String listUrl() {
        return ApiUrls.MY_ATTENTION_URL;
    }

    protected BaseListAdapter<AttentionAndFansBean> createAdapter() {
        return new AttentionAndFansAdapter(mData, this, "1", true);
    }

    @Override
    protected void loadData(final boolean isRefresh) {
        Map<String, String> params = new HashMap<String, String>();
        // mPage comes from BaseListActivity and is sent as the page number along with the params
        // HttpClient.addCommonParams adds.
        params.put("page", mPage + "");
        HttpClient.addCommonParams(params);
        addPostRequest(listUrl(), new TypeToken<DataBean<List<AttentionAndFansBean>>>() {
        }.getType(), params, new HttpCallback<DataBean<List<AttentionAndFansBean>>>() {
            @Override
            public void onStart() {
                showLoadResult(2, null);
            }

            @Override
            public void onSuccess(DataBean<List<AttentionAndFansBean>> response) {
                // A server-side error keeps the current rows and only reports the message.
                if (!response.noError()) {
                    showLoadResult(1, response.getUnderstoodMsg());
                    return;
                }
                if (mData == null) {
                    mData = new ArrayList<AttentionAndFansBean>();
                }
                // A refresh replaces the rows, and any other load appends the new page after them.
                if (isRefresh) {
                    mData.clear();
                }
                List<AttentionAndFansBean> users = response.getData();
                if (users != null) {
                    mData.addAll(users);
                }
                // The adapter is created on the first successful response, so createAdapter
                // receives the already filled mData list.
                if (mAdapter == null) {
                    mAdapter = createAdapter();
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                // A page with rows means more may follow. For example, 3 rows followed by an empty
                // page shows "no more", while an empty list overall shows no message.
                boolean more = users != null && users.size() > 0;
                showLoadResult(3, more || mData.isEmpty() ? null : "没有更多了");
            }

            @Override
            public void onError(VolleyError error) {
                showLoadResult(0, AppApplication.getInstance().getString(R.string.neterror_click));
            }
        });
    }

    /**
     * Row taps are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
