/*
 * Activity showing a single comment and its replies. The target and comment ids come from the
 * launching intent. onViewInited builds a list header for the comment and wires its taps to
 * onClick. loadData posts a paged request, and handleDetail turns the response into header
 * bindings plus reply rows in mData. mData keeps a title row at index 0 once any reply exists, and
 * the reply-dialog callback inserts new comments at index 1 right after it. Tapping the laud
 * button goes through BlacklistHelper, laudListener updates the praise avatars, and onBackPressed
 * reports a successful laud back to the caller.
 */
package com.app.wantoutiao.view.comment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.pulltorefresh.PullRefreshView;
import com.app.utils.util.ScreenUtils;
import com.app.utils.util.image.ImageLoader;
import com.app.utils.util.view.expression.view.BiaoQinTextView;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseListActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.comment.CommentSecondaryBean;
import com.app.wantoutiao.bean.comment.NormalComment;
import com.app.wantoutiao.bean.comment.PariseBean;
import com.app.wantoutiao.bean.infor.UserInfor;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.bean.speak.ICommentEntity;
import com.app.wantoutiao.bean.speak.ILaud;
import com.app.wantoutiao.config.NewsRouter;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.app.wantoutiao.custom.view.AvatarView;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.listener.LaudListener;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.helper.CommentLoader;
import com.app.wantoutiao.helper.BlacklistHelper;
import com.app.wantoutiao.view.comment.adapter.CommentAdapter2;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 二级评论和回复详情
 */
public class SecondaryCommentDetailActivity extends BaseListActivity<NormalComment> {

    /**
     * Backs the row of praise avatars. bindLaud replaces it on every header bind, and laudListener
     * checks its first entry to avoid adding the current user twice.
     */
    private List<PariseBean> praiseList;

    private CustomImageView userIconView;
    private TextView usernameView,rankNameView,zanCountView,timeView,zanSumView;
    private CustomImageView rankIconView;
    private BiaoQinTextView messageView,newsTitleView;
    private LinearLayout zanListLayout;
    private CustomImageView newsImageView;
    private View zanDriverView;
    private View zanLayout;
    private FrameLayout laudContainer;

    /**
     * Read from the intent extras "parameter1" and "parameter2". targetId is sent as articleId or
     * topicId depending on isArticle.
     */
    private String targetId,commentId;

    /**
     * Defaults to true when the extra is absent. When false, loadData sends no request and
     * openCommentDialog shows no dialog.
     */
    private boolean isArticle;
    private String articleTypeName;

    public static final String EXTRA_COMMENT_OR_POST="comment_or_post";
    /**
     * Latest successful response. The header bindings and openNews read it, and it is handed to
     * the comment dialog.
     */
    private CommentSecondaryBean commentDetail;
    /**
     * Created lazily on the first openCommentDialog call and reused afterwards, so every dialog
     * shares one insertion logic.
     */
    private CommentCallback commentCallback;
    private ICommentEntity commentEntity;//评论或文章实体类

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // A null intent leaves every id null and skips the early finish, so the page is created
        // normally.
        Intent intent=getIntent();

        if(intent!=null){
            targetId=intent.getStringExtra("parameter1");
            commentId=intent.getStringExtra("parameter2");
            isArticle=intent.getBooleanExtra(EXTRA_COMMENT_OR_POST,true);
            if(TextUtils.isEmpty(targetId)) {
                // Without a target there is nothing to show: the page closes.
                super.onCreate(savedInstanceState);
                finish();
                return;
            }
        }
        // The same pageName is passed to CommentLoader when the comment dialog opens.
        pageName = "SecondaryCommentDetailActivity";
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onViewInited() {
        setTitle(getResources().getString(R.string.detail_image_comment_title));
        // Inflated without a parent because it is attached below as a list header rather than into
        // the layout.
        View view= LayoutInflater.from(this).inflate(R.layout.layout_comment_detail_head,null);

        userIconView= (CustomImageView) view.findViewById(R.id.comment_usericon);
        usernameView= (TextView) view.findViewById(R.id.comment_username);
        rankIconView= (CustomImageView) view.findViewById(R.id.comment_rank);
        zanCountView= (TextView) view.findViewById(R.id.comment_zan);
        laudContainer= (FrameLayout) view.findViewById(R.id.fl_laud_container);
        timeView= (TextView) view.findViewById(R.id.comment_time);
        messageView= (BiaoQinTextView) view.findViewById(R.id.comment_message);
        newsImageView= (CustomImageView) view.findViewById(R.id.comment_news_img);
        newsTitleView= (BiaoQinTextView) view.findViewById(R.id.comment_news_title);
        rankNameView= (TextView) view.findViewById(R.id.comment_rank_name);
        View newsBottomView=view.findViewById(R.id.comment_news_layout);

        RelativeLayout content=(RelativeLayout) view.findViewById(R.id.rl_container);
        content.setOnClickListener(this);
        newsBottomView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        usernameView.setOnClickListener(this);
        laudContainer.setOnClickListener(this);

        //赞列表
        zanLayout=view.findViewById(R.id.comment_parise_layout);
        //赞列表
        zanLayout.setOnClickListener(this);
        zanListLayout= (LinearLayout)view.findViewById(R.id.comment_zan_list);
        zanSumView= (TextView) view.findViewById(R.id.comment_zan_sum);
        zanDriverView=view.findViewById(R.id.commont_zan_driver);

        // As a header, the comment scrolls with the replies and sits above every adapter row in
        // the ListView.
        mListView.getRefreshableView().addHeaderView(view);

        // The bottom bar exists only if the base class provides mBottomLayout. Its clicks go to
        // onClick, and bindComments also clicks it programmatically.
        if(mBottomLayout!=null){
            View bottomLayoutView= getLayoutInflater().inflate(R.layout.layout_imagecomment_bottom,null);
            mBottomLayout.addView(bottomLayoutView);
            mBottomLayout.setOnClickListener(this);
        }

    }

    /**
     * Shows the reply dialog. On success, the callback inserts the posted comment at the top of
     * the replies without reloading.
     */
    private void openCommentDialog(){

        if(commentCallback==null){
            commentCallback = new CommentCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError(VolleyError error) {

                }

                @Override
                public void onSuccess(NormalComment comment) {
                    if (comment != null) {
                        if (mData == null) {
                            mData = new ArrayList<>();
                        }

                        //将自己的评论信息添加到第一列之后
                        if(mData.size()==0){
                            NormalComment cmt=new NormalComment();
                            cmt.setCommentTitle(AppApplication.getInstance().getString(R.string.speak_title_all));
                            mData.add(0,cmt);
                        }
                        // Replaces the single null placeholder that bindComments adds when the
                        // first load had no replies. Example: [null] becomes [title], then [title,
                        // new].
                        if(mData.size()==1&&mData.get(0)==null){
                            mData.clear();
                            NormalComment cmt=new NormalComment();
                            cmt.setCommentTitle(AppApplication.getInstance().getString(R.string.speak_title_all));
                            mData.add(0,cmt);

                        }
                        if(!isArticle){
                            //标记是新的评论
                            comment.setType("1");

                        }
                        // Index 1 puts the newest comment directly under the title row and above
                        // older replies.
                        mData.add(1,comment);

                        // The adapter may not exist yet if no page has been bound, so it is
                        // created here. Otherwise the shared mData change is only announced.
                        if (mAdapter == null) {
                            mAdapter=new CommentAdapter2(mData,mContext);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }

                    }
                }
            };
        }

        // For non-article targets the callback is still prepared, but no dialog is shown.
        if(isArticle)
            CommentLoader.getInstance().showCommentDialog(mContext, pageName, targetId, commentDetail, commentCallback, isArticle);

    }

    @Override
    protected void loadData(boolean refresh) {
        // The page number comes from the base class's mPage as a string, and uid is added only
        // when UserInforManager.hasTask() is true.
        Map<String,String> params=new HashMap<>();
        if(isArticle)
            params.put("articleId",targetId);
        else params.put("topicId",targetId);
        params.put("page", mPage+"");
        params.put("commentId",commentId);
        if(UserInforManager.getInstance().hasTask()){
            params.put("uid",UserInforManager.getInstance().getUserInfor().getUid());
        }
        //是文章
        if(isArticle)
            requestDetail(refresh,params);


    }

    /**
     * Posts through the base class's cached request helper. Gson parses the body into
     * DataBean<CommentSecondaryBean> via the TypeToken, and handleDetail routes the result.
     */
    private void requestDetail(final boolean refresh, Map<String, String> params) {

        HttpCallback httpCallback=new HttpCallback() {
            @Override
            public void onSuccess(Object o) {

                handleDetail((DataBean<CommentSecondaryBean>) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadResult(TYPE_ERROR_PAGE, null);
            }

            @Override
            public void onError(VolleyError error) {

                // A network failure shows the refresh-failed state with the tap-to-retry text.
                showLoadResult(TYPE_REFRESH_FAIL, AppApplication.getInstance().getString(R.string.neterror_click));

            }

            public void handleDetail(DataBean<CommentSecondaryBean> data) {
                // A response flagged as an error shows the load-more failure with the server's
                // message. An ok response without data is treated as a refresh failure.
                if (data.noError()) {
                    commentDetail = data.getData();
                    if(commentDetail!=null){
                        articleTypeName = NewsRouter.getArticleTypeName(commentDetail.getArticleType());
                        // The header (article, author, lauds) is bound only on a refresh. Later
                        // pages only append replies.
                        if(refresh) {
                            bindArticle(articleTypeName);
                            commentEntity=data.getData();
                        }
                        bindComments(refresh,commentDetail.getChildList());

                    }else{
                        showLoadResult(TYPE_REFRESH_FAIL, AppApplication.getInstance().getString(R.string.neterror_click));
                    }
                }else {
                    showLoadResult(TYPE_LOAD_MORE_FAIL,data.getMsg());
                }

            }
        };

        addPostCacheRequest("http://api.news.example/comment/commentDetail", new TypeToken<DataBean<CommentSecondaryBean>>(){}.getType(), params, httpCallback);
    }

    /**
     * Merges one page of replies into mData, either replacing the list on refresh or appending,
     * and then creates or notifies the adapter.
     */
    private void bindComments( boolean refresh,List<NormalComment> newslist) {
        if (mData == null) {
            mData = new ArrayList<>();
        }

        if(newslist!=null&&newslist.size()>0) {
//            newslist获取连接网络收集的数据
            for (int i = 0; i < newslist.size(); i++) {
                if (BlacklistHelper.getInstance().isBlacklisted(newslist.get(i).getUid()))
                    newslist.remove(newslist.get(i--));
            }


            // Refresh rebuilds the list, and the title row is added only if some reply survived
            // filtering. An empty or null page leaves mData untouched.
            if (refresh) {
                mData.clear();

                //添加标题项
                if(newslist.size()>0) {
                    NormalComment cmt = new NormalComment();
                    cmt.setCommentTitle(AppApplication.getInstance().getString(R.string.speak_title_all));
                    mData.add(0, cmt);
                }
            }

            mData.addAll(newslist);
        }
        // On the first bind with no replies, a null placeholder row is added. The bottom bar is
        // then clicked through onClick, which opens the reply dialog right away.
        if (mAdapter == null) {
            if (mData.size() == 0) {
                mData.add(null);
                mBottomLayout.performClick();
            }
            mAdapter = new CommentAdapter2(mData, mContext);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();

        }

        showLoadResult(TYPE_EMPTY,null);

    }


    @Override
    public void onClick(View v) {
        // The base class handles its own views first, and the null guard keeps getId from being
        // called on null.
        super.onClick(v);
        if(v==null)
            return;

        switch (v.getId()) {
            case R.id.fl_laud_container://点赞
                // The container's tag is set by bindLaud: Boolean true when already lauded,
                // otherwise the ILaud entity. laudListener receives the outcome.
                BlacklistHelper.getInstance().laud((FrameLayout) v,laudListener);
                break;
            // Tapping the card, the message or the bottom bar all lead to openCommentDialog.
            case R.id.rl_container:
            case R.id.comment_message:
            case  R.id.fl_common_bottom: {

                openCommentDialog();
            }
            break;
            case R.id.comment_news_layout://打开新闻
                openNews();
                break;

        }


    }

    /**
     * Fills the header for an article target: author block, title, first thumbnail and the praise
     * row. It does nothing for topics or before data arrives.
     */
    private void bindArticle(String articleTypeName){
        if(!isArticle||commentDetail==null)
            return;
        bindCommentEntity(commentDetail);
        // The title is capped at two lines in a fixed 50dp-high box, converted to pixels. The text
        // comes from the m_bracket format filled with the type name and the article title.
        newsTitleView.setMaxLines(2);
        ViewGroup.LayoutParams params=newsTitleView.getLayoutParams();
        if(params!=null)
            params.height= ScreenUtils.dip2px(this, 50);
        newsTitleView.setLayoutParams(params);
        newsTitleView.setText(AppApplication.getInstance().getString(R.string.m_bracket, articleTypeName, commentDetail.getArticleTitle()));
        // Only the first thumbnail is shown, and only when the list is non-empty.
        if(commentDetail.getArticleThumb()!=null&&commentDetail.getArticleThumb().size()>0){
            ImageLoader.getInstance().loadImage(newsImageView,commentDetail.getArticleThumb().get(0));
        }

       bindLaud(commentDetail,commentDetail.getPraiseList());

    }

    /**
     * Copies the author's avatar, name, rank icon and name, content and publish time from the
     * entity into the header views.
     */
    private void bindCommentEntity(ICommentEntity entity) {
        //内容头像
        ImageLoader.getInstance().loadAvatar(userIconView,entity.getIHeadPic());
        usernameView.setText(entity.getINickName());
        ImageLoader.getInstance().loadImage(rankIconView, entity.getIRankIcon());
        rankNameView.setText(entity.getIRankName());
        messageView.setPicText(entity.getIContent());
        //发表时间
        timeView.setText(entity.getIPublishTime());
    }

    /**
     * Shows the laud count and up to five praise avatars. If the entity is already lauded, the
     * current user is put first.
     */
    private void bindLaud(ILaud entity ,List<PariseBean> praiseList) {
        this.praiseList = praiseList;
        if(this.praiseList==null)
            this.praiseList=new ArrayList<>();
        // An empty or "0" laud count shows blank text instead of a zero.
        zanCountView.setText(TextUtils.isEmpty(entity.getILaudNum()) || entity.getILaudNum().equals("0") ? "" : entity.getILaudNum());

        // Same in-place blacklist removal as bindComments, with i-- rechecking the shifted
        // element. When the argument is null the loop runs over the new empty list and removes
        // nothing.
        for(int i=0;i<this.praiseList.size();i++){
            if(BlacklistHelper.getInstance().isBlacklisted(praiseList.get(i).getUid()))
                praiseList.remove(praiseList.get(i--));
        }
        // If the comment is already lauded, the count view is disabled and the tag becomes true. A
        // logged-in user's own avatar is prepended at index 0 so it shows first.
        if(BlacklistHelper.getInstance().isLauded(entity.getICommentId(),true)){
            zanCountView.setEnabled(false);
            laudContainer.setTag(true);
            if(UserInforManager.getInstance().hasTask()){
                UserInfor userInfor=UserInforManager.getInstance().getUserInfor();
                PariseBean bean=new PariseBean();
                bean.setHeadPic(userInfor.getHeadPic());
                bean.setNickName(userInfor.getNickName());
                bean.setUid(userInfor.getUid());
                this.praiseList.add(0,bean);
            }
        }else {
            zanCountView.setEnabled(true);
            laudContainer.setTag(entity);
        }
        // The praise row and its divider are made visible only when someone has lauded; otherwise
        // their visibility is left as inflated.
        if (this.praiseList.size() > 0) {
            //如果点赞列表不空
            zanLayout.setVisibility(View.VISIBLE);
            zanDriverView.setVisibility(View.VISIBLE);


            // Each avatar carries its uid as its tag, and this shared listener passes that uid to
            // openUser.
            final View.OnClickListener listener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v!=null&&v.getTag()!=null){

                        String uid=v.getTag().toString();

                        openUser(uid);


                    }

                }
            };
            if(zanListLayout!=null) {
                zanListLayout.removeAllViews();
                // Only indexes below 5 are rendered. Null entries, and repeats of the current user
                // after index 0, are removed with i-- so the next entry takes their slot. Example:
                // [me, a, me, b] removes the second "me" at i=2, then renders b there.
                for(int i=0;i<this.praiseList.size();i++) {
                    if(i<5){
                        PariseBean bean=this.praiseList.get(i);
                        if(bean==null){
                            this.praiseList.remove(bean);
                            i--;
                            continue;
                        }

                        if(i!=0&&UserInforManager.getInstance().hasTask()&&TextUtils.equals(UserInforManager.getInstance().getUserInfor().getUid(),bean.getUid())){
                            this.praiseList.remove(bean);
                            i--;
                            continue;
                        }
                        AvatarView avatarView=new AvatarView(this,bean.getHeadPic(),32);
                        zanListLayout.addView(avatarView);
                        avatarView.setTag(bean.getUid());
                        // The params are read after addView, which supplies LinearLayout params if
                        // the view had none. That makes the cast and the 5dp right margin apply.
                        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)avatarView.getLayoutParams();
                        params.rightMargin= ScreenUtils.dip2px(this,5);
                        avatarView.setLayoutParams(params);//设置头像的布局参数
                        avatarView.setOnClickListener(listener);

                    }
                }
            }

            zanSumView= (TextView) findViewById(R.id.comment_zan_sum);
            // The total uses the server's laud number in the common_laud_num format, not the
            // number of avatars shown.
            zanSumView.setText(AppApplication.getInstance().getString(R.string.common_laud_num,  entity.getILaudNum()));
        }
    }

    private void openUser(String userId) {

    }

    private void openNews() {
        if(commentDetail!=null){
            NewsEntity entity=new NewsEntity();
            entity.setArticleId(commentDetail.getNewsId());
            entity.setArticleType(commentDetail.getArticleType());
            NewsRouter.openNews(entity,this,"");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Set once a laud succeeds and the sum text is updated. onBackPressed reports it to the
     * caller.
     */
    private boolean hasNewLaud;
    private LaudListener laudListener=new LaudListener(){

        @Override
        public void onLaudStart(ILaud entity) {

        }

        @Override
        public void onLaudSuccess(ILaud entity) {
            if(UserInforManager.getInstance().hasTask()){

                // If the user is already first in the list, for example prepended by bindLaud,
                // this returns early. That leaves the avatars, the sum and hasNewLaud unchanged.
                if(praiseList!=null&&praiseList.size()>0&&TextUtils.equals(UserInforManager.getInstance().getUserInfor().getUid(),praiseList.get(0).getUid()))
                    return;
                if(zanLayout.getVisibility()==View.GONE){
                    zanLayout.setVisibility(View.VISIBLE);
                    zanDriverView.setVisibility(View.VISIBLE);
                }

                UserInfor userInfor=UserInforManager.getInstance().getUserInfor();
                AvatarView avatarView=new AvatarView(SecondaryCommentDetailActivity.this,userInfor.getHeadPic(),32);
                // The row is capped at five avatars: the last one is dropped before the user's
                // avatar is inserted at the front.
                if(zanListLayout.getChildCount()>=5)
                    zanListLayout.removeViewAt(zanListLayout.getChildCount()-1);
                zanListLayout.addView(avatarView,0);
                avatarView.setTag(userInfor.getUid());
                LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)avatarView.getLayoutParams();
                params.rightMargin= ScreenUtils.dip2px(SecondaryCommentDetailActivity.this,5);
                avatarView.setLayoutParams(params);//设置头像的布局参数
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v!=null&&v.getTag()!=null){

                            String uid=v.getTag().toString();

                            openUser(uid);


                        }
                    }
                });
            }

            // The sum shows the entity's updated laud count, and the new laud is recorded only
            // when the sum view exists.
            if(zanSumView!=null) {
                zanSumView.setText(AppApplication.getInstance().getString(R.string.common_laud_num, entity.getILaudNum()));
                hasNewLaud=true;
            }
        }
    };



    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK. The intent stays null unless a laud succeeded, in which
        // case "parameter1" carries true.
        Intent intent=null;
        if(hasNewLaud){
            if(intent==null)
                intent=new Intent();
            intent.putExtra("parameter1",hasNewLaud);
        }

        // The result is set before super.onBackPressed finishes the activity, so it reaches the
        // caller.
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }

    @Override
    public void onPullDownToRefresh(PullRefreshView<ListView> refreshView) {
        // Pull-down is left entirely to the base class, which is expected to call loadData with
        // refresh true.
        super.onPullDownToRefresh(refreshView);
    }
}
