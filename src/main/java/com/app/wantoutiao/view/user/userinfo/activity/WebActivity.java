/*
 * Opens a url from its intent in a web view, by default signed for the current user, then passed
 * through HttpClient.rewriteUrl. The WebViewClient hides the loading view on the first finished
 * page and may then schedule a delayed reward request. A main-page error shows a retry page whose
 * click reloads the same url. A login started from the page returns through onActivityResult,
 * which signs the url again and reloads it. Back navigation walks the web history before leaving
 * the activity.
 */
package com.app.wantoutiao.view.user.userinfo.activity;

import android.annotation.SuppressLint;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.utils.util.NumberUtils;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.custom.components.jsbridge.WebJsBridge;
import com.app.wantoutiao.custom.view.LoadView2;
import com.app.wantoutiao.custom.view.web.CustomWebView;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.manager.UserInforManager;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 通用网页。extras：title、url、encryption（默认 true，给 url 加用户签名）、
 * rightStr / rightUrl（标题栏右侧入口）、rewardtime / childtype（浏览满 rewardtime 秒领取该类任务奖励）
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

    private static final int MSG_REWARD = 1;

    private String title;
    /**
     * The unsigned url, kept so it can be signed again after a login.
     */
    private String rawUrl;
    /**
     * The url actually loaded, and the one that main-page errors are matched against.
     */
    private String url;
    private boolean encryption;
    private String rightUrl;
    private int rewardSeconds;
    private String childType;
    /**
     * Set once a reward is scheduled and never cleared, so reloads, retries and the post-login
     * reload don't schedule a second reward.
     */
    private boolean rewardScheduled;

    private CustomWebView webView;
    private LoadView2 loadView;
    /**
     * Starts true so the first onPageFinished ends the loading state. Each retry and post-login
     * reload sets it to true again.
     */
    private boolean firstPageLoad = true;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REWARD:
                    // The delay can outlast the page, so a finishing activity makes no request.
                    if (!isFinishing()) {
                        AdUtils.requestExtraReward(childType, rewardHandler);
                    }
                    break;
            }
        }
    };

    /**
     * AdUtils.requestExtraReward 领取成功后发来消息 0，此时金币与零钱已更新
     */
    @SuppressLint("HandlerLeak")
    private Handler rewardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                UserInforManager.getInstance().notifyChanged();
                ToastUtil.show("任务奖励已到账");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_web);
        readIntent();
        initViews();
        setupWebView();
        if (!TextUtils.isEmpty(url)) {
            loadView.showLoading(null);
            // When encryption is on, readIntent has already added uid, verifyMsg and timestamp to
            // url.
            webView.loadUrl(url);
        } else {
            loadView.showMessage("加载的网址为空");
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        title = intent.getStringExtra("title");
        rawUrl = intent.getStringExtra("url");
        // Signing is on unless the caller passes encryption false, and the right-hand link reuses
        // the same choice.
        encryption = intent.getBooleanExtra("encryption", true);
        url = HttpClient.rewriteUrl(encryption ? signUrl(rawUrl) : rawUrl);
        rightUrl = intent.getStringExtra("rightUrl");
        // A rewardtime of 0 or less turns the reward off in scheduleReward.
        rewardSeconds = NumberUtils.parseInt(intent.getStringExtra("rewardtime"), 0);
        childType = intent.getStringExtra("childtype");
    }

    private void initViews() {
        setTitle(TextUtils.isEmpty(title) ? "加载中..." : title);
        FrameLayout container = (FrameLayout) findViewById(R.id.webView_container);
        webView = new CustomWebView(this);
        container.addView(webView);
        loadView = (LoadView2) findViewById(R.id.loadview);
        loadView.setErrorPageClickListener(this);
        String rightStr = getIntent() == null ? null : getIntent().getStringExtra("rightStr");
        // The title-bar entry appears only when both its text and its url are given.
        if (!TextUtils.isEmpty(rightStr) && !TextUtils.isEmpty(rightUrl)) {
            setTitleRightText(rightStr).setOnClickListener(this);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setSavePassword(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // 调用方没给标题时用网页标题
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
                    setTitle(pageTitle);
                }
            }
        });
        // 网页通过 window.android 调用分享、绑定支付宝、登录等
        webView.addJavascriptInterface(new WebJsBridge(this, webView), "android");
    }

    private class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String link) {
            if (TextUtils.isEmpty(link)) {
                return false;
            }
            if (link.startsWith("http:") || link.startsWith("https:")) {
                return false;
            }
            // 其他协议交给手机上对应的应用
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String link) {
            // Only the first finished page ends the loading state and may start the reward timer;
            // later in-page navigations finish with no effect.
            if (firstPageLoad) {
                firstPageLoad = false;
                loadView.hide();
                // Reward time is counted from when the page has loaded, not from when the activity
                // opened.
                scheduleReward();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // 只有主页面失败才显示错误页
            if (url != null && url.equals(failingUrl)) {
                loadView.setVisibility(View.VISIBLE);
                loadView.showError();
                // Clearing the flag stops a later onPageFinished for the failed page from hiding
                // the error view or scheduling the reward.
                firstPageLoad = false;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError error) {
            // Any SSL error cancels that load.
            sslErrorHandler.cancel();
        }
    }

    /**
     * 任务链接：页面打开后计时，满 rewardtime 秒领取奖励，每个页面只领一次
     */
    private void scheduleReward() {
        // All four conditions must pass: no reward scheduled yet, a positive delay, a task type,
        // and a user for whom hasTask is true.
        if (rewardScheduled || rewardSeconds <= 0 || TextUtils.isEmpty(childType)
                || !UserInforManager.getInstance().hasTask()) {
            return;
        }
        rewardScheduled = true;
        // A rewardtime of 30 gives 30 * 1000 = 30000 ms. The long multiply keeps large values from
        // overflowing an int.
        handler.sendEmptyMessageDelayed(MSG_REWARD, rewardSeconds * 1000L);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v.getId() == R.id.error_page) {
            if (TextUtils.isEmpty(url)) {
                ToastUtil.show("加载的网址为空");
                return;
            }
            // Resetting firstPageLoad lets the retry's own finish hide the loading view, and still
            // schedule the reward if none was scheduled.
            firstPageLoad = true;
            loadView.showLoading(null);
            webView.clearHistory();
            webView.loadUrl(url);
        } else if (v.getId() == R.id.page_head_function_text) {
            // Opens another WebActivity with the button text as title, rightUrl as url and the
            // same encryption choice, so it is signed the same way.
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", ((TextView) v).getText().toString());
            intent.putExtra("url", rightUrl);
            intent.putExtra("encryption", encryption);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 网页要求登录（WebJsBridge.toLogin）后，用新用户重新签名并加载
        if (requestCode == UserInforManager.REQUEST_LOGIN_CODE && resultCode == RESULT_OK
                && webView != null && !TextUtils.isEmpty(rawUrl)) {
            // The new signature carries the new user's uid and a new timestamp.
            url = HttpClient.rewriteUrl(encryption ? signUrl(rawUrl) : rawUrl);
            firstPageLoad = true;
            webView.clearHistory();
            webView.loadUrl(url);
        }
    }

    @Override
    public void doBack(View view) {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Pending reward messages are dropped, so no reward request runs after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * 给网页地址加上 uid、timestamp 和签名 verifyMsg（与 SunIncomeActivity.signUrl 的签法相同）。
     * 未登录时 uid 为 0；空地址原样返回
     */
    public static String signUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // The same timestamp goes into both the signature and the query, so the two match.
        String timestamp = System.currentTimeMillis() + "";
        String[] paraList = new String[]{"uid", "timestamp"};
        HashMap<String, String> para = new HashMap<String, String>();
        if (UserInforManager.getInstance().getUserInfor() != null) {
            para.put(paraList[0], UserInforManager.getInstance().getUserInfor().getUid());
        }
        para.put(paraList[1], timestamp);
        // After sorting, the names are timestamp then uid. The loop walks backwards, so the signed
        // text is uid=<uid>&timestamp=<ts>& followed by the fixed suffix, which is then passed to
        // NumberUtils.encrypt.
        Arrays.sort(paraList);
        StringBuffer buffer = new StringBuffer();
        for (int i = paraList.length - 1; i >= 0; i--) {
            buffer.append(paraList[i] + "=" + para.get(paraList[i]) + "&");
        }
        buffer.append("YOUR_SIGN_SALT");
        String verifyMsg = NumberUtils.encrypt(buffer.toString());
        String uid = UserInforManager.getInstance().hasTask()
                ? UserInforManager.getInstance().getUserInfor().getUid() : "0";
        // A url that already has a query gets & and any other gets ?. For example, page?a=1
        // becomes page?a=1&uid=...&verifyMsg=...&timestamp=...
        String separator = url.contains("?") ? "&" : "?";
        return url + separator + "uid=" + uid + "&verifyMsg=" + verifyMsg + "&timestamp=" + timestamp;
    }
}
