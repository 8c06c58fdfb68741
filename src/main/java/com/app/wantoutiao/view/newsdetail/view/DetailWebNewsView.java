/*
 * Wraps a single ScrollWebView that fills the frame and shows an article's body. init must come
 * first: it stores the activity that setNewsData checks, and it sets the web view to fit wide
 * pages to the screen and accept mixed content. setNewsData then loads either the article url or
 * its inline HTML. resume, pause and destroy pass the host's lifecycle on to the web view.
 */
package com.app.wantoutiao.view.newsdetail.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.app.wantoutiao.bean.news.NewsContent;

/**
 * 网页新闻正文：一个占满自身的网页，在网页内滚动
 */
public class DetailWebNewsView extends FrameLayout {

    public ScrollWebView webView;
    public String pageTag;

    private Activity activity;

    public DetailWebNewsView(Context context) {
        this(context, null);
    }

    public DetailWebNewsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailWebNewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        webView = new ScrollWebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 绑定所在页面，并按网页文章设置网页：适应屏幕宽度，允许 https 页面加载 http 图片
     */
    public void init(Activity activity) {
        this.activity = activity;
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /**
     * 显示新闻：有文章地址时打开地址，否则加载正文内容
     */
    public void setNewsData(NewsContent newsContent) {
        // Nothing loads before init has supplied an activity, after the web view reports it was
        // destroyed, or while the activity is finishing.
        if (newsContent == null || webView == null || webView.getIsDestory()
                || activity == null || activity.isFinishing()) {
            return;
        }
        if (!TextUtils.isEmpty(newsContent.getArticleUrl())) {
            // The text size is applied explicitly before loadUrl, whereas ScrollWebView's
            // loadDataWithBaseURL applies it itself.
            webView.applyTextSize();
            webView.loadUrl(newsContent.getArticleUrl());
        } else if (!TextUtils.isEmpty(newsContent.getArticleContent())) {
            // When both the url and the content are empty, nothing is loaded.
            webView.loadDataWithBaseURL(null, newsContent.getArticleContent(), "text/html", "utf-8", null);
        }
    }

    public void resume() {
        if (webView != null) {
            webView.resumeWeb();
        }
    }

    public void pause() {
        if (webView != null) {
            webView.pauseWeb();
        }
    }

    public void destroy() {
        if (webView != null) {
            webView.destroy();
        }
    }
}
