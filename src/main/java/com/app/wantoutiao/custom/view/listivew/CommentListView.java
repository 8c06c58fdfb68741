/*
 * Shows an article's comments in a ListView that pages through a comment endpoint, appending each
 * page to one shared list behind a CommentAdapter. resetAndLoad or refreshAndLoad must run first,
 * because they store the activity, article id and token that requestComments reads, and both
 * restart at page 1 with headerCount 0. Scrolling near the bottom or clicking the error footer
 * asks for another page. The callback drops blacklisted authors, appends the rows and sets the
 * footer state. The refreshing flag is raised when a request starts and cleared when the footer is
 * updated, and loadNextPage checks it so that it starts no second request while one is pending.
 */
package com.app.wantoutiao.custom.view.listivew;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.app.wantoutiao.R;
import com.app.wantoutiao.adapter.CommentAdapter;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.comment.CommentList;
import com.app.wantoutiao.bean.comment.NewsComment;
import com.app.wantoutiao.custom.view.LoadMoreFooterView;
import com.app.wantoutiao.helper.BlacklistHelper;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.net.RequestCallback;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 评论列表组件
 * 支持加载评论的第一页和后续的评论页
 *
 */
public class CommentListView extends ListView implements View.OnClickListener, AbsListView.OnScrollListener {
    private Activity activity;
    private CommentAdapter adapter;
    /**
     * Backing list handed to the adapter. Pages are appended here and insertComment writes into
     * it, so it stays the same instance the adapter was built with until resetAndLoad builds both
     * anew.
     */
    private List<NewsComment> comments;
    private String articleId;
    /**
     * 1-based number of the latest requested page. It is raised before a request and lowered again
     * when that request fails, so afterwards it names the last page that was shown.
     */
    private int page = 1;
    /**
     * 0 until the first page is parsed, then the index where insertComment places new rows: the
     * hot comment count plus 2 when the first page had hot comments (3 hot comments give 5),
     * otherwise 1.
     */
    private int headerCount;

    /**
     * True from a request's onStart (through showLoading) until updateFooterState runs;
     * loadNextPage does nothing while it is set.
     */
    private boolean refreshing;
    LoadMoreFooterView footerView;

    /**
     * Cleared when a page comes back empty, which stops scroll-triggered loading; any non-empty
     * page sets it again.
     */
    private boolean hasMore = true;         // 是否有更多的评论


    private String token;

    public CommentListView(Context context) {
        super(context);
        initView(context);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The footer serves as both loading indicator and retry button: a click on its error page
     * comes back to onClick, and this view listens to its own scrolling to load further pages.
     */
    private void initView(Context context) {
        setVerticalScrollBarEnabled(true);
        footerView = new LoadMoreFooterView(context);
        footerView.setErrorPageOnClickListener(this);
        addFooterView(footerView);
        setOnScrollListener(this);
    }

    /**
     * 加载新的资讯信息
     *
     * @param activity  新闻列表所在的Activity
     * @param articleId 资讯ID
     * @param token     token
     */
    public void resetAndLoad(Activity activity, String articleId , String token) {
        // Returns without any change when the activity is gone, so neither the list nor the page
        // counter is reset.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        this.activity = activity;
        this.articleId = articleId;
        this.token = token;
        // Builds a fresh list and adapter, dropping the rows and the hot comment count held by the
        // previous adapter.
        comments = new ArrayList<NewsComment>();
        adapter = new CommentAdapter(comments, this.activity);
        setAdapter(adapter);
        page = 1;
        headerCount = 0;
        requestComments();
    }

    /**
     * 刷新列表(已经加载成功的列表执行该方法)
     *
     * @param activity  新闻列表所在的Activity
     * @param articleId 资讯ID
     * @param token     token
     */
    public void refreshAndLoad(Activity activity, String articleId, String token) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        this.activity = activity;
        this.articleId = articleId;
        this.token = token;
        // Unlike resetAndLoad, this keeps the existing list and adapter and only empties the list,
        // so the adapter learns of the change through notifyDataSetChanged.
        if (comments == null) {
            comments = new ArrayList<NewsComment>();
        } else {
            comments.clear();
        }
        if (adapter == null) {
            adapter = new CommentAdapter(comments, this.activity);
        }
        if (getAdapter() == null) {
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        page = 1;
        // As in resetAndLoad, the next response counts as a first page again.
        headerCount = 0;
        requestComments();
    }

    /**
     * 显示加载或者是错误提示
     *
     * @param message 错误提示信息
     */
    public void showLoading(String message) {
        if (footerView != null) {
            footerView.showLoading(message);
            refreshing = true;
        }
    }

    /**
     * @param status 加载状态（是否加载成功或者是没有更多的数据）
     * @param msg    提示信息
     */
    private void updateFooterState(int status, String msg) {
        if (footerView != null) {
            switch (status) {
                case 1:
                    footerView.showLoadComplete();
                    break;
                case 2:
                    footerView.showError(msg);
                    break;
                case 3:
                    footerView.showEmpty();
                    break;
            }
            refreshing = false;
        }
    }

    /**
     * 设置加载更多页面的背景颜色
     *
     * @param color 背景颜色
     */
    public void setFootViewColor(int color) {
        if (footerView != null) {
            // color is a color resource id, resolved through getResources().
            footerView.setBackgroundColor(getResources().getColor(color));
        }
    }

    /**
     * 监听滑动状态
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //停止滑动且接近底部时加载下一页
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // getCount includes the footer row. With 20 comments plus the footer the count is 21,
            // so the check passes once position 19, the last comment, is visible.
            if (view.getLastVisiblePosition() >= view.getCount() - 2) {
                loadNextPage();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * 加载下一页
     */
    public void loadNextPage() {
        // A failed request rolls page back, so the next call (or a retry from the error footer)
        // requests the same page again.
        if (!isRefreshing() && hasMore) {
            page++;
            requestComments();
        }
    }

    /**
     * 发送请求获取评论
     */
    private void requestComments() {
        // Without an article id nothing is sent and onStart never runs, so the footer and the
        // refreshing flag keep their current state.
        if (!TextUtils.isEmpty(articleId)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("articleId", articleId);
            params.put("page", page + "");
            // The user's uid is sent only when UserInforManager reports hasTask().
            if(UserInforManager.getInstance().hasTask()){
                params.put("uid" , UserInforManager.getInstance().getUserInfor().getUid());
            }

            RequestCallback callback = new RequestCallback() {
                @Override
                public void onSuccess(Object response) {
                    parseComments((DataBean<CommentList>) response);
                }

                @Override
                public void onError(VolleyError error) {
                    page--;
                    // Shows the error footer with no message and clears refreshing, so a later
                    // scroll or a click can ask again.
                    updateFooterState(2, null);
                }

                @Override
                public void onStart() {
                    showLoading(null);
                }

                public void parseComments(DataBean<CommentList> response) {
                    // Starts as 2 with no message, so a response whose noError() is false ends in
                    // the error footer and a rolled-back page.
                    int status = 2;
                    String msg = null;
                    if (response.noError()) {
                        // The list and adapter are also created here when a response arrives
                        // before either exists.
                        if (comments == null) {
                            comments = new ArrayList<NewsComment>();
                        }
                        if (adapter == null) {
                            adapter = new CommentAdapter(comments, activity);
                            setAdapter(adapter);
                        }
                        List<NewsComment> newsComments = null;
                        CommentList commentList = response.getData();


                        // 过滤黑名单用户的评论
                        if(commentList != null && commentList.getHotCmtList() != null && commentList.getHotCmtList().size() > 0){
                            // Removing an item shifts the later items left, so i steps back to
                            // check the item now at the same index. With uids [a, x, b] and x
                            // blacklisted, i=1 removes x and the next pass checks b at index 1.
                            for(int i = 0; i < commentList.getHotCmtList().size();i++){
                                if(BlacklistHelper.getInstance().isBlacklisted(commentList.getHotCmtList().get(i).getUid())){
                                    commentList.getHotCmtList().remove(commentList.getHotCmtList().get(i));
                                    i--;
                                }
                            }
                        }

                        // The same filter is applied to normal comments before the lists are read
                        // below, so filtered rows never reach the adapter.
                        if(commentList != null && commentList.getNormalCmtList() != null && commentList.getNormalCmtList().size() > 0){
                            for(int i = 0; i < commentList.getNormalCmtList().size();i++){
                                if(BlacklistHelper.getInstance().isBlacklisted(commentList.getNormalCmtList().get(i).getUid())){
                                    commentList.getNormalCmtList().remove(commentList.getNormalCmtList().get(i));
                                    i--;
                                }
                            }
                        }

                        if (commentList != null) {
                            // Only the first page after a reset takes the full list from
                            // getAllCommentList and fixes headerCount. Later pages add only normal
                            // comments.
                            if (headerCount == 0) {
                                if (commentList.getHotCmtList() != null && commentList.getHotCmtList().size() > 0) {
                                    headerCount = commentList.getHotCmtList().size()
                                            + 2;
                                    // Tells the adapter how many hot comments lead the list.
                                    adapter.hotCommentCount = commentList.getHotCmtList().size();
                                } else {
                                    headerCount = 1;
                                }
                                newsComments = commentList.getAllCommentList();
                            } else {
                                newsComments = commentList.getNormalCmtList();
                            }
                        }

                        if (newsComments != null && newsComments.size() > 0) {
                            comments.addAll(newsComments);
                            adapter.notifyDataSetChanged();
                            status = 1;
                            hasMore = true;
                        } else {
                            // An empty later page shows the comment_data_empty text in the error
                            // footer and stops paging; the page counter then drops by one below.
                            if (comments != null && comments.size() > 0) {
                                status = 2;
                                msg = AppApplication.getInstance().getString(R.string.comment_data_empty);
                                hasMore = false;
                            } else {
                                // When nothing is loaded, a row with only the type name 最新评论 set
                                // is added before the empty footer is shown.
                                if(comments.size() == 0){
                                    NewsComment newsComment = new NewsComment();
                                    newsComment.setCommentTypeName("最新评论");
                                    comments.add(newsComment);
                                    adapter.notifyDataSetChanged();
                                }
                                status = 3;
                                hasMore = false;
                            }
                        }
                    }
                    // A page that ends in the error footer (failed or empty) is rolled back, as in
                    // onError, so it is asked for again.
                    if (status == 2) {
                        page--;
                    }
                    updateFooterState(status, msg);
                }
            };
            Type type = new TypeToken<DataBean<CommentList>>() {
            }.getType();
            HttpClient.request("https://api.news.example/comment/newCmtList", type, token, params, callback);
        }
    }

    /**
     * 插入到评论列表中
     *
     * @param newsComment
     */
    public void insertComment(NewsComment newsComment) {
        // Places a new comment at index headerCount. With 2 hot comments on the first page
        // headerCount is 4, so the new comment becomes the fifth row.
        if (comments == null) {
            comments = new ArrayList<NewsComment>();
        }

        // An empty list first gets a row with only the type name 最新评论 set, as in the empty-page
        // case of parseComments.
        if(comments.size() == 0){
            NewsComment titleRow = new NewsComment();
            titleRow.setCommentTypeName("最新评论");
            comments.add(titleRow);
        }
        // When headerCount is larger than the list size the add throws. The exception is printed
        // and the comment is not inserted, but the adapter is still refreshed and the footer is
        // set to complete.
        try {
            comments.add(headerCount, newsComment);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adapter == null) {
            adapter = new CommentAdapter(comments, activity);
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Status 1 replaces any empty or error footer with the load-complete state and clears
        // refreshing.
        updateFooterState(1, "");
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Lets callers raise or clear the flag that loadNextPage checks.
     */
    public void setIsRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * 加载错误时的点击事件
     *
     * @param v
     */
    public void onClick(View v) {
        // Only a click on the error page retries the page that failed. Other views routed here are
        // ignored.
        if (v != null && v.getId() == R.id.load_error_page) {
            // The error paths lowered page by one, so this increment requests that same page
            // again. It does not check refreshing.
            page++;
            requestComments();
        }
    }

    /**
     * 设置评论为空的页面的点击事件
     *
     * @param l
     */
    public void setEmptyViewOnClickListener(OnClickListener l) {
        // The listener is passed to the footer's empty page, which is shown for status 3.
        if (footerView != null) {
            footerView.setEmptyPageOnClickListener(l);
        }
    }

    /**
     * 更新HeadView
     * @param updateLoding
     */
    public void updateAdapterHeader(boolean updateLoding){
        // Does nothing when updateLoding is false or no adapter exists yet.
        if(updateLoding && adapter != null){
            adapter.updateHeader();
        }
    }
}
