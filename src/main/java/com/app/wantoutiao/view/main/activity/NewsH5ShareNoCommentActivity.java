/*
 * Loads one article's detail from the server by the id and source passed in the Intent, then shows
 * its article URL in a WebView created in code. For reward-eligible articles it grants a reading
 * reward only once two conditions both hold: a one-second timer has counted up to the required
 * read time, and the user's net scroll distance has passed the page height. The page reports that
 * height through the "imagelistner" JavaScript bridge after each page finishes loading. The timer
 * thread and the WebView callbacks hand work to the main thread through a Handler. A process-wide
 * map records rewarded articles so they are not rewarded again.
 */
package com.app.wantoutiao.view.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.app.utils.util.NumberUtils;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.infor.GetTaskBean;
import com.app.wantoutiao.bean.news.NewsContent;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.custom.view.LoadView2;
import com.app.wantoutiao.custom.view.web.CustomWebView;
import com.app.wantoutiao.listener.ShareListener;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.helper.ShareManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description H5新闻详情页（不带评论）
 */
@SuppressLint("JavascriptInterface")
public class NewsH5ShareNoCommentActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout webContainer;
    private CustomWebView webView;
    private LoadView2 loadView;
    private ProgressBar progressBar;

    private NewsContent newsContent;
    private ShareManager shareHelper;

    /**
     * 阅读奖励
     */
    private Timer readTimer;
    /**
     * Incremented on the Timer thread once per tick; it is never reset, so it only counts up for
     * this activity instance.
     */
    private int elapsedSeconds; // 已经阅读的秒数
    public int rewardDelaySeconds;// 获取阅读奖励的延迟(要阅读的时间)
    /**
     * Set by the timer when elapsedSeconds reaches rewardDelaySeconds; read on the main thread by
     * both the scroll listener and the handler.
     */
    private boolean readTimeReached;// 阅读完毕
    /**
     * Blocks overlapping reward requests. It is cleared on failure so a later scroll can retry,
     * but it stays true after a successful grant.
     */
    private boolean rewardRequesting;
    private String articleId;
    private String sourceType; // 来源

    /**
     * Static, so it outlives this activity: maps articleId to itself once the reward is granted. A
     * present key stops both the timer and the scroll listener from being set up again for that
     * article in the same process.
     */
    private static HashMap<String, String> rewardedArticles = new HashMap<String, String>();

    private boolean scrolledEnough;// 浏览了足够的距离
    /**
     * Net vertical scroll since the listener was attached; scrolling up subtracts, so returning to
     * the top brings it back toward 0.
     */
    private int scrollDistance; // webview滚动的距离
    /**
     * Written from the JavaScript bridge thread by JavascriptInterface.run. It stays 0 until the
     * first page reports its height.
     */
    private int webContentHeight; // webveiw内容的高度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields and the Intent extras are set before super.onCreate, so they are already in
        // place while the base class initialises.
        pageName = "NewsH5ShareNoCommentActivity";
        hasTitleBar = false;
        getIntentData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsh5);

        // 初始化view
        webContainer = (FrameLayout) findViewById(R.id.webView_container);
        progressBar = (ProgressBar) findViewById(R.id.webProgressBar);
        loadView = (LoadView2) findViewById(R.id.loadview);
        findViewById(R.id.page_head_function).setOnClickListener(this);

        webView = new CustomWebView(this);
        webView.setWebChromeClient(new MyChrome());
        webView.setWebViewClient(new MyWebViewClient());
        // The container is emptied first, so the new WebView is its only child.
        webContainer.removeAllViews();
        webContainer.addView(webView, 0);

        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Concatenating with "" turns a missing extra into the text "null" rather than leaving a
        // null value in the map.
        params.put("articleId", articleId + "");
        params.put("sourceType", sourceType + "");
        // The uid is sent only when the user has a task, which is also the condition for any
        // reward logic below.
        if (UserInforManager.getInstance().hasTask())
            params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());

        HttpCallback<DataBean<NewsContent>> callback = new HttpCallback<DataBean<NewsContent>>() {
            @Override
            public void onStart() {
                if (loadView != null) {
                    loadView.setVisibility(View.GONE); // 隐藏
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (loadView != null)
                    loadView.showError(AppApplication.getInstance().getString(R.string.neterror_click));
            }

            @Override
            public void onSuccess(DataBean<NewsContent> data) {
                // If the activity is already finishing, the loaded content is dropped and the
                // error path runs instead of renderPage.
                if (data.noError() && !isFinishing()) {
                    newsContent = data.getData();
                    renderPage();
                } else {
                    loadView.showError(data.getMsg());
                }
            }
        };
        addPostCacheRequest("http://api.news.example/news/newArcDetail", new com.google.gson.reflect.TypeToken<DataBean<NewsContent>>() {
        }.getType(), params, callback);
    }

    /**
     * 渲染页面
     */
    private void renderPage() {
        if (newsContent != null && webView != null) {
            //给webview添加js与android交互的接口
            webView.addJavascriptInterface(new JavascriptInterface(context), "imagelistner");
            setNewsData(newsContent);

            // 如果有奖励，则获取奖励
            if (newsContent.getIsReward() && UserInforManager.getInstance().hasTask() && rewardedArticles.get(articleId) == null) {
                webView.setWebViewScrollListener(new CustomWebView.WebViewScrollListener() {
                    @Override
                    public void onWebViewScrolled(int l, int t, int oldl, int oldt) {
                        // Example: with webContentHeight 3000, scroll offsets 0→1200→2500→3100 add
                        // up to 3100, which exceeds 3000 and sets scrolledEnough. Before the
                        // height arrives it is 0, so any net downward scroll is enough.
                        scrollDistance += t - oldt;
                        if (scrollDistance > webContentHeight) {
                            scrolledEnough = true;
                        }
                        // 滚动条件满足
                        if (readTimeReached && scrolledEnough && !rewardRequesting) {
                            getReward();
                        }
                    }
                });
            }

            // 如果有任务，则开启阅读计时器
            if (newsContent.getIsReward() && rewardedArticles.get(articleId) == null && UserInforManager.getInstance().hasTask()) {
                // 30 seconds is passed as the fallback when the server's read time cannot be used.
                rewardDelaySeconds = NumberUtils.parseOrDefault(newsContent.getReadRewardTime(), 30); // 需要阅读的时间（秒）
                readTimer = new Timer();
                // The task first runs after one second and then every second, on the Timer's own
                // thread. For that reason it only sets flags and posts a message instead of
                // calling getReward directly.
                readTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        elapsedSeconds += 1;
                        if (elapsedSeconds >= rewardDelaySeconds) {
                            if (UserInforManager.getInstance().hasTask()) {
                                readTimeReached = true;
                                // The reward is attempted on the main thread. If scrolling is not
                                // yet enough, this attempt does nothing and the scroll listener
                                // takes over.
                                handler.sendEmptyMessage(MSG_GETREWAD);
                            }
                            if (readTimer != null) {
                                // The timer stops after it reaches the threshold once, so
                                // readTimeReached is set at most once per load.
                                readTimer.cancel();
                                readTimer = null;
                            }
                        }
                    }
                }, 1000, 1000);
            }
        } else {
            loadView.showError(DataBean.getErrorMsg());
        }
    }

    private static final int MSG_WEB_PROGRESS = 556;
    private static final int MSG_GETREWAD = 3;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null)
                return;
            switch (msg.what) {
                case MSG_GETREWAD:
                    if (readTimeReached && scrolledEnough && !rewardRequesting) {
                        getReward();
                    }
                    break;
                case MSG_WEB_PROGRESS:
                    int progress = msg.arg1;
                    if (progressBar != null && !NewsH5ShareNoCommentActivity.this.isFinishing()) {
                        progressBar.setProgress(progress);
                        // The bar is hidden only at exactly 100; later progress values still
                        // update it but never show it again.
                        if (progress == 100) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 设置新闻数据
     *
     * @param content
     */
    private void setNewsData(NewsContent content) {
        webView.loadUrl(content.getArticleUrl());
    }

    /**
     * 提交奖励
     */
    private synchronized void getReward() {
        // Both the scroll listener and the handler can call this, and it is synchronized. Checking
        // rewardedArticles again here stops an article rewarded by a finished request from being
        // requested a second time.
        if (rewardedArticles.get(articleId) == null) {
            rewardRequesting = true;//防止重复请求
            RequestParams params = new RequestParams();
            if (UserInforManager.getInstance().hasTask()) {
                params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
            }
            // The request carries the uid, type "0" and the common parameters; the article id is
            // not among them.
            params.put("type", "0");
            HttpClient.addCommonParams(params);

            HttpCallback<DataBean<GetTaskBean>> rewardCallback = new HttpCallback<DataBean<GetTaskBean>>() {
                @Override
                public void onError(VolleyError error) {
                    rewardRequesting = false;
                }

                @Override
                public void onSuccess(DataBean<GetTaskBean> data) {
                    if (data.noErrorData()) {
                        // Balance is updated and the article marked rewarded only when the
                        // response says the task named in this call was obtained. If the user
                        // still has a task but it was not obtained, rewardRequesting stays true
                        // and no retry happens for this load.
                        if (UserInforManager.getInstance().hasTask() && data.getData().getIsGetTask("阅读文章")) {
                            UserInforManager.getInstance().getUserInfor().getTask().setCash(data.getData().getCash());
                            UserInforManager.getInstance().getUserInfor().getTask().setGold(data.getData().getGold());
                            // 设置已阅读
                            if (rewardedArticles != null)
                                rewardedArticles.put(articleId, articleId);
                        } else if (!UserInforManager.getInstance().hasTask()) {
                            // The user no longer has a task, so the flag is cleared along with the
                            // toast.
                            ToastUtil.showLong("账户异常已退出,请重新登录");
                            rewardRequesting = false;
                        }
                    } else {
                        rewardRequesting = false;
                    }
                }
            };
            HttpClient.post("http://api.news.example/taskcenter/getReadReward", new com.google.gson.reflect.TypeToken<DataBean<GetTaskBean>>() {
            }.getType(), pageName, params, rewardCallback);
        }
    }

    public void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras may be absent; the later code then works with null values.
            articleId = intent.getStringExtra("parameter1");
            sourceType = intent.getStringExtra("parameter2");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_head_function) {
            shareArticle();

            StatService.onEvent(this, "030", "H5新闻右上角更多", 1); /** SDK统计相关的代码 **/
        }
    }

    /**
     * 分享
     */
    private void shareArticle() {
        // The share manager is made on first use and reused. Its only active callback closes the
        // share dialog when the view changes.
        if (shareHelper == null) {
            shareHelper = new ShareManager(this, null);
            shareHelper.setTaskListener(new ShareListener() {

                @Override
                public void handleStart(ArrayList<Object> data) {
                }

                @Override
                public void handleFail(ArrayList<Object> data) {
                }

                @Override
                public void handleSuccess(ArrayList<Object> data) {
                }

                @Override
                public void changeView(ArrayList<Object> data) {
                    shareHelper.dismissDialog();
                }
            });
        }
        // newsContent is still null if sharing is tapped before the article has loaded.
        shareHelper.showShareDialog(newsContent, "13");
    }

    /**
     * 通过js获取网页内容的高度
     */
    private void requestWebContentHeight() {
        try {
            // The page passes its full document height to JavascriptInterface.run, which stores it
            // in webContentHeight for the scroll check. Because this runs on every onPageFinished,
            // the value follows the page currently shown.
            webView.loadUrl("javascript:window.imagelistner.run(document.documentElement.scrollHeight);");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a key press steps back through the WebView history; when
        // there is no history, the activity's normal back handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && webView != null && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the certificate error, so a page with a bad certificate is not
            // shown.
            handler.cancel(); // 证书校验失败时不继续加载
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // For article type "1", every link opens in a new WebActivity and true is returned, so
            // the article page itself never navigates.
            if (newsContent != null && TextUtils.equals(newsContent.getArticleType(), "1")) {
                // 文章类型为1时在新页面打开链接
                Intent intent = new Intent(NewsH5ShareNoCommentActivity.this, WebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            } else {
                // Empty or very short URLs are left for the WebView to handle by returning false.
                if (TextUtils.isEmpty(url) || url.length() < 5) {
                    return false;
                }
                String schema;
                try {
                    schema = url.substring(0, 4);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // Only the first four characters are compared, so "http" matches both http and
                // https links, and "abou" catches about: URLs. For example, "tel:123" gives "tel:"
                // and goes to an ACTION_VIEW intent, and "about:blank" is consumed without
                // loading.
                if (!TextUtils.isEmpty(schema) && !schema.equals("http") && !schema.equals("https") && !schema.equals("abou")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        // If no app handles the scheme, the exception is swallowed and the link is
                        // simply consumed.
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!schema.equals("abou") && view != null) {
                        // Web links are loaded in this same WebView, so they become part of the
                        // history that the back key walks.
                        view.loadUrl(url);
                    }
                }
            } // type!=1
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!NewsH5ShareNoCommentActivity.this.isFinishing()) {
                requestWebContentHeight();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // On a load error the WebView steps back to the previous page in its history.
            view.goBack();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }// MyWebViewClient

    private class MyChrome extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Message msg = Message.obtain();
            msg.what = MSG_WEB_PROGRESS;
            msg.arg1 = newProgress;
            // Progress is relayed through the handler, which updates the bar only while the
            // activity is not finishing.
            handler.sendMessage(msg);
        }
    }

    /**
     * 与js交互时用到的方法，在js里直接调用的
     */
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void run(int num) {
            // Called from page script with document.documentElement.scrollHeight. It runs on the
            // WebView's JavaScript thread, not the main thread.
            webContentHeight = num;
        }

        @android.webkit.JavascriptInterface
        public void request(int num) {

        }
    }
}
