/*
 * Shows one news article: it reads the article id and source type from the launching Intent, posts
 * them to the article-detail service, and binds the returned NewsContent into a DetailNewsView
 * whose WebView renders the body. Page JavaScript calls back through the JavascriptInterface
 * registered as "imagelistner". Those calls, timers and WebView clients run off the main thread,
 * so they hand their work to the shared handler as numbered messages (1 height, 2 comments, 3
 * reward check, 4 content loaded, 5 to 7 trade and banner, 556 progress). A read reward needs two
 * things: a one-second Timer must reach the article's read time, and the scroll callback must see
 * the reader pass a ratio of the WebView's height. Whichever of the two finishes second calls
 * reportReadReward, which posts the claim once per article id per process. reloadPage rebuilds the
 * whole layout and re-runs the same sequence after a text-size change.
 */
package com.app.wantoutiao.view.newsdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.android.volley.VolleyError;
import com.app.utils.util.NumberUtils;
import com.app.utils.util.ToastUtil;
import com.app.utils.util.ScreenUtils;
import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.ad.feed.AdBannerView;
import com.app.wantoutiao.ad.feed.AdFeedView;
import com.app.wantoutiao.ad.feed2.TouTiaoAdLoader;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.bean.comment.NewsComment;
import com.app.wantoutiao.bean.infor.GetTaskBean;
import com.app.wantoutiao.bean.news.NewsContent;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.config.AppConfig;
import com.app.wantoutiao.config.NewsRouter;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.config.PushConfig;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.app.wantoutiao.custom.view.LoadView2;
import com.app.wantoutiao.custom.view.SlideSelectView;
import com.app.wantoutiao.custom.view.dialog.ReportDialog;
import com.app.wantoutiao.custom.view.dataview.DetailNewsView;
import com.app.wantoutiao.custom.view.listivew.CommentListView;
import com.app.wantoutiao.callback.CommentCallback;
import com.app.wantoutiao.listener.ShareListener;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.helper.CommentManager;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.helper.PageReloader;
import com.app.wantoutiao.helper.ShareManager;
import com.app.wantoutiao.manager.ActivityStack;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.newsdetail.view.DetailScrollView;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 页面功能:
 * 新闻详情页
 */
@SuppressLint("JavascriptInterface")
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {

    //普通数据相关
    private String articleId;
    /**
     * Raw "parameter2" extra; it is sent with the detail request, and reportPushReward matches it
     * against a fixed set of source tags.
     */
    private String sourceType;
    /**
     * Server response for this article; null until loadNewsDetail succeeds, and most handlers
     * check it before use.
     */
    private NewsContent newsContent;
    /**
     * Seconds of reading needed for the reward, parsed from the content with a default of 30; the
     * timer fires at readRewardTime + 1 ticks.
     */
    public int readRewardTime;
    /**
     * Set on the first onPageFinished so the one-time post-load steps run once per load;
     * reloadPage clears it, and toggleScrollPosition does nothing while it is false.
     */
    private boolean pageLoaded;
    /**
     * Merged picture ad from setPicAds; loadAdByType prepares a view for it, and openImage passes
     * it to the image viewer as "last_pic".
     */
    private NativeAd lastPicAd;

    //页面相关组件
    private DetailNewsView newsView;
    private DetailScrollView scrollView;
    private CommentListView commentList;
    private LoadView2 loadView;

    //自创作者使用
    private View authorLayout;

    //评论数和分享数
    private TextView commentCountView;
    private TextView shareCountView;
    private Timer readTimer;
    private TimerTask readTask;

    //标记位
    private boolean expanded;

    //阅读奖励任务相关,已领取奖励的文章记录在rewardedArticles中
    private static HashMap<String, String> rewardedArticles = new HashMap<>();
    /**
     * Reward state: readSeconds counts timer ticks, readTimerFinished and scrolledEnough are the
     * two gates, rewardRequested stops repeat claims, and the two timestamps feed the two-second
     * check in reportReadReward.
     */
    private int readSeconds;
    private boolean readTimerFinished;
    private boolean scrolledEnough;
    private boolean rewardRequested;
    private long reachedProportionTime;
    private long expandTimestamp;

    //分享处理者
    private ShareManager shareHelper;
    //评论回调
    private CommentCallback commentCallback;
    //字体设置处理者
    private ShareManager textSizeHelper;
    //举报对话框
    private ReportDialog reportDialog;

    /**
     * Page-load progress bar; bindNewsContent shows it, and message 556 updates it and hides it at
     * 100.
     */
    private ProgressBar progressBar;

    /**
     * Message codes 1 to 4 are used as literals in the handler, so these three use 5 to 7, and web
     * progress uses 556, to keep every case distinct.
     */
    private static final int MSG_ERROR_TOAST = 5;
    private static final int MSG_LOADING = 6;
    private static final int MSG_SHOW_BANNER_AD = 7;

    /**
     * Created as a field on the main thread, so every message runs there; JS-bridge, Timer and
     * WebView callbacks send work here instead of touching views themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 1:
                        // Type "17" articles keep their WebView height, so the height message is
                        // ignored for them.
                        if (newsContent != null) {
                            if (TextUtils.equals(newsContent.getArticleType(), "17")) {
                                break;
                            }
                        }
                        // Height comes from run(int), which page script calls with
                        // document.documentElement.scrollHeight; taller content is clipped to one
                        // screen with the expand bar shown, and shorter content counts as already
                        // expanded.
                        int height = (Integer) msg.obj;
                        //内容高于屏幕时,WebView高度限制为屏幕高度
                        if (height > ScreenUtils.getScreenHeight()) {
                            if (newsView.webView != null && newsView.webView.getLayoutParams() != null) {
                                ViewGroup.LayoutParams params = newsView.webView.getLayoutParams();
                                params.height = ScreenUtils.getScreenHeight();
                                newsView.webView.setLayoutParams(params);
                                newsView.webView.requestLayout();
                                newsView.expandLayout.setVisibility(View.VISIBLE);
                                expanded = false;
                            }
                        } else {
                            expanded = true;
                        }
                        break;
                    case 2:
                        // Sent 1200 ms after binding; a finished activity is skipped so the
                        // comment list is not loaded into a dying page.
                        if (!isFinishing()) {
                            //类型为"1"和"17"的新闻加载评论列表
                            if (newsContent != null && TextUtils.equals(newsContent.getArticleType(), "1")) {
                                // Registering this activity lets a tap on the empty comment view
                                // reach onClick as load_empty_page, which opens the comment input.
                                commentList.setEmptyViewOnClickListener(NewsDetailActivity.this);
                                commentList.resetAndLoad(NewsDetailActivity.this, newsContent.getArticleId(), pageTag);
                            } else if (newsContent != null && TextUtils.equals(newsContent.getArticleType(), "17")) {
                                commentList.setEmptyViewOnClickListener(NewsDetailActivity.this);
                                commentList.resetAndLoad(NewsDetailActivity.this, newsContent.getArticleId(), pageTag);
                            } else {
                                // Articles that are neither type "1" nor "17" get no comment list;
                                // setScrollSecondView(true) is called on the scroll view instead.
                                scrollView.setScrollSecondView(true);
                            }
                        }
                        break;
                    case 3:
                        //阅读时间已到且滚动足够时上报奖励
                        if (readTimerFinished && scrolledEnough) {
                            // Message 3 comes from the read timer; the claim goes out only when
                            // the scroll gate is also met, and the rewardRequested check keeps it
                            // to one attempt in flight.
                            if (!rewardRequested) {
                                reportReadReward();
                            }
                        }
                        break;
                    case 4:
                        newsView.onContentLoaded();
                        break;
                    case MSG_ERROR_TOAST:
                        ToastUtil.showShort("商品异常,请重试");
                        DialogManager.getInstance().dismissLoading();
                        break;
                    case MSG_LOADING:
                        DialogManager.getInstance().showLoading(NewsDetailActivity.this, "正在跳转");
                        break;
                    case MSG_SHOW_BANNER_AD:
                        showBannerAd();
                        break;
                    //网页加载进度
                    case 556:
                        // arg1 carries the WebChromeClient progress (0 to 100); the bar is hidden
                        // once it reaches 100.
                        int value = msg.arg1;
                        if (progressBar != null && NewsDetailActivity.this != null
                                && !NewsDetailActivity.this.isFinishing()) {
                            progressBar.setProgress(value);
                            if (value == 100) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields and the Intent extras are set before super.onCreate, so they already hold
        // their values while the base class's onCreate runs.
        pageTag = "NewsDetailActivity";
        loadingEnabled = false;
        readIntentExtras();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsdetail);
        initViews();
        // Layout and views must exist before the request starts, because its callbacks write into
        // loadView and newsView.
        loadNewsDetail();
    }

    private void initViews() {
        scrollView = (DetailScrollView) findViewById(R.id.psv_psrsolview);
        newsView = (DetailNewsView) findViewById(R.id.dnv_newsview);
        if (newsView != null) {
            newsView.bindActivity(this);
            newsView.pageTag = pageTag;
        }
        commentList = (CommentListView) findViewById(R.id.prlv_listview);
        loadView = (LoadView2) findViewById(R.id.lv_loadview);
        loadView.setErrorPageClickListener(this);
        //进度条
        progressBar = (ProgressBar) findViewById(R.id.webProgressBar);

        View commentLayout = findViewById(R.id.tv_comment);
        commentCountView = (TextView) findViewById(R.id.tv_commentSum);
        shareCountView = (TextView) findViewById(R.id.tv_shareSum);
        View actionLayout = findViewById(R.id.newsDetail_comment_layout);
        // The comment entry takes three sevenths of the screen width, for example 1080 * 3 / 7 =
        // 462 px with integer division, and its parent is then laid out again.
        commentLayout.getLayoutParams().width = ScreenUtils.getScreenWidth() * 3 / 7;
        actionLayout.requestLayout();
        actionLayout.invalidate();
        //事件绑定
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.iv_report).setOnClickListener(this);
        findViewById(R.id.report_container).setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        actionLayout.setOnClickListener(this);
        findViewById(R.id.page_head_function).setOnClickListener(this);
        setupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // Clients are attached only while the WebView is not destroyed; reloadPage calls this
        // again through initViews for the new layout.
        if (newsView != null && newsView.webView != null) {
            if (!newsView.webView.getIsDestory()) {
                newsView.webView.setWebViewClient(new MyWebViewClient());
                newsView.webView.setWebChromeClient(new MyChrome());
            }
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras may be absent, which leaves the fields null.
            articleId = intent.getStringExtra("parameter1");
            sourceType = intent.getStringExtra("parameter2");
        }
    }

    /**********************************************************************************************
     *                                   网络请求
     *********************************************************************************************/
    //加载新闻内容
    private void loadNewsDetail() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Appending "" turns a null id into the text "null", so the request is always sent with
        // both keys.
        params.put("articleId", articleId + "");
        params.put("sourceType", sourceType + "");
        // The uid is added only for a logged-in user; anonymous requests carry only the id and
        // source type.
        if (UserInforManager.getInstance().isLogin()) {
            params.put("uid", UserInforManager.getInstance().getUserInfo().getUid());
        }
        HttpCallback callback = new HttpCallback<DataBean<NewsContent>>() {
            @Override
            public void onStart() {
                if (loadView != null) {
                    loadView.showLoading("");
                }
            }

            @Override
            public void onError(VolleyError e) {
                if (loadView != null) {
                    loadView.showError(AppApplication.getInstance().getString(R.string.neterror_click));
                }
            }

            @Override
            public void onSuccess(DataBean<NewsContent> response) {
                // A response that carries an error, or one that arrives after the activity started
                // finishing, shows the server message on the load view instead of binding.
                if (response.noError() && !isFinishing()) {
                    newsContent = response.getData();
                    bindNewsContent();
                } else {
                    loadView.showError(response.getMsg());
                }
            }
        };
        // Posts to the detail endpoint through the base-class helper, and Gson parses the reply
        // with the DataBean<NewsContent> TypeToken.
        addPostCacheRequest("http://service.example/news/newArcDetail", new TypeToken<DataBean<NewsContent>>() {
        }.getType(), params, callback);
    }

    /*
     * 邦定各个资源元素
     */
    private void bindNewsContent() {
        // Binding needs the content and the WebView; if either is missing the load view shows the
        // generic DataBean error.
        if (newsContent != null && newsView != null && newsView.webView != null) {
            // The bridge name "imagelistner" must match what page script and requestContentHeight
            // call (window.imagelistner.run).
            newsView.webView.addJavascriptInterface(new JavascriptInterface(context), "imagelistner");
            newsView.setNewsData(newsContent);
            //开启阅读奖励任务
            if ((newsContent.getIsReward())
                    && UserInforManager.getInstance().isLogin()) {
                // rewardedArticles is static, so an article rewarded in an earlier instance of
                // this page skips both the push report and the scroll tracking for as long as the
                // process lives.
                if (rewardedArticles.get(articleId) == null) {
                    reportPushReward();//上报推送阅读新闻任务
                    // Ratio of WebView height that must be scrolled past; an unparsable value
                    // falls back to 0.7.
                    final float proportion = NumberUtils.parseFloat(newsContent.getRewardScrollRatio(), 0.7f);//获取滚动的比例
                    newsView.setScrollCallback(new DetailNewsView.ScrollCallback() {
                        @Override
                        public void scroll(int left, int top, int oldLeft, int oldTop) {
                            if (newsView == null || newsView.webView == null) {
                                return;
                            }
                            // Scroll is counted only after the article is expanded, either by the
                            // height message, by exspand() or by showAll content.
                            if (expanded) {
                                int height = newsView.webView.getBottom();
                                if (height > 0) {
                                    // With webView bottom 5000 and top 3600, 3600 / 5000 = 0.72 >
                                    // 0.7, so the scroll gate opens and reachedProportionTime
                                    // records the first moment it did.
                                    if (top > 0 && (float) top / (float) height > proportion) {
                                        scrolledEnough = true;
                                        if (reachedProportionTime == 0) {
                                            reachedProportionTime = System.currentTimeMillis();
                                        }
                                    }
                                }
                                // Covers the case where the timer finished first; the scroll that
                                // crosses the ratio then makes the claim.
                                if (readTimerFinished && scrolledEnough) {
                                    if (!rewardRequested) {
                                        reportReadReward();
                                    }
                                }
                            }
                        }
                    });
                }
            }
            // Author bar and the comment and share counts are filled only for types "1" and "17";
            // a count that is empty or "0" stays hidden.
            if (TextUtils.equals(newsContent.getArticleType(), "1")
                    || TextUtils.equals(newsContent.getArticleType(), "17")) {
                authorLayout = findViewById(R.id.page_head_author_layout);
                authorLayout.setOnClickListener(this);
                TextView authorView = (TextView) authorLayout.findViewById(R.id.page_head_author);
                authorView.setText(newsContent.getAuthorName());
                CustomImageView authorIcon = (CustomImageView) authorLayout.findViewById(R.id.page_head_usericon);
                ImageLoader.getInstance().loadAvatar(authorIcon, newsContent.getAuthorHeadPic());
                if ((!TextUtils.isEmpty(newsContent.getCommentNum())) && !"0".equals(newsContent.getCommentNum())) {
                    commentCountView.setText(newsContent.getCommentNum());
                    commentCountView.setVisibility(View.VISIBLE);
                }
                if ((!TextUtils.isEmpty(newsContent.getShareNum())) && !"0".equals(newsContent.getShareNum())) {
                    shareCountView.setText(newsContent.getShareNum());
                    // The share count view's layout params are switched to wrap content so the
                    // number fits.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shareCountView.getLayoutParams();
                    if (params != null) {
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        shareCountView.setLayoutParams(params);
                    }
                }
            }
            if (newsContent != null
                    && TextUtils.equals(newsContent.getArticleType(),
                    "1")) {
                // Related articles and ads are bound only for type "1"; comment loading follows as
                // message 2, 1200 ms after binding.
                newsView.setRelatedData(newsContent.getAboutList(), newsContent
                        .getAdList(), newsContent.getTopAdInfo(), NewsDetailActivity.this);
            }
            //加载评论列表，延迟操作网页已经加载完成了
            handler.sendEmptyMessageDelayed(2, 1200);

            // The timer uses the same three conditions as the scroll tracking, so both reward
            // gates exist together or not at all.
            if (newsContent.getIsReward()
                    && rewardedArticles.get(articleId) == null
                    && UserInforManager.getInstance().isLogin()) {
                readRewardTime = NumberUtils.parseInt(newsContent.getReadRewardTime(),
                        30);
                //重新加载(如改字体)时先停掉旧的计时器
                if (readTimer != null) {
                    // A reload binds again, so any timer still running is cancelled before a new
                    // one replaces it.
                    readTimer.cancel();
                }
                readTimer = new Timer();
                //计时器,累积这个新闻页的阅读时间,时间到后触发上报阅读任务
                readTimer.schedule(readTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread once a second, after a first delay of one
                        // second.
                        readSeconds++;
                        // With readRewardTime 30 the gate opens on tick 31, about 31 seconds of
                        // time with the page in front; after that the timer cancels itself.
                        if (readSeconds >= readRewardTime + 1) {
                            if (UserInforManager.getInstance().isLogin()) {
                                readTimerFinished = true;
                                // Readiness is sent to the main thread as message 3 rather than
                                // claimed on the Timer thread; a user who logged out meanwhile
                                // stops the timer without the flag.
                                handler.sendEmptyMessage(3);
                            }
                            if (readTimer != null) {
                                readTimer.cancel();
                                readTimer = null;
                            }
                        }
                    }
                }, 1000, 1000);
            }
            // The picture ad is merged now so openImage and loadAdByType can use it once the page
            // has finished.
            setPicAds(newsContent.getPicAdList());
            loadView.showContent();
            progressBar.setVisibility(View.VISIBLE);
        } else {
            loadView.showError(DataBean.getErrorMsg());
        }
    }

    //设置图片附属广告
    private void setPicAds(List<NativeAd> adList) {
        // Stores whatever AdUtils.mergeAdList returns, which may be null; every reader checks for
        // null.
        lastPicAd = AdUtils.mergeAdList(adList);
    }

    //显示banner广告
    private void showBannerAd() {
        // Called 800 ms after page finish through message 7; when AppConfig.bannerAdEnabled is
        // off, nothing is added.
        if (AppConfig.bannerAdEnabled) {
            NativeAd nativeAd = AdUtils.mergeAdList(newsContent.getBannerAdInfo());
            FrameLayout adLayout = (FrameLayout) findViewById(R.id.ad_banner_layout);
            View bannerView = AdUtils.createActivityAdView(this, nativeAd, null);
            if (bannerView != null) {
                adLayout.addView(bannerView);
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    //上报阅读新闻奖励
    private synchronized void reportReadReward() {
        // Synchronized because both the handler and the scroll callback can reach here; the
        // WebView's scroll callback is cleared first.
        newsView.webView.setScrollCallback(null);
        // Needs at least two whole seconds between expanding and reaching the ratio, for example
        // 12000 - 9500 = 2500 ms gives 2. If exspand() never ran, expandTimestamp is 0 and the
        // difference is the full clock value, so the check passes.
        if (rewardedArticles.get(articleId) == null
                && (reachedProportionTime - expandTimestamp) / 1000 >= 2) {
            // Set before the request so later scroll events or a repeat message 3 do not send a
            // second claim while this one is pending.
            rewardRequested = true;
            RequestParams params = new RequestParams();
            if (UserInforManager.getInstance().isLogin()) {
                params.put("uid", UserInforManager.getInstance().getUserInfo().getUid());
            }
            // Type "0" marks the article-read claim; reportPushReward posts to the same endpoint
            // with type "1".
            params.put("type", "0");
            HttpClient.addCommonParams(params);
            HttpCallback callback = new HttpCallback<DataBean<GetTaskBean>>() {
                @Override
                public void onError(VolleyError e) {
                    // A network failure clears the flag, so the next trigger can try again.
                    rewardRequested = false;
                }

                @Override
                public void onSuccess(DataBean<GetTaskBean> response) {
                    // The article is recorded as rewarded only when the server confirms the "阅读文章"
                    // task; the user's task cash, gold and remaining-read count are then updated
                    // in place.
                    if (response.noErrorData()) {
                        if (UserInforManager.getInstance().isLogin()
                                && response.getData().getIsGetTask("阅读文章")) {
                            UserInforManager.getInstance().getUserInfo().getTask()
                                    .setCash
                                            (response.getData().getCash());
                            UserInforManager.getInstance().getUserInfo().getTask()
                                    .setGold(response.getData().getGold());
                            UserInforManager.getInstance().getUserInfo().getTask()
                                    .changeRemainReadNum();
                            if (rewardedArticles != null) {
                                rewardedArticles.put(articleId, articleId);
                            }
                        } else if (!UserInforManager.getInstance().isLogin()) {
                            ToastUtil.showLong("账户异常已退出,请重新登录");
                            // The server call succeeded but the user is no longer logged in, so
                            // the flag is cleared and the user is told to log in again.
                            rewardRequested = false;
                        }
                    } else {
                        // A response carrying an error also clears the flag so the claim can be
                        // retried.
                        rewardRequested = false;
                    }
                }
            };
            HttpClient.post("http://service.example/taskcenter/getReadReward", new TypeToken<DataBean<GetTaskBean>>() {
            }.getType(), pageTag, params, callback);
        } else {
            // When the two-second check fails, the flag is set anyway, so the claim is not made
            // again from this page unless the timing check passed.
            rewardRequested = true;
        }
    }

    //用于统计push的请求
    private void reportPushReward() {
        // Only the listed source tags are reported; any other value, including null, skips the
        // request.
        if ("4".equals(sourceType)
                || "3_aixin".equals(sourceType)
                || "1_xiaomi".equals(sourceType)
                || "2_umeng".equals(sourceType)) {
            RequestParams params = new RequestParams();
            if (UserInforManager.getInstance().isLogin()) {
                params.put("uid", UserInforManager.getInstance().getUserInfo().getUid());
            }
            // Type "1" claims the push-read task; the reply updates cash and gold but does not
            // touch rewardedArticles.
            params.put("type", "1");
            HttpClient.addCommonParams(params);
            HttpCallback callback = new HttpCallback<DataBean<GetTaskBean>>() {
                @Override
                public void onError(VolleyError e) {

                }

                @Override
                public void onSuccess(DataBean<GetTaskBean> response) {
                    if (response.noErrorData()) {
                        if (UserInforManager.getInstance().isLogin()
                                && response.getData().getIsGetTask("阅读推送文章")) {
                            UserInforManager.getInstance().getUserInfo().getTask()
                                    .setCash(response.getData().getCash());
                            UserInforManager.getInstance().getUserInfo().getTask()
                                    .setGold(response.getData().getGold());
                        } else if (!UserInforManager.getInstance().isLogin()) {
                            ToastUtil.showLong("账户异常已退出,请重新登录");
                        }
                    }
                }
            };
            HttpClient.post("http://service.example/taskcenter/getReadReward", new TypeToken<DataBean<GetTaskBean>>() {
            }.getType(), pageTag, params, callback);
        }

    }

    //加载广告
    private void loadAdByType() {
        // Runs once after page finish and constructs an ad view for the merged picture ad only
        // when the cache for its type has no entry for that id.
        if (lastPicAd != null) {
            String type = lastPicAd.getAdType();
            String adId = lastPicAd.getAdId();
            lastPicAd.getSerialId();
            // Types other than "9", "13" and "31" are ignored.
            switch (type) {
                case "9":
                    if (AdBannerView.cache.get(adId) == null) {
                        new AdBannerView(this, adId);
                    }
                    break;
                case "13":
                    if (AdFeedView.cache.get(adId) == null) {
                        new AdFeedView(this, adId);
                    }
                    break;
                case "31":
                    if (TouTiaoAdLoader.cache.get(adId) == null) {
                        new AdFeedView(this, adId);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //请求内容高度
    private void requestContentHeight() {
        // Only folded content (getShowAll false) needs its height measured, and script is not run
        // on a destroyed WebView.
        if (newsContent != null &&
                !newsContent.getShowAll() &&
                !newsView.webView.getIsDestory()) {
            try {
                // Page script measures the document and calls back into run(int), which posts
                // message 1.
                newsView.webView.loadUrl("javascript:window.imagelistner.run(document.documentElement.scrollHeight);");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (newsContent != null && newsContent.getShowAll()) {
            //全文显示的新闻不折叠,算作已展开
            expanded = true;
        }
    }

    private void checkWebDestroyed() {
        if (newsView.webView.getIsDestory()) {
        }
    }


    /**********************************************************************************************
     *                                   UI事件
     *********************************************************************************************/
    @Override
    public void onClick(View v) {
        // Clicks from the bottom bar, the header, the load view's error and empty pages, and the
        // author bar all come through here.
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_share:
                    showShareDialog();
                    StatService.onEvent(this, "030", "新闻下方分享按钮", 1);
                    break;
                case R.id.report_container:
                case R.id.iv_report:
                    showReportDialog();
                    break;
                // The error page reruns the whole detail request.
                case R.id.error_page:
                    loadNewsDetail();
                    break;
                case R.id.page_head_function:
                    showTextSizeDialog();
                    StatService.onEvent(this, "030", "新闻右上角更多", 1);
                    break;
                case R.id.tv_comment:
                    openCommentInput();
                    StatService.onEvent(this, "038", "新闻底部评论输入框", 1);
                    break;
                // The empty-comment view opens the comment input, the same as the bottom entry.
                case R.id.load_empty_page:
                    openCommentInput();
                    break;
                // The comment-count area jumps between article and comments, and also logs a
                // StatService event.
                case R.id.newsDetail_comment_layout:
                    toggleScrollPosition();
                    StatService.onEvent(this, "039", "新闻底部评论总数按钮", 1);
                    break;
                case R.id.page_head_author_layout:
                    onAuthorClick();
                    break;
                default:
                    break;
            }
        }
    }

    //点击作者栏,暂无处理
    private void onAuthorClick() {
    }

    //展示举报
    private void showReportDialog() {
        // The dialog is created once per page build; reloadPage clears it so it is rebuilt for the
        // new layout.
        if (reportDialog == null) {
            reportDialog = new ReportDialog(context);
        }
        if (newsContent != null) {
            // Nothing shows until the content has loaded, because the report needs the article id.
            reportDialog.showReport(newsContent.getArticleId(), "1", "1");
        }
    }

    //展示分享
    private void showShareDialog() {
        // Created lazily and reused; dialog mode "12" is passed along with the content.
        if (shareHelper == null) {
            shareHelper = new ShareManager(this);
        }
        shareHelper.showShareDialog(newsContent, "12");
    }

    //显示字体设置
    private void showTextSizeDialog() {
        // The text-size dialog is a ShareManager built with a SlideSelectView listener and shown
        // in mode "13".
        if (textSizeHelper == null) {
            SlideSelectView.OnSelectListener selectListener = new SlideSelectView.OnSelectListener() {
                @Override
                public void onSelect(int type) {
                    // The chosen size is kept in PushConfig and saved to preferences so it
                    // outlasts this page.
                    PushConfig.textSize = type;
                    PreferenceManager2.getInstance().putInt(PrefKeys.TEXT_SIZE, PushConfig.textSize);
                    if (newsContent != null || newsView == null
                            || newsView.webView == null) {
                        newsView.webView.loadDataWithBaseURL(null, newsContent
                                .getArticleContent(), "text/html", "utf-8", null);
                    }
                }
            };
            // Only changeView does anything among the task callbacks; the others are left empty.
            textSizeHelper = new ShareManager(this, selectListener);
            textSizeHelper.setTaskListener(new ShareListener() {
                @Override
                public void handleStart(ArrayList<Object> returnObj) {

                }

                @Override
                public void handleFail(ArrayList<Object> returnObj) {

                }

                @Override
                public void handleSuccess(ArrayList<Object> returnObj) {

                }

                @Override
                public void changeView(ArrayList<Object> returnObj) {
                    // The dialog is dismissed before reloadPage replaces the layout, and the list
                    // ["1", false] is then posted on EventBus to other subscribers.
                    textSizeHelper.dismiss();
                    reloadPage();
                    ArrayList<Object> list = new ArrayList<Object>();
                    list.add("1");
                    list.add(false);
                    EventBus.getDefault().post(list);
                }
            });
        }
        textSizeHelper.showShareDialog(newsContent, "13");
    }

    //打开评论输入界面
    private void openCommentInput() {
        // Type "15" articles take no comments; for other types the callback is built once and
        // reused for every dialog.
        if (newsContent != null
                && !TextUtils.equals(newsContent.getArticleType(), "15")) {
            if (commentCallback == null) {
                commentCallback = new CommentCallback() {
                    @Override
                    public void commentStart() {
                    }

                    @Override
                    public void commentSuccess(NewsComment comment) {
                        if (commentList != null) {
                            commentList.insertComment(comment);
                        }
                        if (commentCountView != null) {
                            // The shown count is parsed and increased, for example "12" becomes
                            // "13"; empty or non-numeric text counts as 0, so the first comment
                            // shows "1".
                            int count = NumberUtils.parseInt(commentCountView.getText().toString(), 0);
                            commentCountView.setText((count + 1) + "");
                            if (commentCountView.getVisibility() == View.GONE) {
                                commentCountView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void commentFail(VolleyError e) {
                    }
                };
            }
            // The dialog posts under this page's tag and the id from the Intent, and reports back
            // through commentCallback.
            CommentManager.getInstance().showCommentDialog(NewsDetailActivity.this, pageTag, articleId, null, commentCallback);
        }
    }

    /*
     *页面复用.切换内容
     */
    public void reloadPage() {
        // PageReloader runs first, then the helpers are dropped because they hold the old views,
        // then the layout and request start over.
        PageReloader reloader = new PageReloader(this, false);
        reloader.reload();
        textSizeHelper = null;
        shareHelper = null;
        reportDialog = null;
        commentCallback = null;
        // Clearing this lets onPageFinished run the height, banner and ad steps again for the
        // rebuilt page.
        pageLoaded = false;
        setContentView(R.layout.activity_newsdetail);
        setStylerBar(R.color.app_theme);
        // initViews reattaches the WebView clients and click listeners; loadNewsDetail then
        // rebinds everything, including a fresh read timer.
        initViews();
        loadNewsDetail();

    }

    //切换滚动
    private void toggleScrollPosition() {
        // Toggling is allowed only after the page has finished loading; state 0 scrolls down to
        // the comments, and any other state scrolls back to the top.
        if (scrollView != null && newsView != null && newsContent != null && pageLoaded) {
            if (scrollView.currentState == 0) {
                scrollView.scrollToComment();
            } else {
                scrollView.scrollToTop();
            }
        }
    }

    /**********************************************************************************************
     *                                   系统事件
     *********************************************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results go to UMShareAPI, and any exception is caught so the rest of the result
        // handling still runs.
        if (data != null) {
            try {
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Request code 1 with RESULT_OK updates the comment list header, using the boolean
        // "parameter1" extra.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (commentList != null && data != null) {
                boolean fromMessage = data.getBooleanExtra("parameter1", false);
                commentList.updateAdapterHeader(fromMessage);
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Comment dialogs are released and the WebView view is torn down before the base class
        // finishes destroying.
        CommentManager.getInstance().release();
        if (newsView != null) {
            newsView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the "正在跳转" loading dialog left from the trade-page jump when the user comes back.
        DialogManager.getInstance().dismissLoading();
        if (newsView != null) {
            newsView.resume();
        }
        //onPause停掉的阅读计时,回到页面后接着计
        if (readTimer == null && readTask != null && !readTimerFinished) {
            // A TimerTask cannot be scheduled twice, so a new task wraps readTask; its readSeconds
            // count carries on from where onPause stopped it.
            readTimer = new Timer();
            readTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    readTask.run();
                }
            }, 1000, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (newsView != null) {
            newsView.pause();
        }
        // Reading time counts only while the page is in front; the timer is stopped here and
        // restarted in onResume.
        if (readTimer != null) {
            readTimer.cancel();
            readTimer = null;
        }
        ActivityStack.getInstance().onActivityPaused(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks back through WebView history; repeat events from a held key are
        // ignored.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 && newsView != null && newsView.webView != null) {
            if (newsView != null && newsView.webView.canGoBack()) {
                newsView.webView.goBack();
                handled = true;
            }
        }

        // The event goes to the base class only when the WebView could not go back.
        return handled ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // When no MainActivity is in the stack, for example after opening from a notification, the
        // main screen is started before this page finishes, so back never leaves the app.
        if (ActivityStack.getInstance().contains(MainActivity.class)) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            ActivityStack.getInstance().finishCurrentActivity();
        }
    }

    /**********************************************************************************************
     *              其他处理
     *********************************************************************************************/
    //WebViewClient绑定
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // Any SSL error cancels that load rather than continuing.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView this method has taken care of the URL; false lets
            // the WebView load it itself.
            boolean isHandle = true;
            if (newsContent != null
                    && TextUtils.equals(newsContent.getArticleType(),
                    "1")) {
                // Links in type "1" articles always open in WebActivity, and the detail WebView
                // never navigates.
                Intent intent = new Intent(new Intent(NewsDetailActivity.this,
                        WebActivity.class));
                intent.putExtra("url", url);
                startActivity(intent);
            } else {
                // URLs shorter than five characters are left for the WebView to handle.
                if (!TextUtils.isEmpty(url) && url.length() >= 5) {
                    String strUrl = null;
                    try {
                        // Only the first four characters are compared, so https URLs also match
                        // "http".
                        strUrl = url.substring(0, 4);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    // Any other scheme, for example "tel:123" with prefix "tel:", is sent to an
                    // external app as a browsable VIEW intent, and a missing handler is caught.
                    if (!TextUtils.isEmpty(strUrl)
                            && !strUrl.equals("http")
                            && !strUrl.equals("https")
                            && !strUrl.equals("abou")) {
                        Intent it = new Intent();
                        it.setAction(Intent.ACTION_VIEW);
                        it.addCategory(Intent.CATEGORY_BROWSABLE);
                        it.setData(Uri.parse(url));
                        try {
                            startActivity(it);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // http and https URLs load in this WebView; "about:" URLs are neither
                        // loaded nor passed on, yet still count as handled.
                        if (!strUrl.equals("abou")) {
                            if (view != null) {
                                view.loadUrl(url);
                            }
                        }
                    }
                } else {
                    isHandle = false;
                }
            }
            return isHandle;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished can fire again for later navigations; pageLoaded keeps the post-load
            // steps to the first one.
            if (!pageLoaded) {
                if (!isFinishing()) {
                    pageLoaded = true;
                    requestContentHeight();
                    checkWebDestroyed();
                    // Message 4 calls newsView.onContentLoaded after 500 ms, and the banner
                    // follows 300 ms later.
                    handler.sendEmptyMessageDelayed(4, 500);
                    handler.sendEmptyMessageDelayed(MSG_SHOW_BANNER_AD, 800);
                    loadAdByType();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a load error the WebView goes back to the previous history entry.
            view.goBack();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private class MyChrome extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress is forwarded only for type "17" articles, through message 556, so the bar
            // is updated on the main thread.
            if (newsContent != null) {
                if (TextUtils.equals(newsContent.getArticleType(), "17")) {
                    Message msg = Message.obtain();
                    msg.what = 556;
                    msg.arg1 = newProgress;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    //网页js交互
    public class JavascriptInterface {
        /**
         * Context used to start activities and build ad views from page-script calls;
         * bindNewsContent passes the activity's context.
         */
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        //打开图片
        @android.webkit.JavascriptInterface
        public void openImage(String img, String index) {
            // Bridge methods are called by page script off the main thread, so view work goes
            // through a Handler.
            Intent intent = new Intent();
            // The image list comes as one string split on "。", for example "a.jpg。b.jpg" gives two
            // entries; index is parsed as the starting position.
            String[] temp = img.split("。");
            ArrayList<String> list = new ArrayList<String>();
            for (String str : temp) {
                list.add(str);
            }
            intent.putStringArrayListExtra("parameter1", list);
            intent.putExtra("parameter2", Integer.valueOf(index));
            intent.putExtra("last_pic", lastPicAd);
            if (newsContent != null) {
                intent.putExtra("title", newsContent.getShareTitle());
            }
            intent.setClass(context, ImageShowActivity.class);
            // NEW_TASK is set on the Intent before it starts ImageShowActivity from this bridge
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.base_alpha_in,
                    R.anim.base_slide_remain);
        }

        //这个比较重要,网页加载完成之后,会调用这个值来设置webView高度
        @android.webkit.JavascriptInterface
        public void run(int height) {
            // Hands the measured height to the main thread as message 1.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = height;
            handler.sendMessage(msg);
        }

        //展开新闻
        @android.webkit.JavascriptInterface
        public void exspand() {
            // Called when the page's expand control is used; the timestamp is the starting point
            // of the two-second check in reportReadReward.
            expanded = true;
            expandTimestamp = System.currentTimeMillis();
        }

        @android.webkit.JavascriptInterface
        public void openNewsById(String articleId, String articleType) {
            // Both the id and the type must be non-empty; the article then opens through
            // NewsRouter with source "2".
            if (!TextUtils.isEmpty(articleId)
                    && !TextUtils.isEmpty(articleType)) {
                NewsEntity entity = new NewsEntity();
                entity.setArticleId(articleId);
                entity.setArticleType(articleType);
                NewsRouter.openNews(entity, NewsDetailActivity.this, "2");
            }
        }


        //打开淘宝商品页
        @android.webkit.JavascriptInterface
        public void toTaobaoWithIdAndUrl(String itemId, String taobaoUrl) {
            // The loading dialog is shown first; message 5 and onResume both dismiss it.
            handler.sendEmptyMessage(MSG_LOADING);
            AlibcPage alibcPage = null;
            // A URL takes precedence over the item id when both are given.
            if (!TextUtils.isEmpty(taobaoUrl)) {
                alibcPage = new AlibcPage(taobaoUrl);
            } else if (!TextUtils.isEmpty(itemId)) {
                alibcPage = new AlibcPage(itemId);
            }
            // Both inputs empty is the only case that leaves alibcPage null, so this shows the
            // error toast through message 5.
            if (TextUtils.isEmpty(itemId) && TextUtils.isEmpty(taobaoUrl)
                    && alibcPage == null) {
                handler.sendEmptyMessage(MSG_ERROR_TOAST);
            } else {
                AlibcShowParams alibcShowParams = new AlibcShowParams(
                        OpenType.Native, false);
                AlibcTrade.show(NewsDetailActivity.this, alibcPage, alibcShowParams,
                        null, null, new AlibcTradeCallback() {
                            @Override
                            public void onTradeSuccess(TradeResult tradeResult) {

                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // A failed AlibcTrade jump shows the error toast and dismisses the
                                // loading dialog through the handler.
                                handler.sendEmptyMessage(MSG_ERROR_TOAST);
                            }
                        });
            }
        }

        //添加广告
        @android.webkit.JavascriptInterface
        public void addADView(final int positionY) {
            // Only the first content ad is used; with no list or an empty list the call does
            // nothing.
            if (context != null && newsContent != null && newsContent.getContentAdList() != null
                    && newsContent.getContentAdList().size() > 0) {
                final NativeAd nativeAd = newsContent.getContentAdList().get(0);
                if (nativeAd != null) {
                    Runnable addViewTask = new Runnable() {
                        @Override
                        public void run() {
                            // Built on the main looper, because views cannot be created or added
                            // from the bridge thread.
                            View adView = AdUtils.createAdViewForSdk(context, nativeAd, 0, null, null, null, true);
                            ViewGroup.LayoutParams wrapParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(wrapParams);
                            // positionY arrives in dp and is converted to pixels, then used as the
                            // ad's absolute offset inside the WebView.
                            params.y = ScreenUtils.dp2px(context, positionY);
                            params.x = 0;
                            // The ad is added only when it was built and carries a tag; otherwise
                            // script hides the page element with id "cont".
                            if (adView != null && adView.getTag() != null && newsView != null
                                    && newsView.webView != null) {
                                newsView.webView.addView(adView, params);
                            } else {
                                if (newsView != null && newsView.webView != null) {
                                    newsView.webView.loadUrl("javascript:(function(){var cont=document.getElementById('cont');cont.style.display = 'none';})()");
                                }
                            }
                        }
                    };
                    // This local Handler is bound to the main looper and hides the activity's
                    // handler field inside this method.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(addViewTask);
                }
            }
        }

        @android.webkit.JavascriptInterface
        public void shareNews(String shareType) {
            // An empty share type is ignored; any other value goes to the ShareManager singleton
            // with the current content.
            if (!TextUtils.isEmpty(shareType)) {
                ShareManager.getInstance().shareByType(NewsDetailActivity.this, shareType, newsContent);
            }
        }

        @android.webkit.JavascriptInterface
        public void commentNews() {
            // Lets page script open the same comment input as the bottom bar, still subject to the
            // type "15" check.
            openCommentInput();
        }
    }
}
