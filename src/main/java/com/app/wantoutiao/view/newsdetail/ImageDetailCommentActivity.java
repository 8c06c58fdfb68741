/*
 * Lists the comments on an image-set article and lets the user post new ones. loadData pulls pages
 * of hot and normal comments, drops blacklisted authors in place, and appends them to mData behind
 * a CommentAdapter. commentOffset is shared between loading and posting. The first page after
 * opening or a pull-down sets it from the hot-comment count. The comment dialog's success callback
 * inserts each posted comment at that index, adding a title row when needNewTip asks for one.
 * onActivityResult bumps the praise count of the adapter's selected comment when the returned
 * intent reports a praise.
 */
package com.app.wantoutiao.view.newsdetail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.app.utils.pulltorefresh.PullRefreshView;
import com.app.utils.util.NumberUtils;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseListActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.comment.CommentList1;
import com.app.wantoutiao.bean.comment.NormalComment;
import com.app.wantoutiao.helper.BlacklistHelper;
import com.app.wantoutiao.helper.CommentLoader;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.view.comment.CommentCallback;
import com.app.wantoutiao.adapter.CommentAdapter;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description:套图评论
 */
public class ImageDetailCommentActivity extends BaseListActivity<NormalComment> {
    private String articleId;
    /**
     * Built lazily on the first dialog open and reused for every later dialog.
     */
    private CommentCallback commentListener;
    /**
     * Set from each loaded page: true when the normal list is present but empty, false when it has
     * entries. Cleared again after onSuccess appends a title row.
     */
    private boolean needNewTip = true;
    /**
     * Zero means not yet computed; the next load then rebuilds it. Otherwise it is the mData index
     * where posted comments are inserted.
     */
    private int commentOffset;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            articleId = intent.getStringExtra("parameter1");
            if (TextUtils.isEmpty(articleId)) {
                // Without an article there is nothing to show: the page closes.
                super.onCreate(savedInstanceState);
                finish();
                return;
            }
        }
        // pageName is set before super.onCreate so it is in place during the base setup.
        pageName = "ImageDetailCommentActivity";
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onViewInited() {
        setTitle(getResources().getString(R.string.detail_image_comment_title));
        // 底部说点什么
        if (mBottomLayout != null) {
            View view = getLayoutInflater().inflate(R.layout.layout_imagecomment_bottom, null);
            mBottomLayout.addView(view);
            // The click target is the whole bottom layout, not just the inflated child view.
            mBottomLayout.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    openCommentDialog();
                }
            });
        }
    }

    /**
     * 打开评论框
     */
    private void openCommentDialog() {
        if(commentListener == null) {
            commentListener = new CommentCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError(VolleyError error) {

                }

                @Override
                public void onSuccess(NormalComment normalComment) {
                    // If mData is still null because nothing has loaded yet, a posted comment is
                    // not shown in the list.
                    if (mData != null) {
                        // An empty list first gets a title row at index 0, and the offset becomes
                        // 1; e.g. [] becomes [title], then the comment is inserted to give [title,
                        // comment].
                        if(mData.size() == 0) {
                            NormalComment comment = new NormalComment();
                            comment.setCommentTitle(AppApplication.getInstance().getString(R.string.speak_title_new));
                            mData.add(comment);
                            commentOffset = 1;
                        }
                        // Only when hot comments occupy the top (offset above 1) is one title row
                        // appended; needNewTip is cleared so later posts do not add another.
                        if(mData.size() > 0 && needNewTip && commentOffset > 1) {
                            NormalComment comment = new NormalComment();
                            comment.setCommentTitle(AppApplication.getInstance().getString(R.string.speak_title_new));
                            mData.add(comment);
                            needNewTip = false;
                        }
                        // add(index) throws when commentOffset exceeds the list size; the
                        // exception is caught and logged, and that comment is then not inserted.
                        try{
                            mData.add(commentOffset, normalComment);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mAdapter == null) {
                            mAdapter = new CommentAdapter(mData, context);
                            if (mListView != null) {
                                mListView.setAdapter(mAdapter);
                            }
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            };
        }
        // Each call opens a fresh dialog bound to this article and the shared listener.
        CommentLoader.getInstance().showCommentDialog(context, pageName, articleId, null, commentListener, true);
    }

    @Override
    protected void loadData(final boolean isRefresh) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("articleId", articleId);
        params.put("page", "" + mPage);
        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                handleResponse((DataBean<CommentList1>) object);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadResult(TYPE_ERROR_PAGE, null);
            }

            @Override
            public void onError(VolleyError error) {
                showLoadResult(TYPE_REFRESH_FAIL, AppApplication.getInstance().getString(R.string.neterror_click));
            }

            public void handleResponse(DataBean<CommentList1> response) {
                // A server error changes nothing in the list; it only shows the load-more failure
                // with the server message.
                if (!response.noError()) {
                    showLoadResult(TYPE_LOAD_MORE_FAIL, response.getMsg());
                    return;
                }
                CommentList1 commentList = response.getData();
                if (commentList!=null){
                    // Both lists are filtered in place; i-- after a removal re-checks the index
                    // that the next entry has shifted into.
                    if (commentList.getHotCmtList() != null && commentList.getHotCmtList().size() > 0) {
                        for (int i=0; i<commentList.getHotCmtList().size(); i++) {
                            if (BlacklistHelper.getInstance().isBlacklisted(commentList.getHotCmtList().get(i).getUid())) {
                                commentList.getHotCmtList().remove(commentList.getHotCmtList().get(i));
                                i--;
                            }
                        }
                    }
                    if (commentList.getNormalCmtList() != null && commentList.getNormalCmtList().size() > 0) {
                        for (int i=0; i<commentList.getNormalCmtList().size(); i++) {
                            if (BlacklistHelper.getInstance().isBlacklisted(commentList.getNormalCmtList().get(i).getUid())) {
                                commentList.getNormalCmtList().remove(commentList.getNormalCmtList().get(i));
                                i--;
                            }
                        }
                    }
                    // Continues only if at least one list still has entries after blacklist
                    // filtering.
                    if ((commentList.getHotCmtList()!=null && commentList.getHotCmtList().size() > 0) ||
                            (commentList.getNormalCmtList() !=null && commentList.getNormalCmtList().size() > 0)) {
                        if (mData == null) {
                            mData = new ArrayList<NormalComment>();
                        }
                        // The adapter must exist before the cast below can set hotCommentCount on
                        // it.
                        if (mAdapter == null) {
                            mAdapter = new CommentAdapter(mData, context);
                            mListView.setAdapter(mAdapter);
                        }
                        List<NormalComment> newData = null;
                        // The first page uses the combined list, and the offset is set to the hot
                        // count plus 2; e.g. 3 hot comments give offset 5 and hotCommentCount 3.
                        // With no hot comments the offset is 1.
                        if (commentOffset == 0){
                            if (commentList.getHotCmtList() != null && commentList.getHotCmtList().size() > 0) {
                                commentOffset = commentList.getHotCmtList().size() + 2;
                                ((CommentAdapter)mAdapter).hotCommentCount = commentList.getHotCmtList().size();
                            } else {
                                commentOffset = 1;
                            }
                            newData = commentList.getAllCommentList();
                        } else {
                            // Later pages append only normal comments, so hot comments from later
                            // pages are never added.
                            newData = commentList.getNormalCmtList();
                        }
                        // A null normal list leaves needNewTip as it was.
                        if(commentList.getNormalCmtList() != null) {
                            if(commentList.getNormalCmtList().size() <= 0) {
                                needNewTip = true;
                            }else{
                                needNewTip = false;
                            }
                        }
                        if (isRefresh)
                            mData.clear();
                        // A later page with hot comments but no normal list adds nothing.
                        if (newData != null)
                            mData.addAll(newData);
                        if (mAdapter == null) {
                            mAdapter = new CommentAdapter(mData, context);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        showLoadResult(TYPE_EMPTY, null);
                    } else {
                        // Nothing remains after filtering. On a refresh, the adapter is ensured,
                        // and the empty-comment page is shown if the list is empty.
                        if (isRefresh) {
                            if (mData == null) {
                                mData = new ArrayList<NormalComment>();
                            }
                            if (mAdapter == null) {
                                mAdapter = new CommentAdapter(mData, context);
                                mListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                            if (mData.size() == 0) {
                                showLoadError(TYPE_LOADING_ERROR, R.drawable.empty_icon_comment, getResources().getString(R.string.no_comment));
                            }
                        }
                        // Any existing entries mean the end of the comments has been reached.
                        if (mData != null && mData.size() > 0) {
                            showLoadResult(TYPE_EMPTY, getResources().getString(R.string.nomore_comment));
                        }
                    }
                }else{
                    // A successful response with null data is reported like a network failure.
                    showLoadResult(TYPE_REFRESH_FAIL,
                            AppApplication.getInstance().getString(R.string.neterror_click));
                }
            }
        };
        addPostRequest("http://api.news.example/comment/newCmtList", new TypeToken<DataBean<CommentList1>>() {
        }.getType(), params, httpCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and a returned intent is handled. The praise count is
        // raised only when the boolean extra parameter1 is true; e.g. "12" becomes "13", with 0
        // given to parseInt as its fallback value.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            if (mAdapter != null) {
                NormalComment normalComment = (NormalComment) ((CommentAdapter)mAdapter).getSelectedComment();
                if(normalComment != null && data.getBooleanExtra("parameter1", false)) {
                    normalComment.setPraiseNum((NumberUtils.parseInt(normalComment.getPraiseNum(), 0) + 1) + "");
                }
                // The list is refreshed even when no count was changed.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullRefreshView<ListView> refreshView) {
        // Resetting the offset makes the refreshed first page recompute it from its own hot list;
        // needNewTip is left as it was.
        if(mData != null) {
            commentOffset = 0;
        }
        super.onPullDownToRefresh(refreshView);
    }
}
