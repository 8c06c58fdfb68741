/*
 * Shows the web page whose address comes in the "url" Intent extra, keeping http and https
 * navigation inside the WebView and passing other schemes to an ACTION_VIEW intent. A loading
 * overlay shows main-frame load errors, and tapping it clears the history and reloads the first
 * URL. Page script can call the "weblistner" bridge to open an item through the Alibc trade SDK.
 * The bridge posts messages to a main-thread Handler that shows a "jumping" loading dialog or an
 * error toast, and onResume closes that dialog on return.
 */
package com.app.wantoutiao.view.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.custom.view.LoadView2;
import com.app.wantoutiao.custom.view.web.CustomWebView;
import com.app.wantoutiao.config.AppConfig;
import com.app.wantoutiao.helper.DialogManager;

import java.util.HashMap;

/**
 * 省钱链接
 */
@SuppressLint("JavascriptInterface")
public class Shengqianbang extends BaseActivity implements View.OnClickListener {
    private CustomWebView webView;
    private LoadView2 loadView;
    private WebSettings webSettings;

    private String url;

    /**
     * Cleared by a main-frame load error and set again by retry; while it is false, onPageFinished
     * leaves the error overlay in place.
     */
    private boolean pageOk = true; // 页面加载成功或失败

    private static final int MSG_ERROR = 5;
    private static final int MSG_JUMPING = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        transparentStatus = false;
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_web);
        // initWebView uses the WebView created in initViews, so the order matters.
        initViews();
        initWebView();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url, new HashMap<String, String>());
        } else {
            loadView.showError("加载的网址为空");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the loading dialog shown by the JavaScript bridge before it opened the trade
        // page, once the user comes back here.
        DialogManager.getInstance().dismissLoading();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            FrameLayout container = (FrameLayout) findViewById(R.id.webView_container);
            webView = new CustomWebView(this);
            container.addView(webView);
            loadView = (LoadView2) findViewById(R.id.loadview);
            loadView.setErrorPageClickListener(this);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    private void initWebView() {
        webSettings = webView.getSettings();
        // 设置支持Js
        try {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBlockNetworkImage(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When envType is 0, cached copies are used even if stale and the network only when
        // nothing is cached; otherwise WebView's default caching applies.
        if (AppConfig.envType == 0) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // 页面加载成功
                if (pageOk && loadView != null && loadView.getVisibility() == View.VISIBLE) {
                    loadView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // http and https pages load in this WebView; any other scheme is handed to the
                    // system. Exceptions are swallowed, and true is always returned, so the
                    // WebView never navigates on its own.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                        return true;
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 可以进行 网络错误的 处理
                }
                if (loadView != null && request.isForMainFrame()) {
                    loadView.setVisibility(View.VISIBLE);
                    loadView.showError("加载失败\n请检查您的网络");
                    pageOk = false;
                }
            }

        });
        webView.addJavascriptInterface(new JavascriptInterface(this), "weblistner");
    }

    @Override
    public void doBack(View v) {
        // Taps within 500 ms of the last accepted tap are ignored. Example: taps at 1000, 1300 and
        // 1600 ms are accepted, ignored and accepted (1600 − 1000 = 600 > 500), because
        // lastBackTime changes only on an accepted tap.
        long now = System.currentTimeMillis();
        if (now - lastBackTime > 500) {
            lastBackTime = now;
        } else {
            return;
        }
        if (null != webView && webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null)
            return;
        switch (v.getId()) {
            case R.id.error_page:
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.show("加载的网址为空");
                    return;
                }
                if (webView != null) {
                    // History is cleared so back will not return to the failed attempt; pageOk is
                    // reset so the overlay can hide when this load finishes.
                    webView.clearHistory();
                    pageOk = true;
                    if (loadView != null) {
                        loadView.showLoading(null);
                    }
                    webView.loadUrl(url);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key event with no event object is consumed and does nothing.
        if (event != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
                webView.goBack(); // goBack()表示返回WebView的上一页面
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }

    @SuppressLint("JavascriptInterface")
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void toTaobaoUrl(String shopUrl) {
            // Bridge methods run on the WebView's JavaScript thread, so the dialog is shown by
            // posting to the main-thread handler. The dialog goes up before the argument is
            // checked, and MSG_ERROR closes it again for an empty argument.
            handler.sendEmptyMessage(MSG_JUMPING);

            if (TextUtils.isEmpty(shopUrl)) {
                handler.sendEmptyMessage(MSG_ERROR);
            } else {
                AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native, false);
                // Nothing is done on success; the loading dialog is closed by onResume when the
                // user returns. On failure, MSG_ERROR shows a toast and closes the dialog.
                AlibcTrade.show(Shengqianbang.this, new AlibcPage(shopUrl), alibcShowParams, null, null, new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(TradeResult tradeResult) {
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        handler.sendEmptyMessage(MSG_ERROR);
                    }
                });
            }
        }

        //淘宝ID
        @android.webkit.JavascriptInterface
        public void toTaobaoId(String id) {
            handler.sendEmptyMessage(MSG_JUMPING);

            if (TextUtils.isEmpty(id)) {
                handler.sendEmptyMessage(MSG_ERROR);
            } else {
                AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native, false);
                // The id is wrapped in an AlibcPage just as the URL is in toTaobaoUrl, and it
                // follows the same dialog and error flow.
                AlibcTrade.show(Shengqianbang.this, new AlibcPage(id), alibcShowParams, null, null, new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(TradeResult tradeResult) {
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        handler.sendEmptyMessage(MSG_ERROR);
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        AlibcTradeSDK.destory();
        super.onDestroy();
        // Pending bridge messages are dropped so no dialog or toast appears after the activity is
        // destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null)
                return;
            switch (msg.what) {
                case MSG_JUMPING:
                    DialogManager.getInstance().showLoading(Shengqianbang.this, "正在跳转");
                    break;
                case MSG_ERROR:
                    ToastUtil.show("商品异常,无法打开");
                    DialogManager.getInstance().dismissLoading();
                    break;
            }
        }
    };
}
