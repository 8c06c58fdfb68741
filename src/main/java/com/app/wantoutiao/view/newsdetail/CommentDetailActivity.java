/*
 * Shows one comment in full in a list header, with its replies as the list rows below. The header
 * holds the author, rank, time, text, praise count, praise avatars and the article the comment
 * belongs to. articleId and commentId come from the launching intent and are read before
 * super.onCreate, so they are already set when the base class's creation runs. loadData fetches
 * the detail, binds the header once through bindDetail, and fills mData with a "全部评论" title row
 * followed by the replies. A reply posted from the comment dialog is inserted just below that
 * title row. A praise tap updates the count and avatars at once, posts the praise, and records it
 * in the local comment_zan table when the server reports success.
 */
package com.app.wantoutiao.view.newsdetail;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.util.image.ImageLoader;
import com.app.utils.util.NumberUtils;
import com.app.utils.util.ScreenUtils;
import com.app.utils.util.ToastUtil;
import com.app.utils.util.view.expression.view.BiaoQinTextView;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.adapter.CommentAdapter;
import com.app.wantoutiao.adapter.CommentDetailAdapter;
import com.app.wantoutiao.base.BaseListActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.comment.CommentDetail;
import com.app.wantoutiao.bean.comment.NewsComment;
import com.app.wantoutiao.bean.comment.PariseBean;
import com.app.wantoutiao.bean.infor.UserInfor;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.config.NewsRouter;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.custom.view.AvatarView;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.app.wantoutiao.db.DatabaseManager;
import com.app.wantoutiao.callback.CommentCallback;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.helper.CommentManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.manager.SettingsManager;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.custom.view.anim.ZanAnimator;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 评论详情页
 *
 */
public class CommentDetailActivity extends BaseListActivity<NewsComment> {
    /**
     * Read from the "parameter1" and "parameter2" extras; they stay null if the intent is missing.
     */
    private String articleId;
    private String commentId;

    /**
     * Set only by the first successful load, inside bindDetail; until then the praise,
     * open-article and praise-list actions all do nothing.
     */
    private CommentDetail commentDetail;

    /**
     * Created on the first call to openCommentDialog and reused for every later dialog.
     */
    private CommentCallback commentCallback;

    private CustomImageView avatarView;
    private CustomImageView newsImageView;
    private TextView nameView;
    private CustomImageView rankIconView;
    private TextView zanView;
    private TextView timeView;
    private BiaoQinTextView contentView;
    private TextView newsTitleView;

    private TextView rankNameView; // 等级
    private LinearLayout zanListLayout;

    private TextView zanSumView;

    private ZanAnimator zanAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageName = "CommentDetailActivity";
        // Must run before super.onCreate so the ids are in place before anything the base class
        // does during creation.
        initParams();
        super.onCreate(savedInstanceState);
    }

    private void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            articleId = intent.getStringExtra("parameter1");
            commentId = intent.getStringExtra("parameter2");
        }
    }

    @Override
    protected void onViewInited() {
        // Inflated with no parent and added below as a list header, so the header sits above every
        // mData row.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_comment_detail_head, null);
        avatarView = (CustomImageView) view.findViewById(R.id.comment_usericon);
        nameView = (TextView) view.findViewById(R.id.comment_username);
        rankIconView = (CustomImageView) view.findViewById(R.id.comment_rank);
        zanView = (TextView) view.findViewById(R.id.comment_zan);
        timeView = (TextView) view.findViewById(R.id.comment_time);
        contentView = (BiaoQinTextView) view.findViewById(R.id.comment_message);
        newsImageView = (CustomImageView) view.findViewById(R.id.comment_news_img);
        newsTitleView = (TextView) view.findViewById(R.id.comment_news_title);
        rankNameView = (TextView) view.findViewById(R.id.comment_rank_name);

        // The article block, comment text, avatar, name and praise count all route to this
        // activity's onClick, which acts on the view id.
        view.findViewById(R.id.comment_news_layout).setOnClickListener(this);
        contentView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        zanView.setOnClickListener(this);

        ListView listView = mListView.getRefreshableView();
        // The header is added to the inner ListView returned by getRefreshableView, not to the
        // wrapper.
        listView.addHeaderView(view);

        // 输入框
        if (mBottomLayout != null) {
            View bottom = getLayoutInflater().inflate(
                    R.layout.layout_imagecomment_bottom, null);
            mBottomLayout.addView(bottom);
            // Clicks on the bottom bar also go to onClick.
            mBottomLayout.setOnClickListener(this);
        }

        // 首次进入显示引导
        if (SettingsManager.getInstance().getBoolean(PrefKeys.KEY_COMMENT_GUIDE, true)) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_END);
            iv.setImageResource(R.drawable.guide_comment);
            iv.setBackgroundColor(getResources().getColor(R.color.common_black_transparent50per));
            iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                }
            });
            mRootView.addView(iv);
            SettingsManager.getInstance().putBoolean(PrefKeys.KEY_COMMENT_GUIDE, false);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void loadData(final boolean isRefresh) {
        // A plain HashMap without HttpClient.addCommonParams, unlike the other requests here; it
        // is sent through the cached post helper below.
        HashMap<String, String> params = new HashMap<>();
        params.put("articleId", articleId);
        params.put("page", mPage + "");
        params.put("commentId", commentId);

        HttpCallback callback = new HttpCallback() {

            @Override
            public void onSuccess(Object result) {
                handleResult((DataBean<CommentDetail>) result);
            }

            @Override
            public void onStart() {
                showLoadResult(TYPE_ERROR_PAGE, null);
            }

            @Override
            public void onError(VolleyError error) {
                showLoadResult(TYPE_REFRESH_FAIL,
                        AppApplication.getInstance().getString(R.string.neterror_click));
            }

            public void handleResult(DataBean<CommentDetail> response) {
                // Two failure paths: an error reply shows the server's message, while a reply with
                // no data shows DataBean.getErrorMsg().
                if (response.noError()) {
                    CommentDetail detail = response.getData();
                    if (detail != null) {
                        // bindDetail fills the header only once, so later pages and refreshes do
                        // not rebind it.
                        bindDetail(detail);

                        // 子评论列表
                        if (mData == null) {
                            mData = new ArrayList<>();
                        }

                        List<NewsComment> comments = detail.getChildList();
                        // The title row is added only when a refresh returns at least one reply,
                        // giving [title, r1, r2, ...]; later pages just append.
                        if (comments != null && comments.size() > 0) {
                            if (isRefresh) {
                                mData.clear();
                                NewsComment comment = new NewsComment();
                                comment.setCommentTypeName("全部评论");
                                mData.add(0, comment);
                            }
                            mData.addAll(comments);
                        }

                        if (mAdapter == null) {
                            // With no children on the first bind, a single null entry is added so
                            // the adapter starts with one row; commentSuccess replaces it.
                            if (mData.size() == 0) {
                                mData.add(null);
                            }
                            // commentType is passed on to the adapter unchanged.
                            mAdapter = new CommentDetailAdapter(mData, commentType);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        showLoadResult(TYPE_EMPTY, null);
                    } else {
                        showLoadResult(TYPE_LOAD_MORE_FAIL, DataBean.getErrorMsg());
                    }
                } else {
                    showLoadResult(TYPE_LOAD_MORE_FAIL, response.getMsg());
                }
            }
        };

        addPostCacheRequest("http://service.example/comment/commentDetail",
                new TypeToken<DataBean<CommentDetail>>() {
                }.getType(), params, callback);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch then acts on the header and bottom
        // views.
        super.onClick(v);
        if (v != null) {
            switch (v.getId()) {
                case R.id.comment_message:
                    // 打开评论框
                    openCommentDialog();
                    break;
                // This row is made visible and clickable only in bindDetail, and only when the
                // praise list is not empty.
                case R.id.comment_parise_layout:
                    // 赞的详情
                    if (commentDetail != null) {
                        Intent intent = new Intent(this, CommentPariseActivity.class);
                        intent.putExtra("parameter1", commentDetail.getArticleId());
                        intent.putExtra("parameter2", commentDetail.getId());
                        startActivity(intent);
                    }
                    break;
                case R.id.fl_common_bottom:
                    openCommentDialog();
                    break;
                case R.id.comment_news_layout:
                    openNews();
                    break;
                case R.id.comment_zan:
                    // 赞
                    onPraise(v);
                    break;
                default:
                    break;
            }
        }
    }

    private void openNews() {
        if (commentDetail != null) {
            NewsEntity entity = new NewsEntity();
            entity.setArticleId(commentDetail.getArticleId());
            entity.setArticleType(commentDetail.getArticleType());
            NewsRouter.openNews(entity, this, "");
        }
    }

    /**
     * 打开输入法
     */
    private void openCommentDialog() {
        if (commentCallback == null) {
            // Only commentSuccess does any work; start and failure are ignored.
            commentCallback = new CommentCallback() {

                @Override
                public void commentStart() {

                }

                @Override
                public void commentFail(VolleyError error) {

                }

                @Override
                public void commentSuccess(NewsComment newsComment) {
                    // Worked example: [null] becomes [title], then [title, new]; [title, a, b]
                    // becomes [title, new, a, b], so the newest reply is always first under the
                    // title.
                    if (newsComment != null) {
                        if (mData == null) {
                            mData = new ArrayList<>();
                        }
                        // 列表为空（或只有空条目）时先加上"全部评论"标题
                        if (mData.size() == 0 || mData.get(0) == null) {
                            mData.clear();
                            NewsComment comment = new NewsComment();
                            comment.setCommentTypeName("全部评论");
                            mData.add(0, comment);
                        }

                        mData.add(1, newsComment);

                        if (mAdapter == null) {
                            mAdapter = new CommentDetailAdapter(mData, commentType);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            };
        }
        // commentDetail is still null if the first load has not finished; it is passed as it
        // stands.
        CommentManager.getInstance().showCommentDialog(this, pageName, articleId, commentDetail, commentCallback);
    }

    private void onPraise(View v) {
        if (commentDetail != null) {
            // commentDetail is set only inside bindDetail, which also sets this tag to a Boolean,
            // so the tag is non-null whenever this line runs.
            boolean isPraised = Boolean.valueOf(v.getTag().toString());
            if (isPraised) {
                ToastUtil.show("您已经赞过");
            } else {
                final TextView zanView = (TextView) v;
                v.setSelected(true);

                // The count is read back from the view: "12" becomes "13", and text that does not
                // parse gives 0, so "1".
                int sum = NumberUtils.parseInt(zanView.getText().toString(), 0);
                final String praiseNum = (sum + 1) + "";
                zanView.setText(praiseNum);
                commentDetail.setPraiseNum(praiseNum);
                // The id goes into the shared praised-id set, so bindDetail shows this comment as
                // praised the next time it is opened.
                CommentAdapter.getPraisedIds().add(commentDetail.getId());

                if (zanAnimator == null) {
                    zanAnimator = new ZanAnimator(this);
                }
                zanAnimator.setText("+" + 1, Color.parseColor("#e55d5d"), 12);
                zanAnimator.show(v);

                // A true tag makes the next tap show "您已经赞过" and send nothing.
                v.setTag(true);

                if (zanListLayout == null) {
                    zanListLayout = (LinearLayout) findViewById(R.id.comment_zan_list);
                }

                // The user's avatar is added only when logged in and when fewer than 5 avatars are
                // shown; it goes in at index 0 so it leads the row.
                if (UserInforManager.getInstance().isLogin() && zanListLayout.getChildCount() < 5) {
                    if (zanListLayout.getVisibility() == View.GONE) {
                        zanListLayout.setVisibility(View.VISIBLE);
                    }
                    UserInfor userInfor = UserInforManager.getInstance().getUserInfor();
                    AvatarView userAvatar = new AvatarView(this, userInfor.getHeadPic(), 32);
                    zanListLayout.addView(userAvatar, 0);
                    userAvatar.setTag(userInfor.getUid());
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) userAvatar.getLayoutParams();
                    params.rightMargin = ScreenUtils.dip2px(this, 5.0F);
                    userAvatar.setLayoutParams(params);
                    userAvatar.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
                }

                // Guests are sent uid "0"; the fields name the article, the praised comment and
                // its author.
                RequestParams params = new RequestParams();
                if (UserInforManager.getInstance().isLogin()) {
                    String uid = UserInforManager.getInstance().getUserInfor().getUid();
                    params.put("uid", uid);
                } else {
                    params.put("uid", "0");
                }
                params.put("type", "1");
                params.put("articleId", commentDetail.getArticleId());

                params.put("toUid", commentDetail.getUid());
                // 被赞评论的id
                params.put("commentId", commentDetail.getId());
                params.put("operateType", "0");
                // 主评论的id
                params.put("parentCmtId", "0");

                HttpClient.addCommonParams(params);
                HttpCallback callback = new HttpCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        handleResult((DataBean) result);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        ToastUtil.show("onError");
                    }

                    public void handleResult(DataBean response) {
                        // The insert runs only after server success, and the id goes through
                        // sqlEscapeString so it ends up inside a quoted SQL string literal.
                        if (response.noError()) {
                            String sql = "insert into comment_zan values ("
                                    + DatabaseUtils.sqlEscapeString(String.valueOf(commentDetail.getId())) + ")";
                            DatabaseManager.getInstance().execSQL(sql);
                        }
                    }
                };
                HttpClient.post("http://service.example/comment/praise", new TypeToken<DataBean>() {
                        }.getType(),
                        null,
                        params, callback);
                // The result is set as soon as the praise is sent, without waiting for the reply;
                // "parameter1" tells the detail screen a like was added.
                setResult(RESULT_OK, new Intent().putExtra("parameter1", true));
            }
        }
    }

    private void bindDetail(CommentDetail detail) {
        // Only the first detail is kept; later calls change nothing in the header.
        if (commentDetail == null) {
            commentDetail = detail;

            ImageLoader.getInstance().loadAvatar(avatarView, commentDetail.getHeadPic());
            nameView.setText(commentDetail.getNickName());
            rankNameView.setText(commentDetail.getRankName());
            zanView.setText(commentDetail.getPraiseNum());
            // A comment already in the praised-id set starts selected with tag true. When the user
            // is logged in, they are also put at the front of the praise list so their avatar
            // leads the row.
            if (CommentAdapter.getPraisedIds().contains(commentDetail.getId())) {
                zanView.setSelected(true);
                zanView.setTag(true);

                if (UserInforManager.getInstance().isLogin()) {
                    UserInfor userInfor = UserInforManager.getInstance().getUserInfor();
                    PariseBean pariseBean = new PariseBean();
                    pariseBean.setHeadPic(userInfor.getHeadPic());
                    pariseBean.setNickName(userInfor.getNickName());
                    pariseBean.setUid(userInfor.getUid());
                    List<PariseBean> pariseBeans = commentDetail.getPraiseList();
                    // The server may send no praise list; the user is then its only entry.
                    if (pariseBeans == null) {
                        pariseBeans = new ArrayList<PariseBean>();
                        commentDetail.setPraiseList(pariseBeans);
                    }
                    pariseBeans.add(0, pariseBean);
                }
            } else {
                zanView.setSelected(false);
                zanView.setTag(false);
            }
            timeView.setText(commentDetail.getPublishTime());

            newsTitleView.setText("[" + commentDetail.getCommentTypeName() + "]" +
                    commentDetail.getArticleTitle());
            // Only the first thumbnail is shown, and only when the array has at least one entry.
            if (commentDetail.getArticleThumb() != null && commentDetail.getArticleThumb().length > 0) {
                ImageLoader.getInstance().loadImage(newsImageView, commentDetail.getArticleThumb()[0]);
            }
            ImageLoader.getInstance().loadImage(rankIconView, commentDetail.getRankIcon());

            contentView.setPicText(commentDetail.getContent());

            List<PariseBean> pariseList = commentDetail.getPraiseList();
            // The praise row, its divider and the "个人赞过" sum are shown only for a non-empty praise
            // list; otherwise they keep the layout's own state.
            if (pariseList != null && pariseList.size() != 0) {
                if (zanListLayout == null) {
                    zanListLayout = (LinearLayout) findViewById(R.id.comment_zan_list);
                }

                View zanLayout = findViewById(R.id.comment_parise_layout);
                zanLayout.setVisibility(View.VISIBLE);
                zanLayout.setOnClickListener(this);
                findViewById(R.id.commont_zan_driver).setVisibility(
                        View.VISIBLE);

                View.OnClickListener onClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                };
                // Stops once the row holds more than 4 avatars, so at most 5 are shown: a list of
                // 8 gives 5. Null entries and later copies of the logged-in user are skipped.
                for (int i = 0; i < pariseList.size(); i++) {
                    PariseBean pariseBean = pariseList.get(i);
                    if (pariseBean == null) {
                        continue;
                    }
                    // 当前用户已插在首位，跳过列表中重复的一项
                    if (i != 0 && UserInforManager.getInstance().isLogin()) {
                        if (TextUtils.equals(UserInforManager.getInstance()
                                .getUserInfor().getUid(), pariseBean.getUid())) {
                            continue;
                        }
                    }

                    AvatarView imageView = new AvatarView(this, pariseBean
                            .getHeadPic(), 32);
                    zanListLayout.addView(imageView);
                    imageView.setTag(pariseBean.getUid());
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView
                            .getLayoutParams();
                    params.rightMargin = ScreenUtils.dip2px(this, 5.0F);
                    imageView.setLayoutParams(params);
                    imageView.setOnClickListener(onClickListener);
                    if (zanListLayout.getChildCount() > 4) {
                        break;
                    }
                }
                zanSumView = (TextView) findViewById(R.id.comment_zan_sum);
                // Uses the server's praise count as text, so "13" shows "13个人赞过", whatever number
                // of avatars is shown.
                zanSumView.setText(commentDetail.getPraiseNum() + "个人赞过");
            }
        }
    }

}
