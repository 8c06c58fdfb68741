/*
 * Shows one video article: it fetches the detail, plays the clip either in the native player or in
 * a lazily inflated web view, and fills a list header with title, share buttons, related videos
 * and a top ad, while comments load below. loadDetail(true) runs on first open and on error-page
 * taps; loadDetail(false) runs when a related video is tapped and reloads the page in place.
 * showContent picks the playback surface from urlStatus and may start a one-second reward timer.
 * The timer's background thread reaches the main thread through uiHandler. The lifecycle methods
 * pause or resume the surface and the timer. The static fields hold playback state and the
 * rewarded article ids across instances.
 */
package com.app.wantoutiao.view.newsdetail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.util.NumberUtils;
import com.app.utils.util.ScreenUtils;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.bean.comment.NewsComment;
import com.app.wantoutiao.bean.infor.GetTaskBean;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.bean.news.VideoContent;
import com.app.wantoutiao.callback.CommentCallback;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.config.NewsRouter;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.custom.view.LoadView2;
import com.app.wantoutiao.custom.view.dialog.ReportDialog;
import com.app.wantoutiao.custom.view.listivew.CommentListView;
import com.app.wantoutiao.custom.view.web.CustomWebView;
import com.app.wantoutiao.db.DatabaseManager;
import com.app.wantoutiao.helper.CollectManager;
import com.app.wantoutiao.helper.CommentManager;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.helper.ShareManager;
import com.app.wantoutiao.manager.ActivityStack;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.videoplayer.JCVideoPlayerStandard;
import com.app.wantoutiao.videoplayer.VideoAutoPlayConfig;
import com.app.wantoutiao.videoplayer.VideoPlayerHelper;
import com.app.wantoutiao.videoplayer.VideoPlayerManager;
import com.app.wantoutiao.videoplayer.VideoViewHolder;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.newsdetail.adapter.RelatedVideoAdapter;
import com.baidu.mobstat.StatService;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Detail screen for one video article; it handles its own clicks and the dialog callbacks.
 */
public class VideoDetailActivity extends BaseActivity
    implements View.OnClickListener, DialogManager.DialogCallback
{
    /**
     * True while the screen is portrait; onConfigurationChanged updates it, and toggleFullscreen
     * and onBackPressed read it to decide which way to rotate.
     */
    private Boolean isPortrait;
    /**
     * Id of the article shown; a related-video click replaces it before reloading.
     */
    private String articleId;
    /**
     * Source type sent with the detail request; it is "2" after a related-video click.
     */
    private String sourceType;
    private JCVideoPlayerStandard videoPlayer;
    private View playLayout;
    private CommentListView commentList;
    private LoadView2 loadView;
    /**
     * Last detail returned by the server; null until the first successful load.
     */
    private VideoContent videoContent;
    private TextView commentCountView;
    private ImageView collectButton;
    private ViewGroup headerView;
    private TextView timeView;
    private TextView playCountView;
    private TextView titleView;
    private TextView shareRewardView;
    private View weixinShareView;
    private View pyqShareView;
    private ListView relatedListView;
    private View bottomMenuLayout;
    private View adView;
    private CustomWebView webView;
    /**
     * Container of the web player. It stays null until ensureWebViewInflated runs, and its
     * visibility tells the other methods whether web playback is active.
     */
    private View webPlayerView;
    private View fullscreenButton;
    private View loadingView;
    /**
     * Static playback state. playInPlayer reuses it for an initial load when savedScreenState is
     * above zero; onDestroy resets the state to -1.
     */
    private static String savedVideoUrl;
    private static Object[] savedVideoArgs;
    private static int savedScreenState = -1;
    /**
     * Static, so it is shared by every instance in the process: ids of articles whose read reward
     * was already granted, stored as both key and value, so the timer is not armed again for them.
     */
    private static HashMap<String, String> rewardedArticles = new HashMap();

    /**
     * Seconds of watching needed for the reward, copied from the detail.
     */
    private int readRewardTime;
    /**
     * Seconds counted so far by the timer; it keeps its value across onPause so onResume can
     * continue from there.
     */
    private int elapsedSeconds;
    private Timer rewardTimer;
    /**
     * Kept after the timer is cancelled so that onResume can run the same counting logic on a new
     * Timer.
     */
    private TimerTask rewardTask;
    /**
     * Set while a reward request is in flight, so a second message cannot send a duplicate
     * request.
     */
    private boolean taskRequested;

    private ShareManager shareHelper;
    private CommentCallback commentCallback;
    private ReportDialog reportDialog;

    /**
     * Created on the main thread with the no-argument constructor, so it handles messages on that
     * thread. Message 0 comes from the reward timer thread and triggers the reward request unless
     * one is already pending.
     */
    Handler uiHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    if (taskRequested) {
                        return;
                    }
                    requestReadReward();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts out assuming portrait.
     */
    public VideoDetailActivity()
    {
        this.isPortrait = Boolean.valueOf(true);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        // These are assigned before super.onCreate so they are already in place when
        // BaseActivity's onCreate runs.
        this.pageType = "VideoDetailActivity";
        this.immersive = false;
        // The article id and source type must be read before the request that loadDetail sends.
        readIntent();
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_video);
        this.isVideoPage = true;
        this.setStylerBar(R.color.common_black_color);
        // The views must exist before loadDetail, because its callbacks write into them.
        initViews();
        loadDetail(true);
    }

    /**
     * Binds the fixed views and wires the click listeners. The video info, the related list and
     * the share buttons sit in an inflated header that is added to the comment list, so they
     * scroll with the comments.
     */
    private void initViews()
    {
        setTitleShow(false);
        this.commentList = ((CommentListView)findViewById(R.id.prlv_listview));
        this.loadView = ((LoadView2)findViewById(R.id.lv_loadview));
        this.commentCountView = ((TextView)findViewById(R.id.tv_commentSum));
        this.collectButton = ((ImageView)findViewById(R.id.iv_collect));
        this.videoPlayer = ((JCVideoPlayerStandard)findViewById(R.id.vps_videoplayer));
        this.videoPlayer.inDetailPage = true;
        this.playLayout = findViewById(R.id.fl_paly_layout);
        TextView commentInput = (TextView)findViewById(R.id.tv_comment);
        // Gives the comment entry four sevenths of the screen width using integer math, e.g. a
        // 1080-pixel screen gives 4*1080/7 = 617.
        commentInput.getLayoutParams().width = (4 * ScreenUtils.getScreenWidth() / 7);
        View commentLayout = findViewById(R.id.newsDetail_comment_layout);
        this.bottomMenuLayout = findViewById(R.id.bottom_menu_layout);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.newsDetail_share_layout).setOnClickListener(this);
        findViewById(R.id.iv_report).setOnClickListener(this);
        commentInput.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        commentInput.setText(Html.fromHtml("评论送<font color='#ea1f1f'>金币...</font>"));
        this.collectButton.setOnClickListener(this);
        this.commentCountView.setOnClickListener(this);
        this.loadView.setErrorPageClickListener(this);
        // Inflated without a parent so it can be added as a list header afterwards.
        this.headerView = ((ViewGroup)getLayoutInflater().inflate(R.layout.layout_comment_video_head, null));
        TextView relatedTitle = (TextView)this.headerView.findViewById(android.R.id.text1);
        relatedTitle.setText("相关视频");
        this.timeView = ((TextView)this.headerView.findViewById(R.id.tv_time));
        this.playCountView = ((TextView)this.headerView.findViewById(R.id.tv_playcount));
        this.titleView = ((TextView)this.headerView.findViewById(R.id.tv_title));
        this.shareRewardView = ((TextView)this.headerView.findViewById(R.id.tv_share_jinbi));
        this.weixinShareView = this.headerView.findViewById(R.id.iv_share_weixin);
        this.pyqShareView = this.headerView.findViewById(R.id.iv_share_pyq);
        this.relatedListView = ((ListView)this.headerView.findViewById(R.id.lv_aboutlist));
        this.commentList.addHeaderView(this.headerView);
        this.commentList.setFootViewColor(R.color.news_detail_page_bg);
    }

    /**
     * Configures the web view once, right after ensureWebViewInflated has found it. JavaScript,
     * plugins and wide viewport are on and zoom is off; on Lollipop and later, mixed http/https
     * content is allowed.
     */
    private void initWebView()
    {
        // Sets a fixed height for the play area, the same one applyPortraitLayout restores.
        ScreenUtils.setViewHeight(this.playLayout, 315);

        this.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings settings = this.webView.getSettings();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        try {
            settings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        this.webView.setWebViewClient(new WebViewClient()
        {
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // Cancels any load that reports a certificate error instead of continuing past it.
                handler.cancel();
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true keeps the web view from following navigations inside the page, so
                // only URLs passed to loadUrl are shown.
                return true;
            }

            // Hides the loading overlay and shows the fullscreen button once the page is done;
            // fullscreen works by rotating the activity through toggleFullscreen.
            public void onPageFinished(WebView view, String url)
            {
                if ((loadingView != null) && (loadingView.getVisibility() == View.VISIBLE)) {
                    loadingView.setVisibility(View.GONE);
                }
                if ((fullscreenButton != null) && (fullscreenButton.getVisibility() == View.GONE)) {
                    fullscreenButton.setVisibility(View.VISIBLE);
                }
            }

            // Shows the loading overlay again each time a page starts.
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                if ((loadingView != null) && (loadingView.getVisibility() == View.GONE)) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient()
        {
            private Bitmap defaultVideoPoster;
            private View loadingProgressView;

            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
            {
            }

            public void onHideCustomView()
            {
            }

            // Decoded once and cached, then returned on later calls.
            public Bitmap getDefaultVideoPoster()
            {
                if (this.defaultVideoPoster == null) {
                    this.defaultVideoPoster = BitmapFactory.decodeResource(VideoDetailActivity.this.getResources(), R.mipmap.icon);
                }
                return this.defaultVideoPoster;
            }

            // Inflated once and reused for each later call.
            public View getVideoLoadingProgressView()
            {
                if (this.loadingProgressView == null)
                {
                    LayoutInflater inflater = LayoutInflater.from(VideoDetailActivity.this);
                    this.loadingProgressView = inflater.inflate(R.layout.video_loading_progress, null);
                }
                return this.loadingProgressView;
            }

            public void onReceivedTitle(WebView view, String title)
            {
                VideoDetailActivity.this.setTitle(title);
            }
        });
    }

    /**
     * The extras use the same keys that start() writes.
     */
    private void readIntent()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            this.articleId = intent.getStringExtra("parameter1");
            this.sourceType = intent.getStringExtra("parameter2");
        }
    }

    /**
     * Requests the detail of articleId. The flag is true for a full page load, which uses the
     * full-screen loader and error page. It is false for an in-place reload from a related video,
     * which reports failures with a toast and leaves the page as it is.
     */
    private void loadDetail(final boolean isNoAboutClick)
    {
        HashMap params = new HashMap();
        params.put("articleId", "" + this.articleId);
        params.put("sourceType", "" + this.sourceType);
        // The uid is sent only when the user manager reports a task, so the server can return the
        // favourite and reward flags.
        if (UserInforManager.getInstance().hasTask()) {
            params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
        }
        HttpCallback callback = new HttpCallback<DataBean<VideoContent>>()
        {
            public void onStart()
            {
                if ((isNoAboutClick) && (loadView != null)) {
                    loadView.showLoading(null);
                }
            }

            public void onError(VolleyError error)
            {
                if ((isNoAboutClick) && (loadView != null)) {
                    loadView.showError(AppApplication.getInstance().getString(R.string.neterror_click));
                }
                else {
                    ToastUtil.show("服务器连接失败,请稍候再试");
                }
            }

            public void onSuccess(DataBean<VideoContent> bean)
            {
                // On success showContent renders the page, and then the comment list is reset for
                // the returned article id. If the server reports an error, the message goes to the
                // error page or to a toast, following the same flag.
                if (bean.noError())
                {
                    videoContent = bean.getData();
                    showContent(isNoAboutClick);
                    if (videoContent != null) {
                        commentList.resetAndLoad(activity, videoContent.getArticleId(), pageType);
                    }
                } else if (isNoAboutClick) {
                    loadView.showError(bean.getMsg());
                } else {
                    ToastUtil.show(bean.getMsg());
                }
            }
        };
        addPostRequest("http://api.newsapp.example/news/videoDetail", new com.google.gson.reflect.TypeToken<DataBean<VideoContent>>()
        {
        }.getType(), params, callback);
    }

    /**
     * Renders videoContent. With neither URL set, it shows a toast and still fills the header.
     * Otherwise urlStatus picks the surface, e.g. status "1" with videoUrl "" and videoCurl set
     * goes to the player. Any other status shows a toast and, on a first load, leaves the screen.
     * The method also fills the header, rebuilds related videos and the favourite state on full
     * loads, shows top ads, and may arm the reward timer.
     */
    private void showContent(boolean isNoAboutClick)
    {
        if (this.videoContent == null) {
            if (!isNoAboutClick) {
                ToastUtil.showMessage(DataBean.getErrorMsg());
            }
            else {
                this.loadView.showError(DataBean.getErrorMsg());
            }
        }
        else {
            if ((TextUtils.isEmpty(this.videoContent.getVideoUrl())) && (TextUtils.isEmpty(this.videoContent.getVideoCurl())))
            {
                ToastUtil.showMessage("没有获取到视频链接,无法播放");
            }
            else {
                // urlStatus decides whether videoUrl is shown in the web view or videoCurl in the native player
                if (TextUtils.equals(this.videoContent.getUrlStatus(), "1"))
                {
                    // Status "1" prefers the web URL and falls back to the player only when
                    // videoUrl is empty. Whichever surface is not used is hidden and paused or
                    // released, so the two never play at once.
                    if (TextUtils.isEmpty(this.videoContent.getVideoUrl())) {
                        playInPlayer(isNoAboutClick);
                        if ((this.webPlayerView != null) && (this.webPlayerView.getVisibility() == View.VISIBLE)) {
                            this.webPlayerView.setVisibility(View.GONE);
                            if (this.webView != null)
                                this.webView.pauseWeb();
                        }
                    }
                    else {
                        // The native player is hidden and every player is released before the web
                        // view takes over.
                        if ((this.videoPlayer != null) && (this.videoPlayer.getVisibility() == View.VISIBLE)) {
                            this.videoPlayer.setVisibility(View.GONE);
                            JCVideoPlayerStandard.releaseAllVideos();
                        }
                        // Inflates the web stub the first time it is needed; later calls find it
                        // already set up.
                        ensureWebViewInflated();
                        if (this.webPlayerView != null) {
                            this.webPlayerView.setVisibility(View.VISIBLE);
                            if (this.webView != null) {
                                this.webView.loadUrl(this.videoContent.getVideoUrl());
                            }
                        }
                    }
                }
                else if (TextUtils.equals(this.videoContent.getUrlStatus(), "2"))
                {
                    // Status "2" prefers the player stream and falls back to the web URL only when
                    // videoCurl is empty.
                    if (TextUtils.isEmpty(this.videoContent.getVideoCurl())) {
                        if ((this.videoPlayer != null) && (this.videoPlayer.getVisibility() == View.VISIBLE)) {
                            this.videoPlayer.setVisibility(View.GONE);
                            JCVideoPlayerStandard.releaseAllVideos();
                        }
                        ensureWebViewInflated();
                        if (this.webPlayerView != null) {
                            this.webPlayerView.setVisibility(View.VISIBLE);
                            if (this.webView != null) {
                                this.webView.loadUrl(this.videoContent.getVideoUrl());
                            }
                        }
                    }
                    else {
                        playInPlayer(isNoAboutClick);
                        if ((this.webPlayerView != null) && (this.webPlayerView.getVisibility() == View.VISIBLE)) {
                            this.webPlayerView.setVisibility(View.GONE);
                            if (this.webView != null)
                                this.webView.pauseWeb();
                        }
                    }
                }
                else if (TextUtils.equals(this.videoContent.getUrlStatus(), "3"))
                {
                    // Status "3" takes the same path as "2": the player when videoCurl is set,
                    // otherwise the web view.
                    if (!TextUtils.isEmpty(this.videoContent.getVideoCurl())) {
                        playInPlayer(isNoAboutClick);
                        if ((this.webPlayerView != null) && (this.webPlayerView.getVisibility() == View.VISIBLE)) {
                            this.webPlayerView.setVisibility(View.GONE);
                            if (this.webView != null)
                                this.webView.pauseWeb();
                        }
                    }
                    else {
                        if ((this.videoPlayer != null) && (this.videoPlayer.getVisibility() == View.VISIBLE)) {
                            this.videoPlayer.setVisibility(View.GONE);
                            JCVideoPlayerStandard.releaseAllVideos();
                        }
                        ensureWebViewInflated();
                        if (this.webPlayerView != null) {
                            this.webPlayerView.setVisibility(View.VISIBLE);
                            if (this.webView != null) {
                                this.webView.loadUrl(this.videoContent.getVideoUrl());
                            }
                        }
                    }
                }
                else {
                    ToastUtil.showMessage("视频类型无法播放,请升级版本");
                    // Only a first load leaves the screen; after a related click, the page that is
                    // already open stays.
                    if (isNoAboutClick) {
                        onBackPressed();
                    }
                }
                // On an in-place reload the related adapter is kept and only told the new article
                // id before it refreshes.
                if ((this.relatedListView != null) && (this.relatedListView.getAdapter() != null)) {
                    RelatedVideoAdapter relatedAdapter = (RelatedVideoAdapter)this.relatedListView.getAdapter();
                    relatedAdapter.setArticleId(this.videoContent.getArticleId());
                    relatedAdapter.notifyDataSetChanged();
                }
            }if ((this.commentCountView != null) && (!"0".equals(this.videoContent.getCommentNum())))
        {
            // The badge shows any count other than "0"; for "0" it is hidden.
            this.commentCountView.setText(this.videoContent.getCommentNum());
            this.commentCountView.setVisibility(View.VISIBLE);
        } else if ((this.commentCountView != null) && (this.commentCountView.getVisibility() == View.VISIBLE)) {
            this.commentCountView.setVisibility(View.GONE);
        }
            this.titleView.setText(this.videoContent.getArticleTitle());
            this.timeView.setText(this.videoContent.getArticleTime());
            this.playCountView.setText(this.videoContent.getClickNum());
            String shareRewardFormat = AppApplication.getInstance().getString(R.string.detail_pop_video_jinbi);
            // The share reward value is placed into a string resource format.
            this.shareRewardView.setText(String.format(shareRewardFormat, this.videoContent.getShareReward()));
            this.weixinShareView.setOnClickListener(this);
            this.pyqShareView.setOnClickListener(this);
            // The related list and its click handler are built only on full loads, so a related
            // click reuses the list it came from.
            if (isNoAboutClick) {
                if ((this.relatedListView != null) && (this.videoContent.getRelatedVideo() != null) && (this.videoContent.getRelatedVideo().size() > 0))
                {
                    if (this.relatedListView.getVisibility() == View.GONE) {
                        findViewById(R.id.il_aboutlist_title).setVisibility(View.VISIBLE);
                        this.relatedListView.setVisibility(View.VISIBLE);
                    }
                    // Ads are inserted starting at the ad position of the last ad entry; with no
                    // ads the start stays 0.
                    int adStartPosition = 0;
                    if ((this.videoContent.getAdList() != null) && (this.videoContent.getAdList().size() > 0) && (this.videoContent.getAdList().get(this.videoContent.getAdList().size() - 1) != null)) {
                        adStartPosition = this.videoContent.getAdList().get(this.videoContent.getAdList().size() - 1).getAdPosition();
                    }
                    // The ad list is turned into a position-to-entry map, and AdUtils then inserts
                    // those entries into the related-video list itself, before the adapter wraps
                    // the list.
                    ArrayMap<Integer, NewsEntity> adPositionMap = AdUtils.buildAdPositionMap(this.videoContent.getAdList(), null);
                    AdUtils.insertAdsIntoList(this.videoContent.getRelatedVideo(), adPositionMap, adStartPosition, 0, 0, 0, null);

                    RelatedVideoAdapter relatedAdapter = new RelatedVideoAdapter(this.videoContent.getRelatedVideo(), this, videoContent.getArticleId());
                    this.relatedListView.setAdapter(relatedAdapter);
                    // The related list sits inside a list header and cannot scroll on its own, so
                    // its height is set from the item count.
                    ScreenUtils.setListViewHeight(this.relatedListView, 80);

                    this.relatedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // An entry can be null, and a toast reports that case. An article of
                            // type "9" carrying a native ad of type "5" opens through the router.
                            // Any other entry replaces articleId, forces sourceType "2" and
                            // reloads this screen in place.
                            if (videoContent.getRelatedVideo() != null) {
                                NewsEntity newsEntity = (NewsEntity)parent.getItemAtPosition(position);
                                if (newsEntity == null) {
                                    ToastUtil.showMessage("视频已被删除");
                                } else {
                                    if (("9".equals(newsEntity.getArticleType())) && (newsEntity.getNativeAd() != null) && ("5".equals(newsEntity.getNativeAd().getAdType()))) {
                                        NewsRouter.openNews(newsEntity, VideoDetailActivity.this, "2");
                                    } else {
                                        articleId = newsEntity.getArticleId();
                                        sourceType = "2";
                                        loadDetail(false);
                                    }
                                }
                            }
                        }
                    });
                }
                else if (this.relatedListView != null) {
                    findViewById(R.id.il_aboutlist_title).setVisibility(View.GONE);
                    this.relatedListView.setVisibility(View.GONE);
                }
            }if (UserInforManager.getInstance().hasTask()) {
            // The favourite icon and the Boolean tag that toggleCollect reads are set only when
            // the user manager reports a task; otherwise the tag stays as it was.
            if (this.videoContent.getIsCollect()) {
                this.collectButton.setImageResource(R.drawable.infor_tabbar_collection_vis);
                this.collectButton.setTag(Boolean.valueOf(true));
            } else {
                this.collectButton.setImageResource(R.drawable.detail_collect_black_selector);
                this.collectButton.setTag(Boolean.valueOf(false));
            }
        }
            // Only the first load dismisses the loader and switches the title bar to its
            // transparent style.
            if (isNoAboutClick) {
                this.loadView.dismiss();
                ((ImageView)findViewById(R.id.page_head_back_video)).setImageResource(R.drawable.common_backbtn_icon);
                findViewById(R.id.driver_video).setVisibility(View.GONE);
                findViewById(R.id.video_titlelayout).setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            // Top ads are refreshed on every load, including in-place reloads.
            if ((this.videoContent.getTopAdInfo() != null) && (this.videoContent.getTopAdInfo().size() > 0)) {
                showTopAds(this.videoContent.getTopAdInfo());
            }

            // The timer is armed only when the web player is showing, the user has a task, the
            // article gives a reward, and the article id is not yet in rewardedArticles.
            if ((this.webPlayerView != null) && (this.webPlayerView.getVisibility() == View.VISIBLE) && (UserInforManager.getInstance().hasTask()) && (this.videoContent.getIsReward()) && (rewardedArticles.get(this.articleId) == null)) {
                // For example, with readRewardTime 30 the task reaches elapsed 30 about thirty
                // seconds after the first tick and then posts message 0.
                this.readRewardTime = videoContent.getReadRewardTime();
                // Any timer from a previous video is cancelled so that only one counts.
                if (this.rewardTimer != null) {
                    this.rewardTimer.cancel();
                }
                // each video counts its own watching time
                this.elapsedSeconds = 0;
                this.rewardTimer = new Timer();
                this.rewardTimer.schedule(this.rewardTask = new TimerTask() {
                    public void run() {
                        // This runs on the Timer thread; message 0 sends the network request over
                        // to the main thread. The timer cancels itself once the count is reached.
                        elapsedSeconds += 1;
                        if (elapsedSeconds >= readRewardTime) {
                            if (UserInforManager.getInstance().hasTask()) {
                                uiHandler.sendEmptyMessage(0);
                            }
                            if (rewardTimer != null) {
                                rewardTimer.cancel();
                                rewardTimer = null;
                            }
                        }
                    }
                }
                        , 1000L, 1000L);
            }
        }
    }

    /**
     * Replaces the header ad: any previous ad view is removed, the list is merged into one
     * NativeAd, and the view it creates is added at header index 3 only when it carries a tag.
     */
    private void showTopAds(List<NativeAd> adList) {
        if ((adList != null) && (adList.size() != 0)) {
            if (this.adView != null) {
                this.headerView.removeView(this.adView);
                this.adView = null;
            }
            NativeAd nativeAd = AdUtils.mergeAdList(adList);
            if (nativeAd != null) {
                this.adView = AdUtils.createAdViewForSdk(this, nativeAd, 0, null, null, null, false);
                if ((this.adView != null) && (this.adView.getTag() != null) && (this.headerView != null))
                    this.headerView.addView(this.adView, 3);
            }
        }
    }

    /**
     * Inflates the web player stub once. Checking both fields keeps a second call from inflating
     * again; after inflation the stub is replaced in the hierarchy, so the fields are the only
     * handle left. initWebView runs last because it needs webView and the loading and fullscreen
     * views to be set.
     */
    private void ensureWebViewInflated()
    {
        if ((this.webPlayerView == null) && (this.webView == null)) {
            try {
                ViewStub webStub = (ViewStub)findViewById(R.id.viewstu_web);
                if (webStub != null) {
                    webStub.inflate();
                    webStub.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.webView = ((CustomWebView)findViewById(R.id.video_webview));
            this.loadingView = findViewById(R.id.video_load);
            this.webPlayerView = findViewById(R.id.rl_web_player);
            this.fullscreenButton = findViewById(R.id.view_fullscreen);
            this.fullscreenButton.setOnClickListener(this);
            initWebView();
        }
    }

    /**
     * Asks the task center for the video-watching reward. taskRequested stays true until either
     * callback clears it, and the uid is sent only when the user manager reports a task.
     */
    private void requestReadReward() {
        this.taskRequested = true;
        RequestParams requestParams = new RequestParams();
        if (UserInforManager.getInstance().hasTask()) {
            requestParams.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
        }
        requestParams.put("type", "2");
        HttpClient.addCommonParams(requestParams);
        HttpCallback callback = new HttpCallback<DataBean<GetTaskBean>>()
        {
            public void onError(VolleyError error) {
                taskRequested = false;
            }

            public void onSuccess(DataBean<GetTaskBean> bean) {
                // answered: a later video may ask for its own reward
                taskRequested = false;
                // On success the reward counts for the article: if the task named in the response
                // was granted, the cached cash and gold are updated. If the user is no longer
                // logged in, a toast asks them to log in again. Either way the article id is
                // recorded so that no timer is armed for it again in this process.
                if (bean.noErrorData()) {
                    if ((UserInforManager.getInstance().hasTask()) && (bean.getData().getIsGetTask("阅读视频"))) {
                        UserInforManager.getInstance().getUserInfor().getTask().setCash(bean.getData().getCash());
                        UserInforManager.getInstance().getUserInfor().getTask().setGold(bean.getData().getGold());

                    }
                    else if (!UserInforManager.getInstance().hasTask()) {
                        ToastUtil.showMessage("账户异常已退出,请重新登录");
                    }

                    if (rewardedArticles != null) {
                        rewardedArticles.put(articleId, articleId);
                    }
                }
            }
        };
        HttpClient.post("http://api.newsapp.example/taskcenter/getReadReward", new com.google.gson.reflect.TypeToken<DataBean<GetTaskBean>>() {
        }
                .getType(), this.pageType, requestParams, callback);
    }

    /**
     * Starts the native player for videoContent. For a related click (false) it shows the player,
     * matches the play area to the player's measured height when that is known, starts playback
     * and logs a statistics event. For a first load it starts fresh unless savedScreenState is
     * above zero; in that case it rebuilds the player from the static saved URL and state,
     * reattaches the surface and resumes the shared media player.
     */
    private void playInPlayer(boolean isNoAboutClick)
    {
        if (this.videoPlayer != null) {
            this.videoPlayer.setShareBean(this.videoContent);
            if (!isNoAboutClick) {
                this.videoPlayer.setVisibility(View.VISIBLE);
                int playerHeight = this.videoPlayer.getHeight();
                if (this.playLayout != null) {
                    ViewGroup.LayoutParams layoutParams = this.playLayout.getLayoutParams();
                    // A height of 0 means the player has not been measured yet, so the layout is
                    // left alone in that case.
                    if ((layoutParams != null) && (playerHeight != 0) && (layoutParams.height != playerHeight)) {
                        layoutParams.height = playerHeight;
                        this.playLayout.requestLayout();
                    }
                }
                this.videoPlayer.setUp(this.videoContent.getVideoCurl(), 0, this.videoContent.getArticleTitle(), this.videoContent.getPlotImg());
                this.videoPlayer.startPlay();
                StatService.onEvent(this, "005", "视频相关点击播放(1.0.8.1)", 1);
            }
            else if (savedScreenState <= 0) {
                this.videoPlayer.setVisibility(View.VISIBLE);
                this.videoPlayer.setUp(this.videoContent.getVideoCurl(), 0, this.videoContent.getArticleTitle(), this.videoContent.getPlotImg());
                this.videoPlayer.startPlay();
            }
            else {
                this.videoPlayer.setVisibility(View.VISIBLE);
                this.videoPlayer.setUp(savedVideoUrl, 0, savedVideoArgs);
                // The saved state is restored before the surface is prepared and attached, so the
                // UI matches what was playing before.
                this.videoPlayer.setUiWitStateAndScreen(savedScreenState);
                this.videoPlayer.prepareSurface();
                this.videoPlayer.attachSurface();
                VideoViewHolder.setCurrentPlayer(this.videoPlayer);
                try {
                    // The shared media player can throw if it is in the wrong state; the error is
                    // printed and the rest of the reattachment continues.
                    VideoAutoPlayConfig.getInstance().mediaPlayer.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                VideoPlayerHelper.getInstance(this).attach(this, this.videoPlayer);
            }
        }
    }

    public void onClick(View view)
    {
        // Routes clicks by view id; the error page retries with a full load.
        if (view != null)
            switch (view.getId())
            {
                case R.id.tv_comment:
                    openComment();
                    break;
                case R.id.iv_collect:
                    toggleCollect();
                    break;
                case R.id.iv_share_weixin:
                    if ((this.activity != null) && (!this.activity.isFinishing()) && (this.videoContent != null)) {
                        ShareManager.getInstance().shareToWeixin(this.activity, this.videoContent, null);
                    }
                    break;
                case R.id.iv_share_pyq:
                    if ((this.activity != null) && (!this.activity.isFinishing()) && (this.videoContent != null)) {
                        ShareManager.getInstance().shareToMoments(this.activity, this.videoContent, null);
                    }
                    break;
                case R.id.view_fullscreen:
                    toggleFullscreen();
                    break;
                case R.id.iv_share:
                    share();
                    break;
                case R.id.iv_report:
                    showReport();
                    break;
                case R.id.newsDetail_comment_layout:
                    toggleCommentScroll();
                    break;
                case R.id.error_page:
                    loadDetail(true);
            }
    }

    /**
     * The dialog is created on first use and reused; it opens only once a detail has been loaded.
     */
    private void showReport()
    {
        if (this.reportDialog == null) {
            this.reportDialog = new ReportDialog(this.activity);
        }
        if (this.videoContent != null)
            this.reportDialog.showReport(this.videoContent.getArticleId(), "1", "1");
    }

    /**
     * Only asks for a new orientation; the layout switch happens in onConfigurationChanged.
     */
    private void toggleFullscreen() {
        if (this.isPortrait.booleanValue())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The share dialog helper is created lazily and needs a loaded detail.
     */
    private void share() {
        if (this.videoContent != null) {
            if (this.shareHelper == null) {
                this.shareHelper = new ShareManager(this);
            }
            this.shareHelper.showShareDialog(this.videoContent, "7");
        }
    }

    /**
     * The button's Boolean tag holds the current favourite state, and a null tag counts as not
     * saved. The icon and the tag change only when CollectManager reports success; otherwise a
     * failure toast is shown.
     */
    private void toggleCollect() {
        if ((this.videoContent != null) && (this.collectButton != null)) {
            Object tag = this.collectButton.getTag();
            if ((tag != null) && (((Boolean)tag).booleanValue())) {
                if (CollectManager.getInstance().removeCollect(this.videoContent.getArticleId())) {
                    ToastUtil.showWithIcon(R.drawable.infor_pop_collection_cancel, "取消收藏");
                    this.collectButton.setImageResource(R.drawable.detail_collect_black_selector);
                    this.collectButton.setTag(Boolean.valueOf(false));
                } else {
                    ToastUtil.showWithIcon(R.drawable.handle_fail, "操作失败");
                }
            } else if (CollectManager.getInstance().addCollect(this.videoContent.getArticleId())) {
                ToastUtil.showWithIcon(R.drawable.infor_pop_collection_yes, "收藏成功");
                this.collectButton.setImageResource(R.drawable.infor_tabbar_collection_vis);
                this.collectButton.setTag(Boolean.valueOf(true));
            } else {
                ToastUtil.showWithIcon(R.drawable.handle_fail, "操作失败");
            }
        } else {
            ToastUtil.showWithIcon(R.drawable.handle_fail, "操作失败");
        }
    }

    /**
     * The comment callback is built once and reused. After a successful post it inserts the
     * comment and raises the badge count by one.
     */
    private void openComment() {
        if (this.commentCallback == null) {
            this.commentCallback = new CommentCallback()
            {
                public void commentStart() {
                }

                public void commentFail(VolleyError error) {
                }

                public void commentSuccess(NewsComment comment) {
                    if (VideoDetailActivity.this.commentList != null) {
                        VideoDetailActivity.this.commentList.insertComment(comment);
                        if (VideoDetailActivity.this.commentCountView != null) {
                            // The count is parsed from the badge text with 0 as the fallback, e.g.
                            // "12" becomes "13".
                            int sumValue = NumberUtils.parseInt(VideoDetailActivity.this.commentCountView.getText().toString(), 0);
                            VideoDetailActivity.this.commentCountView.setText(sumValue + 1 + "");
                            if (VideoDetailActivity.this.commentCountView.getVisibility() == View.GONE)
                                VideoDetailActivity.this.commentCountView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
        }
        CommentManager.getInstance().showCommentDialog(this, this.pageType, this.articleId, null, this.commentCallback);
    }

    /**
     * When only the header is visible (last visible position 0) it jumps to the first comment;
     * otherwise it jumps back to the header.
     */
    private void toggleCommentScroll() {
        if (this.commentList != null)
            if (this.commentList.getLastVisiblePosition() == 0)
                this.commentList.setSelection(1);
            else
                this.commentList.setSelection(0);
    }

    /**
     * The player gets the back press first. In landscape, back rotates to portrait. Otherwise it
     * returns normally when MainActivity is in the stack; if it is not, it clears the stack and
     * opens MainActivity so the user does not leave the app.
     */
    public void onBackPressed()
    {
        if (!VideoPlayerManager.backPress())
            if (!this.isPortrait.booleanValue()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (ActivityStack.getInstance().contains(MainActivity.class))
                super.onBackPressed();
            else {
                Intent intent = new Intent(this, MainActivity.class);
                ActivityStack.getInstance().finishAll();
                startActivity(intent);
            }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with a result updates the comment list header; any other result that has
        // data goes to the share SDK.
        if ((requestCode == 1) && (resultCode == RESULT_OK) && (data != null)) {
            if (this.commentList != null)
                this.commentList.updateAdapterHeader(data.getBooleanExtra("parameter1", false));
        } else if (data != null)
            try {
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    protected void onResume()
    {
        super.onResume();
        // Resumes the web view only when it is the active surface; the native player is restarted
        // by the next load rather than here.
        if ((this.webView != null) && (this.webPlayerView != null) && (this.webPlayerView.getVisibility() == View.VISIBLE))
            this.webView.resumeWeb();
        // the reward timer stopped in onPause counts on
        if ((this.rewardTimer == null) && (this.rewardTask != null) && (this.elapsedSeconds < this.readRewardTime)) {
            // The new timer calls the saved task, so elapsedSeconds goes on from where onPause
            // stopped it. After the reward fires, elapsedSeconds is no longer below
            // readRewardTime, so no timer is started again.
            this.rewardTimer = new Timer();
            this.rewardTimer.schedule(new TimerTask() {
                public void run() {
                    rewardTask.run();
                }
            }, 1000L, 1000L);
        }
    }

    protected void onPause()
    {
        super.onPause();
        // Pauses the web view when it is active; otherwise it releases all native players.
        if ((this.webView != null) && (this.webPlayerView != null) && (this.webPlayerView.getVisibility() == View.VISIBLE))
            this.webView.pauseWeb();
        else {
            VideoPlayerManager.releaseAllVideos();
        }
        // Watching time is not counted while the screen is in the background.
        if (this.rewardTimer != null) {
            this.rewardTimer.cancel();
            this.rewardTimer = null;
        }
    }

    protected void onDestroy() {
        DialogManager.getInstance().dismissAll();
        if (this.webView != null)
            this.webView.destroy();
        // Reset so the next instance does not restore playback from this one.
        savedScreenState = -1;
        super.onDestroy();
    }

    /**
     * Android calls this instead of recreating the activity only for changes the manifest
     * declares. It keeps isPortrait in step and adjusts the layout.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.isPortrait = Boolean.valueOf(false);
            applyLandscapeLayout();
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.isPortrait = Boolean.valueOf(true);
            applyPortraitLayout();
        }
    }

    private void applyLandscapeLayout() {
        // Only the web player gets this full-screen layout: the menu and the comments are hidden
        // and the play area is set to match the parent.
        if ((this.webPlayerView == null) || (this.webPlayerView.getVisibility() == View.GONE)) {
            return;
        }
        if (this.bottomMenuLayout != null) {
            this.bottomMenuLayout.setVisibility(View.GONE);
        }
        if (this.commentList != null) {
            this.commentList.setVisibility(View.GONE);
        }
        if (this.playLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.playLayout.getLayoutParams();
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
    }

    private void applyPortraitLayout()
    {
        // Undoes applyLandscapeLayout for the web player and restores the fixed play-area height
        // used by initWebView.
        if ((this.webPlayerView != null) && (this.webPlayerView.getVisibility() == View.VISIBLE)) {
            if ((this.bottomMenuLayout != null) && (this.bottomMenuLayout.getVisibility() == View.GONE)) {
                this.bottomMenuLayout.setVisibility(View.VISIBLE);
            }
            if ((this.commentList != null) && (this.commentList.getVisibility() == View.GONE)) {
                this.commentList.setVisibility(View.VISIBLE);
            }
            if (this.playLayout != null) {
                ScreenUtils.setViewHeight(this.playLayout, 315);
            }
        }
    }

    /**
     * Writes the read state of the loaded article to the local database; videoContent must not be
     * null.
     */
    private void recordReadHistory(boolean read) {

        if (read)

            DatabaseManager.getInstance().updateReadState(true, this.videoContent.getArticleId(), true);

        else
            DatabaseManager.getInstance().updateReadState(false, this.videoContent.getArticleId(), true);
    }

    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onLoginFailed() {
    }

    /**
     * Only articleId and sourceType go into the intent, under the keys that readIntent reads.
     */
    public static void start(Context context, String articleId, String sourceType, int position, String extra, Object... args){
        Intent intent = new Intent(context,VideoDetailActivity.class);
        intent.putExtra("parameter1", articleId);
        intent.putExtra("parameter2", sourceType);
        context.startActivity(intent);
    }
}
