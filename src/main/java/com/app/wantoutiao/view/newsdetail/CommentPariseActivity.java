/*
 * Shows the users who praised one comment, page by page. The article and comment ids come from the
 * launching intent and are sent with the page number in a cached POST request. Each successful
 * page is filtered: blacklisted uids are dropped, and so is any uid already seen, tracked in
 * praiseUids. The filtered entries are appended to the shared mData list that backs the adapter.
 * The response's notice text is shown or hidden in a footer view added once when the views are set
 * up.
 */
package com.app.wantoutiao.view.newsdetail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseListActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.comment.PariseBean;
import com.app.wantoutiao.bean.comment.PariseList;
import com.app.wantoutiao.helper.BlacklistHelper;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.newsdetail.adapter.PariseAdapter;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 点赞人列表
 */
public class CommentPariseActivity extends BaseListActivity<PariseBean> {
    private String articleId;
    private String commentId;
    /**
     * Overwritten by every successful response, including one with no praise entries, and then
     * applied to the footer.
     */
    private String notice;
    private TextView noticeView;

    // 防止有重复数据
    private HashMap<String, String> praiseUids = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.pageName = "CommentPariseActivity";
        // The extras are read before super.onCreate, so articleId and commentId are already set
        // whenever the base setup code runs.
        Intent intent = getIntent();
        if (intent != null) {
            articleId = intent.getStringExtra("parameter1");
            commentId = intent.getStringExtra("parameter2");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onViewInited() {
        super.onViewInited();
        setTitle("赞过的人");
        noticeView = (TextView) getLayoutInflater().inflate(R.layout.layout_text_center, null);
        noticeView.setClickable(false);
        // The footer is added once and stays below the list; only its text and visibility change
        // later.
        mListView.getRefreshableView().addFooterView(noticeView);
    }

    @Override
    protected void loadData(final boolean isRefresh) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("articleId", articleId);
        params.put("commentId", commentId);
        // The uid key is always sent: the real uid only when hasTask() is true, otherwise an empty
        // string.
        if (UserInforManager.getInstance().hasTask()) {
            params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
        } else {
            params.put("uid", "");
        }
        params.put("page", "" + mPage);
        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                handleResponse((DataBean<PariseList>) object);
            }

            @Override
            public void onStart() {
                showLoadResult(TYPE_ERROR_PAGE, null);
            }

            @Override
            public void onError(VolleyError error) {
                showLoadResult(TYPE_REFRESH_FAIL, AppApplication.getInstance().getString(R.string.neterror_click));
            }

            public void handleResponse(DataBean<PariseList> response) {
                if (response.noError() && response.getData() != null) {
                    PariseList pariseList = response.getData();
                    List<PariseBean> pagePraises = pariseList.getPraiseList();
                    notice = pariseList.getNotice();
                    // A null or empty page leaves mData and praiseUids untouched; only the status
                    // message differs.
                    if (pagePraises != null && pagePraises.size() > 0) {
                        if (mData == null) {
                            mData = new ArrayList<PariseBean>();
                        }
                        // Clearing happens only inside the non-empty branch, so a refresh that
                        // returns no entries keeps the old list.
                        if (isRefresh) {
                            mData.clear();
                            // Cleared together with mData so a refreshed first page is not
                            // deduplicated against the discarded list.
                            praiseUids.clear();
                        }


                        // Entries are removed in place, and the i-- after each removal re-checks
                        // the index that now holds the next entry; e.g. [A blacklisted, B] removes
                        // A, i goes to -1, then index 0 checks B.
                        for (int i = 0; i < pagePraises.size(); i++) {
                            if (BlacklistHelper.getInstance().isBlacklisted(pagePraises.get(i).getUid())) {
                                pagePraises.remove(pagePraises.get(i));
                                i--;
                                continue;
                            }

                            // The first occurrence of a uid wins across pages; if uid u7 came on
                            // page 1 and again on page 2, the page-2 copy is removed.
                            if (praiseUids.get(pagePraises.get(i).getUid()) == null) {
                                praiseUids.put(pagePraises.get(i).getUid(), pagePraises.get(i).getUid());
                            } else {
                                pagePraises.remove(i);
                                i--;
                            }
                        }
                        mData.addAll(pagePraises);
                        // The adapter wraps mData itself, so later pages only need
                        // notifyDataSetChanged after addAll.
                        if (mAdapter == null) {
                            mAdapter = new PariseAdapter(mData, context);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        showLoadResult(TYPE_EMPTY, null);
                    } else {
                        // When earlier pages already filled the list, the message reads as end of
                        // data; otherwise the no-data string is shown.
                        if (mData != null && !mData.isEmpty()) {
                            showLoadResult(TYPE_EMPTY, "没有数据了");
                        } else {
                            showLoadResult(TYPE_EMPTY,
                                    AppApplication.getInstance().getString(R.string.pullup_no_data));
                        }
                    }
                    if (TextUtils.isEmpty(notice)) {
                        noticeView.setVisibility(View.GONE);
                    } else {
                        noticeView.setText(notice);
                        noticeView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Covers both a server error flag and a null data body, using the server's
                    // readable message.
                    showLoadResult(TYPE_LOAD_MORE_FAIL, response.getUnderstoodMsg());
                }
            }
        };
        addPostCacheRequest("http://api.news.example/comment/praiseList", new TypeToken<DataBean<PariseList>>() {
                }.getType(),
                params, httpCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
